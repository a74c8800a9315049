/*
 * Room entity for one row of the modulopojo table, keyed by a non-null text id. The fxs map is
 * kept in a single TEXT column, and Precio is embedded, so its three prices become columns of the
 * same row. Modulo wraps instances to add an icon and price lookups.
 */
package com.quadera.quadera.POJOs.modulos;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * guarda un modulo
 */
@Entity
public class ModuloPOJO {
    private HashMap<String, FxsPOJO> fxs;
    private String descripcion;
    private String beneficios;
    private String novedades;
    private String titulo;
    /**
     * Must be set and unique, since it is the primary key; Modulo also relies on it for equality
     * and lookup.
     */
    @PrimaryKey
    @NonNull
    private String id;

    /**
     * Embedded without a prefix, so Precio's field names become the ARS, CLP and USD column names
     * directly; renaming those fields changes the table schema.
     */
    @Embedded
    private Precio precios;

    public ModuloPOJO(String id, HashMap<String, FxsPOJO> fxs, String descripcion, String beneficios, String novedades, Precio precios, String titulo) {
        this.id = id;
        this.fxs = fxs;
        this.descripcion = descripcion;
        this.beneficios = beneficios;
        this.novedades = novedades;
        this.precios = precios;
        this.titulo = titulo;
    }

    public HashMap<String, FxsPOJO> getFxs() {
        return fxs;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getId() {
        return id;
    }

    public String getBeneficios() {
        return beneficios;
    }

    public String getNovedades() {
        return novedades;
    }

    public Precio getPrecios() {
        return precios;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFxs(HashMap<String, FxsPOJO> fxs) {
        this.fxs = fxs;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setBeneficios(String beneficios) {
        this.beneficios = beneficios;
    }

    public void setNovedades(String novedades) {
        this.novedades = novedades;
    }

    public void setPrecios(Precio precios) {
        this.precios = precios;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
