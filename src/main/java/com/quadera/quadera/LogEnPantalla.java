/*
 * Holds one protocol log line's title, description and time as given, none of them changeable.
 * toString returns only the title, so an adapter that shows entries by toString displays just the
 * title.
 */
package com.quadera.quadera;

/**
 * One line of the protocol log shown in developer mode.
 */
public class LogEnPantalla {
    private String titulo;
    private String descripcion;
    private String hora;

    public LogEnPantalla(String titulo, String descripcion, String hora) {
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.hora = hora;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getHora() {
        return hora;
    }

    @Override
    public String toString() {
        return titulo;
    }
}
