/*
 * Holds one push message's title and text with its index; only the id can be changed after
 * construction, while the title and text stay fixed.
 */
package com.quadera.quadera.modelo;

/**
 * A push message stored in the preferences under index id.
 */
public class Mensaje {
    private int id;
    private String titulo;
    private String mensaje;

    public Mensaje(int id, String titulo, String mensaje) {
        this.id = id;
        this.titulo = titulo;
        this.mensaje = mensaje;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getMensaje() {
        return mensaje;
    }
}
