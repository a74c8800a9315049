/*
 * Data holder for a named status or event, with who generated it, a start date kept as text, an
 * event flag, a list of extra info strings and an int type.
 */
package com.quadera.quadera.modelo;

import java.util.ArrayList;

public class HealthStatus {
    private int id;
    private String nombre;
    private String generadoPor;
    private String fechaInicio;
    private boolean evento;
    private ArrayList<String> infoAdicional;
    private int tipo;

    /**
     * Starts with an empty info list rather than null.
     */
    public HealthStatus(int id, String nombre, String generadoPor, String fechaInicio, boolean evento, int tipo) { //Constructor con id
        this.id = id;
        this.nombre = nombre;
        this.generadoPor = generadoPor;
        this.fechaInicio = fechaInicio;
        this.evento = evento;
        this.infoAdicional = new ArrayList<>();
        this.tipo = tipo;
    }

    /**
     * The id stays 0. A null list becomes an empty one, and a non-null list is kept as the same
     * instance, so later changes by the caller show up here.
     */
    public HealthStatus(String nombre, String generadoPor, String fechaInicio, boolean evento, ArrayList<String> infoAdicional, int tipo) { //Constructor con arraylist info Adicional y sin Id
        this.nombre = nombre;
        this.generadoPor = generadoPor;
        this.fechaInicio = fechaInicio;
        this.evento = evento;

        if (infoAdicional==null){
            this.infoAdicional = new ArrayList<>();
        } else {
            this.infoAdicional = infoAdicional;
        }
        this.tipo = tipo;
    }

    /**
     * Leaves every field at its default, including a null info list.
     */
    public HealthStatus() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEvento() {
        return evento;
    }

    public void setEvento(boolean evento) {
        this.evento = evento;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    /**
     * Returns the stored list itself, so changes made to it alter this object.
     */
    public ArrayList<String> getInfoAdicional() {
        return infoAdicional;
    }

    public void setInfoAdicional(ArrayList<String> infoAdicional) {
        this.infoAdicional = infoAdicional;
    }

    public String getGeneradoPor() {
        return generadoPor;
    }

    public void setGeneradoPor(String generadoPor) {
        this.generadoPor = generadoPor;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
