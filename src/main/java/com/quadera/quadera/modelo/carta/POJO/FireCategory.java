/*
 * Describes one category: the shared fields from FireObjetoABM, plus a list position, a String
 * print-type key and the products it contains, keyed by String.
 */
package com.quadera.quadera.modelo.carta.POJO;

import java.util.HashMap;

public class FireCategory extends FireObjetoABM {

    private int ordenlista;
    private String keyTipoImpr;

    private HashMap<String, FireComidaProducto> comiProds;

    public FireCategory() {
    }

    /**
     * The arguments come in a different order from the super call: id sits fifth, after
     * descripcion, yet is passed first to the superclass. The comiProds map is stored as given,
     * not copied.
     */
    public FireCategory(boolean activo, HashMap<String, Boolean> permisos, String nombre, String descripcion, int id, int ordenlista, String keyTipoImpr, HashMap<String, FireComidaProducto> comiProds) {
        super(id, activo, permisos, nombre, descripcion);
        this.ordenlista = ordenlista;
        this.keyTipoImpr = keyTipoImpr;
        this.comiProds = comiProds;
    }

    public int getOrdenlista() {
        return ordenlista;
    }

    public void setOrdenlista(int ordenlista) {
        this.ordenlista = ordenlista;
    }

    public String getKeyTipoImpr() {
        return keyTipoImpr;
    }

    public void setKeyTipoImpr(String keyTipoImpr) {
        this.keyTipoImpr = keyTipoImpr;
    }

    public HashMap<String, FireComidaProducto> getComiProds() {
        return comiProds;
    }

    public void setComiProds(HashMap<String, FireComidaProducto> comiProds) {
        this.comiProds = comiProds;
    }
}
