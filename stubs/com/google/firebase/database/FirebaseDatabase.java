// Local stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not on Maven Central): reads the tree from a local JSON file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The tree is the JSON file named by the system property firebase.local.db (default
 * stubs/firebase/database.json, from the working directory), read again on every delivery. Without
 * the file no listener is ever called, as when the device is offline.
 */
public class FirebaseDatabase {
    public static final String PROP_ARCHIVO = "firebase.local.db";
    private static FirebaseDatabase instancia;
    /** Attached listeners by (path, listener), each with its pending delivery. */
    private final HashMap<List<Object>, Runnable> escuchas = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instancia == null) instancia = new FirebaseDatabase();
        return instancia;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** "/a//b/" -> "a/b" */
    static String normaliza(String ruta) {
        // Accepts any characters, unlike Firebase, which throws on '.', '#', '$', '[' or ']' in a
        // path.
        StringBuilder sb = new StringBuilder();
        for (String s : ruta.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    /** Posts the current value of ruta to the main thread; unaVez drops the listener after it. */
    void escucha(final String ruta, final ValueEventListener listener, final boolean unaVez) {
        final List<Object> clave = Arrays.asList(ruta, listener);
        Runnable entrega = new Runnable() {
            @Override
            public void run() {
                synchronized (escuchas) {
                    if (escuchas.get(clave) != this) return; // removed (or added again) meanwhile
                    if (unaVez) escuchas.remove(clave);
                }
                JsonElement arbol = leeArbol();
                if (arbol != null) listener.onDataChange(new DataSnapshot(busca(arbol, ruta)));
            }
        };
        synchronized (escuchas) {
            escuchas.put(clave, entrega);
        }
        new Handler(Looper.getMainLooper()).post(entrega);
    }

    void olvida(String ruta, ValueEventListener listener) {
        synchronized (escuchas) {
            escuchas.remove(Arrays.asList(ruta, listener));
        }
    }

    private static JsonElement leeArbol() {
        File archivo = new File(System.getProperty(PROP_ARCHIVO, "stubs/firebase/database.json"));
        if (!archivo.isFile()) return null;
        try (Reader r = new InputStreamReader(new FileInputStream(archivo), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonElement busca(JsonElement nodo, String ruta) {
        for (String s : ruta.isEmpty() ? new String[0] : ruta.split("/")) {
            if (nodo instanceof JsonObject) {
                nodo = ((JsonObject) nodo).get(s);
            } else if (nodo instanceof JsonArray && s.matches("\\d{1,9}") && Integer.parseInt(s) < ((JsonArray) nodo).size()) {
                nodo = ((JsonArray) nodo).get(Integer.parseInt(s));
            } else {
                return null;
            }
        }
        return nodo == null || nodo.isJsonNull() ? null : nodo;
    }
}
