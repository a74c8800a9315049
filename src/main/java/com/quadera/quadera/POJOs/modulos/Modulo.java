/*
 * Wraps a ModuloPOJO with an icon resource and price helpers, and keeps a static list of modules
 * shared across the process that buscaModuloById searches. The list starts empty and setModulos
 * replaces the reference as a whole. Equality and hash codes depend only on the wrapped POJO's id,
 * so two wrappers for the same module count as one in collections. Prices come from the embedded
 * Precio, chosen by currency code.
 */
package com.quadera.quadera.POJOs.modulos;

import com.quadera.quadera.R;

import java.util.ArrayList;

public class Modulo {

    //region static
    private static final String MODULO_GRATIS = "gratis";
    private static final String MODULO_CONEXION = "conexion";
    private static final String MODULO_MYPOPAPP = "mypopapp";

    public static final String FIRE_URL_OWNER = "https://popappowner.firebaseio.com/";
    public static final String FIRE_URL_Version = "/modulosv0/";
    public static final String FIRE_URL_Modulos = "/modulos/v0/";
    public static final String FIRE_VERSION_MODULOS = "v0/";

    private static ArrayList<Modulo> modulos = new ArrayList<>();

    private static final String PRECIO_ARGENTINA = "ARS";
    private static final String PRECIO_CHILE = "CLP";
    private static final String PRECIO_OTROS = "USD";

    //region ID MODULOS
    private static final String MODULO_PEDIDOS_SALON = "salon";
    private static final String MODULO_PEDIDOS_EXPRESS = "express";
    private static final String MODULO_PEDIDOS_DELIVERY = "delivery";
    private static final String MODULO_USUARIOS = "usuarios";
    private static final String MODULO_SOPORTE = "soporte";
    private static final String MODULO_STOCK = "stock";
    private static final String MODULO_STOCK_CENTRALIZADO = "centralizado";
    private static final String MODULO_RRHH = "rrhh";
    private static final String MODULO_SEGURIDAD = "seguridad";
    private static final String MODULO_FISCAL = "fiscal";
    private static final String MODULO_CAJA = "caja";
    private static final String MODULO_GASTOS = "gastos";
    private static final String MODULO_IMPRESIONES = "impres";
    //endregion

    //endregion

    //region parte clase
    private ModuloPOJO moduloPOJO;
    /**
     * Stays 0 when the POJO or its id is null, because the constructor then skips the switch.
     */
    private int drawableAndroid;

    public Modulo(ModuloPOJO moduloPOJO) {
        this.moduloPOJO = moduloPOJO;

        // Guarding the id keeps the string switch from failing on null. For example, id "conexion"
        // picks ic_demo, and any id other than "gratis" or "conexion" picks ic_info.
        if (moduloPOJO != null && moduloPOJO.getId() != null) {
            // icono según el id del módulo
            switch (moduloPOJO.getId()) {
                case MODULO_GRATIS:
                    drawableAndroid = R.drawable.ic_arrow_right;
                    break;
                case MODULO_CONEXION:
                    drawableAndroid = R.drawable.ic_demo;
                    break;
                default:
                    drawableAndroid = R.drawable.ic_info;
            }
        }
    }

    /**
     * Scans the list in order and returns the first module whose id equals the argument, or null.
     * Every entry needs a non-null POJO and id, since getId().equals is called on each one.
     */
    public static Modulo buscaModuloById(String id) {
        if (getModulos() != null) {
            for (Modulo modulo : getModulos())
                if (modulo.getModuloPOJO().getId().equals(id))
                    return modulo;
        }
        return null;
    }

    public static ArrayList<Modulo> getModulos() {
        return modulos;
    }

    public static void setModulos(ArrayList<Modulo> modulos) {
        Modulo.modulos = modulos;
    }

    public int getDrawableAndroid() {
        return drawableAndroid;
    }

    public ModuloPOJO getModuloPOJO() {
        return moduloPOJO;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Modulo modulo = (Modulo) o;
        // Only the ids are compared, so titles and prices are ignored. Both wrappers need a POJO
        // with a non-null id.
        return moduloPOJO.getId().equals(modulo.moduloPOJO.getId());
    }

    @Override
    public int hashCode() {
        String id = moduloPOJO.getId();
        // A null id hashes to 0 instead of throwing.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * "ARS" and "CLP" select their own fields, and every other code, "USD" or unknown, falls back
     * to USD. simbolo must not be null.
     */
    public int getPrecio(String simbolo){
        if (simbolo.equals(PRECIO_ARGENTINA))
            return getModuloPOJO().getPrecios().getARS();
        else if (simbolo.equals(PRECIO_CHILE))
            return getModuloPOJO().getPrecios().getCLP();
        else return getModuloPOJO().getPrecios().getUSD();
    }

    /**
     * Prices 1000, 5000 and 10 give "ARS $1000\nCLP $5000\nUSD $10".
     */
    public String getPreciosText() {
        return PRECIO_ARGENTINA + " $" + getModuloPOJO().getPrecios().getARS() + "\n" +
                PRECIO_CHILE + " $" + getModuloPOJO().getPrecios().getCLP() + "\n" +
                PRECIO_OTROS + " $" + getModuloPOJO().getPrecios().getUSD();
    }
    //endregion
}
