// Local stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not on Maven Central): one node of the local JSON tree.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final JsonElement nodo; // null: the node does not exist

    DataSnapshot(JsonElement nodo) {
        this.nodo = nodo;
    }

    /** Long for whole numbers, Double for the rest, String, Boolean, Map or List for nodes; null when absent. */
    public Object getValue() {
        return valor(nodo);
    }

    /** Maps the node with Gson (no no-arg constructor needed); null when absent. */
    public <T> T getValue(Class<T> valueType) {
        return nodo == null ? null : new Gson().fromJson(nodo, valueType);
    }

    /** One snapshot per child: object keys in key order, list items in order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> hijos = new ArrayList<>();
        if (nodo != null && nodo.isJsonObject()) {
            // Plain string order puts "10" before "2", unlike Firebase, which lists integer keys
            // first in numeric order.
            TreeMap<String, JsonElement> porClave = new TreeMap<>();
            for (Map.Entry<String, JsonElement> h : nodo.getAsJsonObject().entrySet()) porClave.put(h.getKey(), h.getValue());
            for (JsonElement e : porClave.values()) hijos.add(new DataSnapshot(e));
        } else if (nodo != null && nodo.isJsonArray()) {
            for (JsonElement e : nodo.getAsJsonArray()) hijos.add(new DataSnapshot(e));
        }
        return hijos;
    }

    private static Object valor(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> mapa = new HashMap<>();
            for (Map.Entry<String, JsonElement> h : e.getAsJsonObject().entrySet()) mapa.put(h.getKey(), valor(h.getValue()));
            return mapa;
        }
        if (e.isJsonArray()) {
            List<Object> lista = new ArrayList<>();
            for (JsonElement h : (JsonArray) e) lista.add(valor(h));
            return lista;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal n = p.getAsBigDecimal();
        try {
            return n.longValueExact();
        } catch (ArithmeticException noEntero) {
            return n.doubleValue();
        }
    }
}
