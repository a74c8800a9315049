/*
 * Holds a whole menu-like tree as six String-keyed maps. Categories lead to products through
 * FireCategory, and measures lead to stock ingredients through FireMedida. The other four maps
 * hold print types, variant groups, deductions and index records. The class only stores and hands
 * back these references: nothing here builds, checks or copies a map.
 */
package com.quadera.quadera.modelo.carta.POJO;

import java.util.HashMap;

public class FireCarta {
    /**
     * Each setter keeps the exact map it is given, and each getter returns that same object, so a
     * caller's changes to a returned map show up here. Any map never set stays null.
     */
    private HashMap<String, FireCategory> categorys;
    private HashMap<String, FireTipoImpresion> tipoImpr;
    private HashMap<String, FireIndUltimos> ultimos;
    private HashMap<String, FireVariantGroup> vGs;
    private HashMap<String, FireDescuenta> descuentan;
    private HashMap<String, FireMedida> medidas;

    public FireCarta() {
    }

    public HashMap<String, FireCategory> getCategorys() {
        return categorys;
    }

    public void setCategorys(HashMap<String, FireCategory> categorys) {
        this.categorys = categorys;
    }

    public HashMap<String, FireTipoImpresion> getTipoImpr() {
        return tipoImpr;
    }

    public void setTipoImpr(HashMap<String, FireTipoImpresion> tipoImpr) {
        this.tipoImpr = tipoImpr;
    }

    public HashMap<String, FireIndUltimos> getUltimos() {
        return ultimos;
    }

    public void setUltimos(HashMap<String, FireIndUltimos> ultimos) {
        this.ultimos = ultimos;
    }

    public HashMap<String, FireVariantGroup> getvGs() {
        return vGs;
    }

    public void setvGs(HashMap<String, FireVariantGroup> vGs) {
        this.vGs = vGs;
    }

    public HashMap<String, FireDescuenta> getDescuentan() {
        return descuentan;
    }

    public void setDescuentan(HashMap<String, FireDescuenta> descuentan) {
        this.descuentan = descuentan;
    }

    public HashMap<String, FireMedida> getMedidas() {
        return medidas;
    }

    public void setMedidas(HashMap<String, FireMedida> medidas) {
        this.medidas = medidas;
    }
}
