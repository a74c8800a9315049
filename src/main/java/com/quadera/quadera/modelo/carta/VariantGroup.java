/*
 * A group of options offered on a product: formadoPorMap holds the options and formaParteDeMap
 * holds the products that offer the group. Minimum and maximum choices are not stored on the group
 * itself. They live in each product's variantsG map, keyed first by this group's id and then by a
 * size id or "nosize". isRequired, getMax and getMinimum all read them through getFireMinMax.
 */
package com.quadera.quadera.modelo.carta;

import com.quadera.quadera.modelo.carta.POJO.FireMinMax;
import com.quadera.quadera.modelo.carta.POJO.FireVariantGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class VariantGroup extends ObjetoABM {
    private FireVariantGroup fireVariantGroup;
    private HashMap<String, ComidaProducto> formadoPorMap;
    private HashMap<String, ComidaProducto> formaParteDeMap;

    public VariantGroup() {
    }

    public VariantGroup(String id, boolean deleted, boolean available, String name, String code, FireVariantGroup fireVariantGroup, HashMap<String, ComidaProducto> formadoPorMap, HashMap<String, ComidaProducto> formaParteDeMap) {
        super(id, deleted, available, name, code);
        this.fireVariantGroup = fireVariantGroup;
        this.formadoPorMap = formadoPorMap;
        this.formaParteDeMap = formaParteDeMap;
    }

    public FireVariantGroup getFireVariantGroup() {
        return fireVariantGroup;
    }

    public void setFireVariantGroup(FireVariantGroup fireVariantGroup) {
        this.fireVariantGroup = fireVariantGroup;
    }

    public HashMap<String, ComidaProducto> getFormadoPorMap() {
        return formadoPorMap;
    }

    public void setFormadoPorMap(HashMap<String, ComidaProducto> formadoPorMap) {
        this.formadoPorMap = formadoPorMap;
    }

    public HashMap<String, ComidaProducto> getFormaParteDeMap() {
        return formaParteDeMap;
    }

    public void setFormaParteDeMap(HashMap<String, ComidaProducto> formaParteDeMap) {
        this.formaParteDeMap = formaParteDeMap;
    }

    /**
     * Casts every member to Modifier, so a plain ComidaProducto in formadoPorMap throws a
     * ClassCastException here; the list follows HashMap iteration order.
     */
    public ArrayList<Modifier> getListaModifiers() {
        ArrayList<Modifier> list = new ArrayList<>();
        if (formadoPorMap != null) {
            for (String key : formadoPorMap.keySet()) {
                list.add((Modifier) formadoPorMap.get(key));
            }
        }
        return list;
    }

    /**
     * A group that is not visible is never required; otherwise it is required only when the
     * resolved minimum is above zero, so a minimum of 1 requires it and a missing entry does not.
     */
    public boolean isRequired(ComidaProducto comidaProducto, FraccionTamanio fraccionTamanio) {
        if (!fireVariantGroup.isVisible()) {
            return false;
        } else {
            FireMinMax fireMinMax = getFireMinMax(comidaProducto, fraccionTamanio);
            return fireMinMax != null && fireMinMax.getMinChoo() > 0;
        }
    }

    /**
     * Falls back to 1 when no entry resolves, so an unconfigured group allows a single choice.
     */
    public int getMax(ComidaProducto comidaProducto, FraccionTamanio fraccionTamanio) {
        FireMinMax fireMinMax = getFireMinMax(comidaProducto, fraccionTamanio);
        if (fireMinMax != null) {
            return fireMinMax.getMaxChoo();
        } else {
            return 1;
        }
    }

    /**
     * Lookup goes variantsG, then this group's id, then the size id, falling back to
     * "nosize" when the size has no entry or is null. Returns null if either map level is missing.
     */
    public FireMinMax getFireMinMax(ComidaProducto comidaProducto, FraccionTamanio fraccionTamanio) {
        // The product and its persisted data are dereferenced without checks, so both must be
        // non-null.
        HashMap<String, HashMap<String, FireMinMax>> fcProdComi = comidaProducto.getFireComidaProducto().getVariantsG();
        HashMap<String, FireMinMax> fcComi = null;
        if (fcProdComi != null) {
            fcComi = fcProdComi.get(getId());
        } else {
            return null;
        }
        if (fcComi != null) {
            // A size-specific entry wins over "nosize", e.g. with entries for size "7" and
            // "nosize", size 7 gets its own entry and any other size gets "nosize".
            if (fraccionTamanio != null) {
                FireMinMax fireMinMax = fcComi.get(fraccionTamanio.getId());
                if (fireMinMax != null) {
                    return fireMinMax;
                } else {
                    return fcComi.get("nosize");
                }
            } else {
                return fcComi.get("nosize");
            }
        } else {
            return null;
        }
    }

    /**
     * Falls back to 0 when nothing resolves, which matches isRequired returning false in that
     * case.
     */
    public int getMinimum(ComidaProducto comidaProducto, FraccionTamanio fraccionTamanio) {
        FireMinMax fireMinMax = getFireMinMax(comidaProducto, fraccionTamanio);
        if (fireMinMax != null) {
            return fireMinMax.getMinChoo();
        } else {
            return 0;
        }
    }
}
