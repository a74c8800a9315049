/*
 * Holds one long for each of five of FireCarta's six map names: categorys, tipoImpr, vGs,
 * descuentan and medidas. There is none for ultimos. Every value starts at 0 and is only stored,
 * never derived here.
 */
package com.quadera.quadera.modelo.carta.POJO;

public class FireUltimos {

    private long categorys;
    private long tipoImpr;
    private long vGs;
    private long descuentan;
    private long medidas;

    public long getCategorys() {
        return categorys;
    }

    public void setCategorys(long categorys) {
        this.categorys = categorys;
    }

    public long getvGs() {
        return vGs;
    }

    public void setvGs(long vGs) {
        this.vGs = vGs;
    }

    public long getDescuentan() {
        return descuentan;
    }

    public void setDescuentan(long descuentan) {
        this.descuentan = descuentan;
    }

    public long getMedidas() {
        return medidas;
    }

    public void setMedidas(long medidas) {
        this.medidas = medidas;
    }

    public long getTipoImpr() {
        return tipoImpr;
    }

    public void setTipoImpr(long tipoImpr) {
        this.tipoImpr = tipoImpr;
    }
}
