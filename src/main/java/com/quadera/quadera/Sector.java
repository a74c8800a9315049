package com.quadera.quadera;

/**
 * A sector of the room. Only tables of active sectors are shown in the tables grid.
 */
public class Sector {
    private int idsector;
    private String nombresector;
    private int orden;
    private boolean activado;

    public Sector(int idsector, String nombresector, int orden, boolean activado) {
        this.idsector = idsector;
        this.nombresector = nombresector;
        this.orden = orden;
        this.activado = activado;
    }

    public int getIdsector() {
        return idsector;
    }

    public String getNombre() {
        return nombresector;
    }

    public boolean isActivado() {
        return activado;
    }

    /**
     * This changes whether the sector's tables appear in the grid.
     */
    public void setActivado(boolean activado) {
        this.activado = activado;
    }

    /**
     * The name is the text adapters show.
     */
    @Override
    public String toString() {
        return nombresector;
    }
}
