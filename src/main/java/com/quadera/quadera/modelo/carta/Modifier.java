/*
 * A ComidaProducto subtype with no extra state. VariantGroup.getListaModifiers casts every group
 * member to this class, and FraccionTamanio extends it.
 */
package com.quadera.quadera.modelo.carta;

import com.quadera.quadera.modelo.carta.POJO.FireComidaProducto;

import java.util.HashMap;

public class Modifier extends ComidaProducto {
    public Modifier() {
        super();
    }

    public Modifier(String id, boolean deleted, boolean available, String name, String code, FireComidaProducto fireComidaProducto, TipoComiFracModif tipoCFM, HashMap<String, VariantGroup> variantGroupsMap, HashMap<String, VariantGroup> parteDeVGMap, HashMap<String, Descuenta> descuentaMap) {
        super(id, deleted, available, name, code, fireComidaProducto, tipoCFM, variantGroupsMap, parteDeVGMap, descuentaMap);
    }
}
