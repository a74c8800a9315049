/*
 * Holds a chosen navigation item id, the selected Modulo and a mac string in a ViewModel, so they
 * outlive configuration changes of the owning screen; all start at 0 or null until set.
 */
package com.quadera.quadera.db;

import android.arch.lifecycle.ViewModel;

import com.quadera.quadera.POJOs.modulos.Modulo;

public class ModuloClienteViewModel extends ViewModel {
    private int idNavElegido;
    private Modulo moduloElegido;
    private String mac;

    public int getIdNavElegido() {
        return idNavElegido;
    }

    public void setIdNavElegido(int idNavElegido) {
        this.idNavElegido = idNavElegido;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModuloElegido(Modulo moduloElegido) {
        this.moduloElegido = moduloElegido;
    }

    public Modulo getModuloElegido() {
        return moduloElegido;
    }
}
