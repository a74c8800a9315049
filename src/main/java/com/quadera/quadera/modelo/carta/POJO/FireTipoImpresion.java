/*
 * Adds no fields or behavior to FireObjetoABM. Its constructors only give a distinct type to the
 * entries of FireCarta's tipoImpr map.
 */
package com.quadera.quadera.modelo.carta.POJO;

import java.util.HashMap;

public class FireTipoImpresion extends FireObjetoABM {
    public FireTipoImpresion() {
    }

    public FireTipoImpresion(int id, boolean activo, HashMap<String, Boolean> permisos, String nombre, String descripcion) {
        super(id, activo, permisos, nombre, descripcion);
    }
}
