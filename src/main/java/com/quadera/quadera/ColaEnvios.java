/*
 * Holds one queued outgoing message: a queue id, the message text and a counter. The counter both
 * prefixes the text that is sent and orders the entries when they are sorted, lowest counter
 * first.
 */
package com.quadera.quadera;

public class ColaEnvios implements Comparable {

    int idcola;
    String mensaje;
    int contador;

    public ColaEnvios(int idcola, String mensaje, int contador) {
        this.idcola = idcola;
        this.mensaje = mensaje;
        this.contador = contador;
    }

    public int getContador() {
        return contador;
    }

    public void setContador(int contador) {
        this.contador = contador;
    }

    public int getIdcola() {
        return idcola;
    }

    public void setIdcola(int idcola) {
        this.idcola = idcola;
    }

    /**
     * The counter is written as decimal digits in front of the text, so contador 7 with mensaje
     * "ABC" gives "7ABC".
     */
    public String getMensajeCompleto() {
        return contador+mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    @Override
    public int compareTo(Object o) {
        // The result is negative when this counter is smaller, so an ascending sort puts lower
        // counters first.
        return contador - ((ColaEnvios) o).getContador();
    }
}
