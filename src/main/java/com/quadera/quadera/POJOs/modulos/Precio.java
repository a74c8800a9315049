/*
 * Per-currency module prices as whole integers, stored inside the modulopojo row. Modulo.getPrecio
 * reads ARS or CLP by code and USD otherwise.
 */
package com.quadera.quadera.POJOs.modulos;

/**
 * guarda los precios de un modulo por moneda
 */

public class Precio {
    private int ARS;
    private int CLP;
    private int USD;

    /**
     * Leaves all three prices at 0.
     */
    public Precio(){}

    public Precio(int ARS, int CLP, int USD) {
        this.ARS = ARS;
        this.CLP = CLP;
        this.USD = USD;
    }

    public int getARS() {
        return ARS;
    }

    public void setARS(int ARS) {
        this.ARS = ARS;
    }

    public int getCLP() {
        return CLP;
    }

    public void setCLP(int CLP) {
        this.CLP = CLP;
    }

    public int getUSD() {
        return USD;
    }

    public void setUSD(int USD) {
        this.USD = USD;
    }
}
