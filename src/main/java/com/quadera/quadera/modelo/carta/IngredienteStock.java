/*
 * A stock ingredient with a quantity, a unit of measure and a map of the Descuenta entries that
 * use it, keyed by string.
 */
package com.quadera.quadera.modelo.carta;

import java.util.HashMap;

public class IngredienteStock extends ObjetoABM {
    /**
     * Stored as a double, so fractional quantities can be held.
     */
    private double count;
    private Medida medida;
    private HashMap<String, Descuenta> usadoEn;

    public IngredienteStock() {
    }

    /**
     * Stores the map as given, without copying, so it may be null.
     */
    public IngredienteStock(String id, boolean deleted, boolean available, String name, String code, double count, Medida medida, HashMap<String, Descuenta> usadoEn) {
        super(id, deleted, available, name, code);
        this.count = count;
        this.medida = medida;
        this.usadoEn = usadoEn;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public Medida getMedida() {
        return medida;
    }

    public void setMedida(Medida medida) {
        this.medida = medida;
    }

    public HashMap<String, Descuenta> getUsadoEn() {
        return usadoEn;
    }

    public void setUsadoEn(HashMap<String, Descuenta> usadoEn) {
        this.usadoEn = usadoEn;
    }
}
