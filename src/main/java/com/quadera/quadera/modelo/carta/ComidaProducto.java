/*
 * Models a sellable menu item, and through its subclasses the modifiers and sizes of an item. It
 * holds the persisted data plus three maps: the variant groups the item offers, the groups it
 * belongs to, and its stock deductions. tieneVariaciones and getVariantGroupsAsArray read the
 * offered groups, while getNameWithPrice formats the stored price, which is kept in hundredths,
 * for display.
 */
package com.quadera.quadera.modelo.carta;

import android.content.Context;

import com.quadera.quadera.R;
import com.quadera.quadera.modelo.carta.POJO.FireComidaProducto;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

/**
 * Aplica para: ComidaProducto, Fraccion y Modifier
 */
public class ComidaProducto extends ObjetoABM {
    private FireComidaProducto fireComidaProducto;
    private TipoComiFracModif tipoCFM;
    /**
     * Groups this item offers, keyed by group id; may be null, and the methods below check for
     * that.
     */
    private HashMap<String, VariantGroup> variantGroupsMap;
    /**
     * Groups this item is a member of; for sizes built by Category.addComidaProducto, this holds
     * the owning "Tamaños" group.
     */
    private HashMap<String, VariantGroup> parteDeVGMap;
    private HashMap<String, Descuenta> descuentaMap;

    public ComidaProducto(String id, boolean deleted, boolean available, String name, String code, FireComidaProducto fireComidaProducto, TipoComiFracModif tipoCFM, HashMap<String, VariantGroup> variantGroupsMap, HashMap<String, VariantGroup> parteDeVGMap, HashMap<String, Descuenta> descuentaMap) {
        super(id, deleted, available, name, code);
        this.fireComidaProducto = fireComidaProducto;
        this.tipoCFM = tipoCFM;
        this.variantGroupsMap = variantGroupsMap;
        this.parteDeVGMap = parteDeVGMap;
        this.descuentaMap = descuentaMap;
    }

    public ComidaProducto() {
    }

    public FireComidaProducto getFireComidaProducto() {
        return fireComidaProducto;
    }

    public void setFireComidaProducto(FireComidaProducto fireComidaProducto) {
        this.fireComidaProducto = fireComidaProducto;
    }

    public TipoComiFracModif getTipoCFM() {
        return tipoCFM;
    }

    public void setTipoCFM(TipoComiFracModif tipoCFM) {
        this.tipoCFM = tipoCFM;
    }

    public HashMap<String, VariantGroup> getVariantGroupsMap() {
        return variantGroupsMap;
    }

    public void setVariantGroupsMap(HashMap<String, VariantGroup> variantGroupsMap) {
        this.variantGroupsMap = variantGroupsMap;
    }

    public HashMap<String, VariantGroup> getParteDeVGMap() {
        return parteDeVGMap;
    }

    public void setParteDeVGMap(HashMap<String, VariantGroup> parteDeVGMap) {
        this.parteDeVGMap = parteDeVGMap;
    }

    public HashMap<String, Descuenta> getDescuentaMap() {
        return descuentaMap;
    }

    public void setDescuentaMap(HashMap<String, Descuenta> descuentaMap) {
        this.descuentaMap = descuentaMap;
    }

    /**
     * Returns true as soon as one group is available, not deleted and visible; a null or empty map
     * gives false.
     */
    public boolean tieneVariaciones() {
        if (variantGroupsMap != null && variantGroupsMap.size() != 0) {
            for (String keyVG : variantGroupsMap.keySet()) {
                VariantGroup vg = variantGroupsMap.get(keyVG);
                if (vg.isAvailable() && !vg.isDeleted() && vg.getFireVariantGroup().isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Divides the stored price by 100 before formatting it with the default locale's currency
     * symbol; a price of zero or less returns the bare name.
     */
    public String getNameWithPrice(Context context) {
        if (getFireComidaProducto().getPrice() > 0) {
            return getName() + " " + context.getString(R.string.num_total_vh, getFireComidaProducto().getPrice()/100, Currency.getInstance(Locale.getDefault()).getSymbol());
        } else {
            return getName();
        }
    }

    /**
     * Same pattern as in Category: HashMap iteration order, and an empty list when the map is
     * null.
     */
    public ArrayList<VariantGroup> getVariantGroupsAsArray() {
        ArrayList<VariantGroup> list = new ArrayList<>();
        if (variantGroupsMap != null) {
            for (String key : variantGroupsMap.keySet()) {
                list.add(variantGroupsMap.get(key));
            }
        }
        return list;
    }

    /**
     * Tags an instance as a product, a modifier or a size; package-private, so only classes in
     * this package can name it.
     */
    enum TipoComiFracModif {
        COMIDA_PRODUCTO,
        MODIFIER,
        FRACCION_TAMANIO
    }
}
