/*
 * Holds one menu category with its sort position and a list of child categories that starts empty.
 * Sorting follows ordenlista, while equality and hashing follow codrubro alone. So two categories
 * can sort as equal yet be different, and two with the same code are equal whatever their names.
 */
package com.quadera.quadera;

import java.util.ArrayList;

public class Rubro implements Comparable{
    private int codrubro;
    private String nomrubro;
    private String fotorubro;
    private int ordenlista;
    private int idrubropadre;
    private int dianoche;
    private ArrayList<Rubro> subcategorias; //Cuando no tiene hijos queda vacia la lista

    public Rubro(int codrubro, String nomrubro, String fotorubro, int ordenlista, int idrubropadre, int dianoche) {
        super();
        this.codrubro = codrubro;
        this.nomrubro = nomrubro;
        this.fotorubro = fotorubro;
        this.ordenlista = ordenlista;
        this.idrubropadre = idrubropadre;
        this.dianoche = dianoche;
        this.subcategorias = new ArrayList<Rubro>();
    }

    public ArrayList<Rubro> getSubcategorias() {
        return subcategorias;
    }

    /**
     * Replaces the list reference; passing null makes later getSubcategorias calls return null
     * instead of an empty list.
     */
    public void setSubcategorias(ArrayList<Rubro> subcategorias) {
        this.subcategorias = subcategorias;
    }

    public int getDianoche() {
        return dianoche;
    }

    public void setDianoche(int dianoche) {
        this.dianoche = dianoche;
    }

    public int getCodrubro() {
        return codrubro;
    }

    public void setCodrubro(int codrubro) {
        this.codrubro = codrubro;
    }

    public String getNomrubro() {
        return nomrubro;
    }

    public void setNomrubro(String nomrubro) {
        this.nomrubro = nomrubro;
    }

    public String getFotorubro() {
        return fotorubro;
    }

    public void setFotorubro(String fotorubro) {
        this.fotorubro = fotorubro;
    }

    public int getOrdenlista() {
        return ordenlista;
    }

    public void setOrdenlista(int ordenlista) {
        this.ordenlista = ordenlista;
    }

    @Override
    public String toString() {
        return nomrubro;
    }

    public int getIdrubropadre() {
        return idrubropadre;
    }

    public void setIdrubropadre(int idrubropadre) {
        this.idrubropadre = idrubropadre;
    }

    @Override
    public int compareTo(Object o) {
        // The cast has no type check, so comparing with a non-Rubro throws ClassCastException.
        // Ordering is ascending, e.g. ordenlista 1 sorts before 5.
        Rubro otra = (Rubro)o;
        // Equal ordenlista values compare as equal, so a sort keeps their order.
        if(this.ordenlista<otra.getOrdenlista()){
            return -1;
        } else if(this.ordenlista>otra.getOrdenlista()){
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a Rubro; otherwise only
     * codrubro is compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Rubro rubro = (Rubro) o;
        return (codrubro == rubro.codrubro);
    }

    @Override
    public int hashCode() {
        // Returning the code keeps hashCode consistent with equals, e.g. two Rubro objects with
        // code 4 share hash 4.
        return codrubro;
    }

}
