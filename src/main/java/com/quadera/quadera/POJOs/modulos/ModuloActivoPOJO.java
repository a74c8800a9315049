/*
 * Read-only holder of one module's activation data: two flags, the current and next discount
 * values with their descriptions, a price, and the id and idLocal it belongs to. No setters exist,
 * so values are fixed once constructed.
 */
package com.quadera.quadera.POJOs.modulos;

/**
 * guarda un modulo activo x id
 */

public class ModuloActivoPOJO {
    private boolean activo;
    private boolean desactEnFechaFin;
    private String descrDto;
    private int dto;
    private String finPrueba;
    private String id;
    private String idLocal;
    private int precio;
    private String proxDescrDto;
    private int proxDto;

    /**
     * Leaves every field at false, 0 or null.
     */
    public ModuloActivoPOJO(){}

    /**
     * Arguments are positional and several share a type, so swapping dto with precio, or one
     * description string with another, still compiles and silently stores the wrong values.
     */
    public ModuloActivoPOJO(boolean activo, boolean desactEnFechaFin, String descrDto, int dto, String finPrueba, String id, String idLocal, int precio, String proxDescrDto, int proxDto) {
        this.activo = activo;
        this.desactEnFechaFin = desactEnFechaFin;
        this.descrDto = descrDto;
        this.dto = dto;
        this.finPrueba = finPrueba;
        this.id = id;
        this.idLocal = idLocal;
        this.precio = precio;
        this.proxDescrDto = proxDescrDto;
        this.proxDto = proxDto;
    }

    public boolean isActivo() {
        return activo;
    }

    public boolean isDesactEnFechaFin() {
        return desactEnFechaFin;
    }

    public String getDescrDto() {
        return descrDto;
    }

    public int getDto() {
        return dto;
    }

    public String getFinPrueba() {
        return finPrueba;
    }

    public String getId() {
        return id;
    }

    public String getIdLocal() {
        return idLocal;
    }

    public int getPrecio() {
        return precio;
    }

    public String getProxDescrDto() {
        return proxDescrDto;
    }

    public int getProxDto() {
        return proxDto;
    }
}
