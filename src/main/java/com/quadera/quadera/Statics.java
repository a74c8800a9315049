/*
 * Holds process-wide shared state: each field is a static slot written through its setter and read
 * through its getter, so any class can reach the current order, module, item and main activity
 * without passing them along. Values stay until a setter overwrites them or the process ends.
 */
package com.quadera.quadera;

import com.quadera.quadera.POJOs.modulos.FxsPOJO;
import com.quadera.quadera.POJOs.modulos.Modulo;

public class Statics {
    /**
     * The object fields hold null until their setters run, so callers of these getters must handle
     * null.
     */
    private static OrdenAux pedido;
    private static FxsPOJO fxsPOJO;
    /**
     * Starts at 0 until setMesaAsignada stores another value.
     */
    private static int mesaAsignada = 0;
    private static int cantItemsEnviados = 0;
    /**
     * A static reference to the activity keeps it reachable from code that has no Context of its
     * own.
     */
    private static MainActivity mainActivity;
    private static Modulo modulo;
    private static Comida comida_descripcion;
    private static OrdenItemAux itemAux;

    public static FxsPOJO getFxsPOJO() {
        return fxsPOJO;
    }

    public static void setFxsPOJO(FxsPOJO fxsPOJO) {
        Statics.fxsPOJO = fxsPOJO;
    }

    public static Modulo getModulo() {
        return modulo;
    }

    public static void setModulo(Modulo modulo) {
        Statics.modulo = modulo;
    }

    public static Comida getComida_descripcion() {
        return comida_descripcion;
    }

    public static void setComida_descripcion(Comida comida_descripcion) {
        Statics.comida_descripcion = comida_descripcion;
    }

    public static OrdenItemAux getItemAux() {
        return itemAux;
    }

    public static void setItemAux(OrdenItemAux itemAux) {
        Statics.itemAux = itemAux;
    }

    public static int getCantItemsEnviados() {
        return cantItemsEnviados;
    }

    public static void setCantItemsEnviados(int cantItemsEnviados) {
        Statics.cantItemsEnviados = cantItemsEnviados;
    }

    public static int getMesaAsignada() {
        return mesaAsignada;
    }

    public static void setMesaAsignada(int mesaAsignada) {
        Statics.mesaAsignada = mesaAsignada;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * The setter replaces the reference without any check, so a later call overwrites whatever was
     * stored before.
     */
    public static void setMainActivity(MainActivity mainActivity) {
        Statics.mainActivity = mainActivity;
    }

    public static OrdenAux getPedido() {
        return pedido;
    }

    public static void setPedido(OrdenAux pedido) {
        Statics.pedido = pedido;
    }
}
