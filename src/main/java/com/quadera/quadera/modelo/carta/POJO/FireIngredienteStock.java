/*
 * Describes one stock ingredient: the shared fields from FireObjetoABM, plus an alert threshold, a
 * measure id, an alert flag, a current amount, a unit cost and a String-keyed set of related keys.
 * FireMedida holds these in its ingredientes map.
 */
package com.quadera.quadera.modelo.carta.POJO;

import java.util.HashMap;

public class FireIngredienteStock extends FireObjetoABM {

    private double cantAlert;
    private String idMedida;
    /**
     * alerta is stored on its own: nothing here compares count with cantAlert. For example,
     * changing count from 5.0 to 1.5 with cantAlert at 2.0 leaves alerta as it was until setAlerta
     * is called.
     */
    private boolean alerta;
    private double count;
    private double costoPor1;
    private HashMap<String, Boolean> descuenta;

    public FireIngredienteStock() {
    }

    /**
     * Unlike the FireCategory and FireComidaProducto constructors, this one takes id first, the
     * same order the superclass call uses.
     */
    public FireIngredienteStock(int id, boolean activo, HashMap<String, Boolean> permisos, String nombre, String descripcion, double cantAlert, String idMedida, boolean alerta, double count, double costoPor1, HashMap<String, Boolean> descuenta) {
        super(id, activo, permisos, nombre, descripcion);
        this.cantAlert = cantAlert;
        this.idMedida = idMedida;
        this.alerta = alerta;
        this.count = count;
        this.costoPor1 = costoPor1;
        this.descuenta = descuenta;
    }

    public double getCantAlert() {
        return cantAlert;
    }

    public void setCantAlert(double cantAlert) {
        this.cantAlert = cantAlert;
    }

    public String getIdMedida() {
        return idMedida;
    }

    public void setIdMedida(String idMedida) {
        this.idMedida = idMedida;
    }

    public boolean isAlerta() {
        return alerta;
    }

    public void setAlerta(boolean alerta) {
        this.alerta = alerta;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public double getCostoPor1() {
        return costoPor1;
    }

    public void setCostoPor1(double costoPor1) {
        this.costoPor1 = costoPor1;
    }

    public HashMap<String, Boolean> getDescuenta() {
        return descuenta;
    }

    public void setDescuenta(HashMap<String, Boolean> descuenta) {
        this.descuenta = descuenta;
    }
}
