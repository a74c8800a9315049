/*
 * Describes one measure: the shared fields from FireObjetoABM plus the stock ingredients under it,
 * keyed by String. FireCarta keeps these in medidas, so an ingredient sits two maps deep.
 */
package com.quadera.quadera.modelo.carta.POJO;

import java.util.HashMap;

public class FireMedida extends FireObjetoABM {
    private HashMap<String, FireIngredienteStock> ingredientes;

    public FireMedida() {
    }

    public FireMedida(int id, boolean activo, HashMap<String, Boolean> permisos, String nombre, String descripcion, HashMap<String, FireIngredienteStock> ingredientes) {
        super(id, activo, permisos, nombre, descripcion);
        this.ingredientes = ingredientes;
    }

    public HashMap<String, FireIngredienteStock> getIngredientes() {
        return ingredientes;
    }

    public void setIngredientes(HashMap<String, FireIngredienteStock> ingredientes) {
        this.ingredientes = ingredientes;
    }
}
