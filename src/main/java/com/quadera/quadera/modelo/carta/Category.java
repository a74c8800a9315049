/*
 * Groups menu products under a category, keyed by product id, and orders categories by name with
 * "Favoritos" first. addComidaProducto turns a Comida into a ComidaProducto. When the comida has
 * two or more fractions, it also builds a "Tamaños" variant group whose members are those
 * fractions, and links the product and the group in both directions. The product's own price is
 * then set to zero, so the sizes carry the price.
 */
package com.quadera.quadera.modelo.carta;

import com.quadera.quadera.Comida;
import com.quadera.quadera.Fraccion;
import com.quadera.quadera.modelo.carta.POJO.FireCategory;
import com.quadera.quadera.modelo.carta.POJO.FireComidaProducto;
import com.quadera.quadera.modelo.carta.POJO.FireMinMax;
import com.quadera.quadera.modelo.carta.POJO.FireVariantGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class Category extends ObjetoABM implements Comparable<Category>{
    private FireCategory fireCategory;
    /**
     * Products keyed by their id; addComidaProducto creates this map on first use, so it may be
     * null until then.
     */
    private HashMap<String, ComidaProducto> comidaProductos;
    private TipoImpr tipoImpresion;

    public Category() {
    }

    public Category(String id, boolean deleted, boolean available, String name, String code, FireCategory fireCategory, HashMap<String, ComidaProducto> comidaProductos, TipoImpr tipoImpresion) {
        super(id, deleted, available, name, code);
        this.fireCategory = fireCategory;
        this.comidaProductos = comidaProductos;
        this.tipoImpresion = tipoImpresion;
    }

    public FireCategory getFireCategory() {
        return fireCategory;
    }

    public void setFireCategory(FireCategory fireCategory) {
        this.fireCategory = fireCategory;
    }

    public HashMap<String, ComidaProducto> getComidaProductos() {
        return comidaProductos;
    }

    public void setComidaProductos(HashMap<String, ComidaProducto> comidaProductos) {
        this.comidaProductos = comidaProductos;
    }

    public TipoImpr getTipoImpresion() {
        return tipoImpresion;
    }

    public void setTipoImpresion(TipoImpr tipoImpresion) {
        this.tipoImpresion = tipoImpresion;
    }

    /**
     * Copies the map's values into a new list in HashMap iteration order, which is unspecified; a
     * null map gives an empty list.
     */
    public ArrayList<ComidaProducto> getComidaProductosAsArray() {
        ArrayList<ComidaProducto> list = new ArrayList<>();
        if (comidaProductos != null) {
            for (String keyCP : comidaProductos.keySet()) {
                list.add(comidaProductos.get(keyCP));
            }
        }
        return list;
    }

    /**
     * A category named "Favoritos" compares lower than any other, and this side is checked first;
     * otherwise names compare lexicographically and case-sensitively, e.g. "Bebidas" before
     * "Postres".
     */
    @Override
    public int compareTo(Category category) {
        if (getName().equals("Favoritos")) {
            return -1;
        } else if (category.getName().equals("Favoritos")) {
            return 1;
        } else {
            return this.getName().compareTo(category.getName());
        }
    }

    public void addComidaProducto(Comida comida) {
        if (comidaProductos == null) {
            comidaProductos = new HashMap<>();
        }
        // The price is the first fraction's price times 100, e.g. 12.5 becomes 1250, and the code
        // is the comida id prefixed with "code"; get(0) runs before the null check below, so the
        // comida needs at least one fraction here.
        FireComidaProducto fireComidaProducto = new FireComidaProducto(false, null, comida.getNombrecomida(), "code" + comida.getIdcomida(), comida.getIdcomida(), comida.getFracciones().get(0).getPrecio() * 100, false, 0, null, null, null, 1, false);
        ComidaProducto comidaProducto = new ComidaProducto("" + comida.getIdcomida(), false, true, comida.getNombrecomida(), "" + comida.getIdcomida(), fireComidaProducto, ComidaProducto.TipoComiFracModif.COMIDA_PRODUCTO, null, null, null);
        // Only comidas with two or more fractions get a size group; with a single fraction, the
        // product keeps that fraction's price.
        if (comida.getFracciones() != null && comida.getFracciones().size() > 1) {
            HashMap<String, ComidaProducto> formaParteDeMap = new HashMap<>();
            formaParteDeMap.put(comidaProducto.getId(), comidaProducto);
            HashMap<String, HashMap<String, FireMinMax>> fireVariantGroupsMap = new HashMap<>();
            HashMap<String, FireMinMax> minMaxMap = new HashMap<>();
            // This single "nosize" entry is what VariantGroup.getFireMinMax falls back to for this
            // group when no size-specific entry exists.
            minMaxMap.put("nosize", new FireMinMax(1, 1));
            comidaProducto.getFireComidaProducto().setVariantsG(fireVariantGroupsMap);
            // The outer key is the comida id, which is also the id of the group vg below.
            // getFireMinMax looks it up by the group's id, so the two must stay equal.
            fireVariantGroupsMap.put(""+comida.getIdcomida(), minMaxMap);
            FireVariantGroup fireVariantGroup = new FireVariantGroup(false, null, "Tamaños", "code" + comida.getIdcomida(), true, true, new HashMap<String, Boolean>(), fireVariantGroupsMap, comida.getIdcomida(), false, false);
            VariantGroup vg = new VariantGroup("" + comida.getIdcomida(), false,  true, "Tamaños", "code" + comida.getIdcomida(), fireVariantGroup, new HashMap<String, ComidaProducto>(), formaParteDeMap);
            HashMap<String, VariantGroup> variantGroupsMap = new HashMap<>();
            variantGroupsMap.put(vg.getId(), vg);
            // Each fraction becomes a FraccionTamanio priced at its price times 100 and keyed in
            // the group's formadoPorMap by its idfraccion; it gets variantGroupsMap as its
            // parteDeVGMap, so it points back to the group.
            for (Fraccion fraccion : comida.getFracciones()) {
                FireComidaProducto fireModifier = new FireComidaProducto(false, null, fraccion.getNombrefraccion(), "code" + fraccion.getCodfraccion(), fraccion.getCodfraccion(), fraccion.getPrecio() * 100, false, 2, null, null, null, 100, false);
                FraccionTamanio modifier = new FraccionTamanio("" + fraccion.getIdfraccion(), false, true, fraccion.getNombrefraccion(), "code" + fraccion.getCodfraccion(), fireModifier, ComidaProducto.TipoComiFracModif.FRACCION_TAMANIO, null, variantGroupsMap, null);
                vg.getFormadoPorMap().put(modifier.getId(), modifier);
            }
            // Once sizes exist, the product's own price drops to zero, which also makes
            // getNameWithPrice return only the name.
            fireComidaProducto.setPrice(0);
            comidaProducto.setVariantGroupsMap(variantGroupsMap);
        }
        // The entry is stored under the comida id, so adding the same comida again replaces the
        // earlier entry.
        comidaProductos.put(comidaProducto.getId(), comidaProducto);
    }
}
