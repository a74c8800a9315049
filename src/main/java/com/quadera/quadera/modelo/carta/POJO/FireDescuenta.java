/*
 * Holds one deduction record: an int idPAR, a quantity to deduct, a price and five String ids
 * (idVG, idComi, idSize, idModifier, idIng). It declares no constructor, so Java supplies a public
 * no-argument one.
 */
package com.quadera.quadera.modelo.carta.POJO;

public class FireDescuenta {
    /**
     * Until set, idPAR and cantADescontar read 0, price reads 0.0 and every String id reads null.
     * A reader therefore cannot tell an unset number from a stored zero.
     */
    private int idPAR;
    private int cantADescontar;
    private double price;
    private String idVG;
    private String idComi;
    private String idSize;
    private String idModifier;
    private String idIng;


    public int getIdPAR() {
        return idPAR;
    }

    public void setIdPAR(int idPAR) {
        this.idPAR = idPAR;
    }

    public int getCantADescontar() {
        return cantADescontar;
    }

    public void setCantADescontar(int cantADescontar) {
        this.cantADescontar = cantADescontar;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getIdVG() {
        return idVG;
    }

    public void setIdVG(String idVG) {
        this.idVG = idVG;
    }

    public String getIdComi() {
        return idComi;
    }

    public void setIdComi(String idComi) {
        this.idComi = idComi;
    }

    public String getIdSize() {
        return idSize;
    }

    public void setIdSize(String idSize) {
        this.idSize = idSize;
    }

    public String getIdModifier() {
        return idModifier;
    }

    public void setIdModifier(String idModifier) {
        this.idModifier = idModifier;
    }

    public String getIdIng() {
        return idIng;
    }

    public void setIdIng(String idIng) {
        this.idIng = idIng;
    }
}
