/*
 * Describes one tablet's network settings and message counters, together with its list of queued
 * sends. The counter methods rewrite the counters of the queued entries and save each new value
 * through DatabaseHelper. Entries with negative counters are treated as a block at the head of the
 * queue: one method counts that block and another removes it. Every method that reads the queue
 * needs setCola_de_envios to have been called first.
 */
package com.quadera.quadera;

import java.util.ArrayList;

public class Tablet {

    private int idtablet = 0;
    private String iptablet, ipservidor = "", nombre_red = "", ultima_respuesta, puerta_enlace;
    private int cont_respuesta, cont_envio, cont_receptor, subred;
    private boolean actualizada;
    private ArrayList<ColaEnvios> cola_de_envios;


    public Tablet(int idtablet, String ipservidor, int contRespuesta, int cont_envio, int cont_receptor, String ultima_respuesta, String iptablet, int subred, String puerta_enlace, boolean actualizada, String nombre_red){
        this.idtablet = idtablet;
        this.ipservidor = ipservidor;
        this.cont_respuesta = contRespuesta;
        this.cont_envio = cont_envio;
        this.cont_receptor = cont_receptor;
        this.ultima_respuesta = ultima_respuesta;
        this.iptablet = iptablet;
        this.subred = subred;
        this.puerta_enlace = puerta_enlace;
        this.actualizada = actualizada;
        this.nombre_red = nombre_red;
    }

    /**
     * This constructor leaves the three counters at 0 and leaves the last response and the queue
     * unset.
     */
    public Tablet(int idtablet, String ipservidor, String iptablet, int subred, String puerta_enlace, boolean actualizada, String nombre_red) {
        this.idtablet = idtablet;
        this.ipservidor = ipservidor;
        this.iptablet = iptablet;
        this.subred = subred;
        this.puerta_enlace = puerta_enlace;
        this.actualizada = actualizada;
        this.nombre_red = nombre_red;
    }

    public boolean isActualizada() {
        return actualizada;
    }

    public void setActualizada(boolean actualizada) {
        this.actualizada = actualizada;
    }

    public String getPuerta_enlace() {
        return puerta_enlace;
    }

    public void setPuerta_enlace(String puerta_enlace) {
        this.puerta_enlace = puerta_enlace;
    }

    public int getSubred() {
        return subred;
    }

    public void setSubred(int subred) {
        this.subred = subred;
    }

    public int getIdtablet() {
        return idtablet;
    }

    public void setIdtablet(int idtablet) {
        this.idtablet = idtablet;
    }

    public String getIptablet() {
        return iptablet;
    }

    public void setIptablet(String iptablet) {
        this.iptablet = iptablet;
    }

    public int getCont_respuesta() {
        return cont_respuesta;
    }

    public void setCont_respuesta(int cont_respuesta) {
        this.cont_respuesta = cont_respuesta;
    }

    public int getCont_envio() {
        return cont_envio;
    }

    public void setCont_envio(int cont_envio) {
        this.cont_envio = cont_envio;
    }

    public int getCont_receptor() {
        return cont_receptor;
    }

    public void setCont_receptor(int cont_receptor) {
        this.cont_receptor = cont_receptor;
    }

    public String getUltima_respuesta() {
        return ultima_respuesta;
    }

    public void setUltima_respuesta(String ultima_respuesta) {
        this.ultima_respuesta = ultima_respuesta;
    }

    public ArrayList<ColaEnvios> getCola_de_envios() {
        return cola_de_envios;
    }

    public void setCola_de_envios(ArrayList<ColaEnvios> cola_de_envios) {
        this.cola_de_envios = cola_de_envios;
    }

    /**
     * Renumbers the queue from 2 upward and saves each new counter. With three entries they get 2,
     * 3 and 4, and cont_envio ends at 4. With an empty queue cont_envio stays 1. The final value
     * is saved as well.
     */
    public void reiniciaContadoresCola(){
        cont_envio=1;
        for (ColaEnvios c: cola_de_envios){
            c.setContador(++cont_envio);
            DatabaseHelper.updateContadorCola(c.getIdcola(), cont_envio);
        }
        DatabaseHelper.updateContEnvio(cont_envio);
    }

    /**
     * Returns -10 plus the number of leading entries whose counter is negative. Two such entries
     * at the head give -8. An empty queue, or one whose head counter is not negative, gives -10.
     */
    public int getContadorParaMensajeCambioIp(){
        int cont_cola = -10;
        if(cola_de_envios.size()>0){
            int i=0;
            while(i<cola_de_envios.size() && cola_de_envios.get(i).getContador()<0) i++;
            if(i>0) cont_cola+=i;
        }
        return cont_cola;
    }

    /**
     * Removes head entries while their counter is negative, deleting each from the database before
     * taking it off the list. It stops at the first non-negative counter or when the queue is
     * empty.
     */
    public void eliminaMensajeCambioIpEnCola(){
        while(cola_de_envios.size()>0 && cola_de_envios.get(0).getContador()<0){
            DatabaseHelper.deleteCabezaColaEnvios(cola_de_envios.get(0).getIdcola());
            cola_de_envios.remove(0);
        }
    }

    public String getIpServidor() {
        return this.ipservidor;
    }

    public String getNombreRed() {
        return nombre_red;
    }
}
