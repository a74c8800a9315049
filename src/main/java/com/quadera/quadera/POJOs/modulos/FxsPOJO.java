package com.quadera.quadera.POJOs.modulos;

import java.util.ArrayList;

/**
 * A function of a module with its tutorial slides. idModulo is not in Firebase; it is set from
 * the parent module after reading.
 */
public class FxsPOJO implements Comparable<FxsPOJO> {
    private String nom;
    /**
     * Place of the function inside its module; equal places go by name.
     */
    private int orden;
    private ArrayList<SlidesPOJO> slides;
    private String idModulo;

    public FxsPOJO() {
    }

    public String getNom() {
        return nom;
    }

    public ArrayList<SlidesPOJO> getSlides() {
        return slides;
    }

    public String getIdModulo() {
        return idModulo;
    }

    public void setIdModulo(String idModulo) {
        this.idModulo = idModulo;
    }

    @Override
    public int compareTo(FxsPOJO otro) {
        // The places are compared rather than subtracted, so extreme values cannot overflow.
        if (orden != otro.orden) return orden < otro.orden ? -1 : 1;
        // String.valueOf turns a null name into "null", so it compares as that text instead of
        // throwing. idModulo is not compared, so functions of different modules with the same
        // place and name compare as 0.
        return String.valueOf(nom).compareTo(String.valueOf(otro.nom));
    }

    /**
     * Lists are rebuilt with new objects on every read, so a function is the same one when its
     * module and name are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FxsPOJO fx = (FxsPOJO) o;
        return String.valueOf(idModulo).equals(String.valueOf(fx.idModulo)) && String.valueOf(nom).equals(String.valueOf(fx.nom));
    }

    @Override
    public int hashCode() {
        // This uses the same two fields as equals. A null becomes "null" here as in
        // String.valueOf, so equal objects hash alike.
        return (idModulo + "/" + nom).hashCode();
    }
}
