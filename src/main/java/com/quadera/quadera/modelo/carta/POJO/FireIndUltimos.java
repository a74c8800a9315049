/*
 * Groups three String-keyed maps of FireUltimos records under modificados, leidos and
 * actualizados. Each map starts null, and each setter stores the map it is given rather than a
 * copy.
 */
package com.quadera.quadera.modelo.carta.POJO;

import java.util.HashMap;

class FireIndUltimos {
    private HashMap<String, FireUltimos> modificados;
    private HashMap<String, FireUltimos> leidos;
    private HashMap<String, FireUltimos> actualizados;

    public FireIndUltimos() {
    }

    public HashMap<String, FireUltimos> getModificados() {
        return modificados;
    }

    public void setModificados(HashMap<String, FireUltimos> modificados) {
        this.modificados = modificados;
    }

    public HashMap<String, FireUltimos> getLeidos() {
        return leidos;
    }

    public void setLeidos(HashMap<String, FireUltimos> leidos) {
        this.leidos = leidos;
    }

    public HashMap<String, FireUltimos> getActualizados() {
        return actualizados;
    }

    public void setActualizados(HashMap<String, FireUltimos> actualizados) {
        this.actualizados = actualizados;
    }
}
