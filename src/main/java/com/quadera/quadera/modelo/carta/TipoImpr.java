/*
 * A print-type entry that holds the shared id, flags, name and code from its base class together
 * with its persisted data. Category refers to one of these as its print type.
 */
package com.quadera.quadera.modelo.carta;

import com.quadera.quadera.modelo.carta.POJO.FireTipoImpresion;

public class TipoImpr extends ObjetoABM {
    private FireTipoImpresion fireTipoImpresion;

    public TipoImpr() {
    }

    public TipoImpr(String id, boolean deleted, boolean available, String name, String code, FireTipoImpresion fireTipoImpresion) {
        super(id, deleted, available, name, code);
        this.fireTipoImpresion = fireTipoImpresion;
    }

    public FireTipoImpresion getFireTipoImpresion() {
        return fireTipoImpresion;
    }

    public void setFireTipoImpresion(FireTipoImpresion fireTipoImpresion) {
        this.fireTipoImpresion = fireTipoImpresion;
    }
}
