/*
 * A Modifier subtype used for the sizes of a product, with no state of its own.
 * Category.addComidaProducto tags instances with FRACCION_TAMANIO, and VariantGroup looks up
 * min/max entries by this object's id.
 */
package com.quadera.quadera.modelo.carta;

import com.quadera.quadera.modelo.carta.POJO.FireComidaProducto;

import java.util.HashMap;

public class FraccionTamanio extends Modifier {
    public FraccionTamanio() {
        super();
    }

    public FraccionTamanio(String id, boolean deleted, boolean available, String name, String code, FireComidaProducto fireComidaProducto, TipoComiFracModif tipoCFM, HashMap<String, VariantGroup> variantGroupsMap, HashMap<String, VariantGroup> parteDeVGMap, HashMap<String, Descuenta> descuentaMap) {
        super(id, deleted, available, name, code, fireComidaProducto, tipoCFM, variantGroupsMap, parteDeVGMap, descuentaMap);
    }
}
