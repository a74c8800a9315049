package com.quadera.quadera.modelo.carta.POJO;

import java.util.HashMap;

/**
 * Common part of the menu items as stored in Firebase. idPAR is the item's number in the POS
 * (a category's idPAR is its rubro code).
 */
public class FireObjetoABM {
    private int idPAR;
    private boolean activo;
    private HashMap<String, Boolean> permisos;
    private String nombre;
    private String descripcion;

    public FireObjetoABM() {
    }

    /**
     * The id argument becomes idPAR. The permisos map is kept as passed, not copied, so later
     * changes the caller makes to it show here.
     */
    public FireObjetoABM(int id, boolean activo, HashMap<String, Boolean> permisos, String nombre, String descripcion) {
        this.idPAR = id;
        this.activo = activo;
        this.permisos = permisos;
        this.nombre = nombre;
        this.descripcion = descripcion;
    }

    public int getIdPAR() {
        return idPAR;
    }
}
