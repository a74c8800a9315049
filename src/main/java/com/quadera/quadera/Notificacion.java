package com.quadera.quadera;

/**
 * An entry of the notifications list. idOrden links it to an OrdenAux: 0 none, -5 the rate-app
 * promo, -6 plain information.
 */
public class Notificacion {
    private int id;
    private int icono;
    private String titulo;
    private String descripcion;
    private String hora;
    private boolean visto;
    private int idOrden;

    /**
     * hora is stored as given and not parsed here.
     */
    public Notificacion(int id, int icono, String titulo, String descripcion, String hora, boolean visto, int idOrden) {
        this.id = id;
        this.icono = icono;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.hora = hora;
        this.visto = visto;
        this.idOrden = idOrden;
    }

    /**
     * The linked order while it is still in memory, otherwise null.
     */
    public OrdenAux getOrden() {
        // This is looked up on every call, so it returns null once the order has left memory. The
        // special values 0, -5 and -6 are looked up the same way.
        return Tablas.busca_ordenaux_por_idOrdenAux(idOrden);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcono() {
        return icono;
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

    public boolean isVisto() {
        return visto;
    }

    public void setVisto(boolean visto) {
        this.visto = visto;
    }

    public int getIdOrden() {
        return idOrden;
    }

    @Override
    public String toString() {
        return titulo;
    }
}
