/*
 * Links one stock deduction to the menu objects it concerns: a variant group, a product, a size, a
 * modifier and a stock ingredient, plus its persisted data. The class only stores references and
 * exposes them through getters and setters. Which of the links are filled is left to the code that
 * builds each instance.
 */
package com.quadera.quadera.modelo.carta;

import com.quadera.quadera.modelo.carta.POJO.FireDescuenta;

import java.util.HashMap;

public class Descuenta {
    private VariantGroup variantGroup;
    private ComidaProducto comidaProducto;
    private FraccionTamanio fraccionTamanio;
    private Modifier modifier;
    /**
     * IngredienteStock keeps the reverse side of this link in its usadoEn map.
     */
    private IngredienteStock ingredienteStock;
    private FireDescuenta fireDescuenta;
    /**
     * This class only stores these two string-to-string maps and never reads or changes them
     * itself.
     */
    private HashMap<String, String> usadoEnItemPedido;
    private HashMap<String, String> usadoEnItemModifier;

    public Descuenta() {
    }

    /**
     * Assigns every argument as given, with no copying of maps and no null checks, so callers and
     * this object share the same map instances.
     */
    public Descuenta(FireDescuenta fireDescuenta, VariantGroup variantGroup, ComidaProducto comidaProducto, FraccionTamanio fraccionTamanio, Modifier modifier, IngredienteStock ingredienteStock, HashMap<String, String> usadoEnItemPedido, HashMap<String, String> usadoEnItemModifier) {
        this.fireDescuenta = fireDescuenta;
        this.variantGroup = variantGroup;
        this.comidaProducto = comidaProducto;
        this.fraccionTamanio = fraccionTamanio;
        this.modifier = modifier;
        this.ingredienteStock = ingredienteStock;
        this.usadoEnItemPedido = usadoEnItemPedido;
        this.usadoEnItemModifier = usadoEnItemModifier;
    }

    public FireDescuenta getFireDescuenta() {
        return fireDescuenta;
    }

    public void setFireDescuenta(FireDescuenta fireDescuenta) {
        this.fireDescuenta = fireDescuenta;
    }

    public VariantGroup getVariantGroup() {
        return variantGroup;
    }

    public void setVariantGroup(VariantGroup variantGroup) {
        this.variantGroup = variantGroup;
    }

    public ComidaProducto getComidaProducto() {
        return comidaProducto;
    }

    public void setComidaProducto(ComidaProducto comidaProducto) {
        this.comidaProducto = comidaProducto;
    }

    public FraccionTamanio getFraccionTamanio() {
        return fraccionTamanio;
    }

    public void setFraccionTamanio(FraccionTamanio fraccionTamanio) {
        this.fraccionTamanio = fraccionTamanio;
    }

    public Modifier getModifier() {
        return modifier;
    }

    public void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }

    public IngredienteStock getIngredienteStock() {
        return ingredienteStock;
    }

    public void setIngredienteStock(IngredienteStock ingredienteStock) {
        this.ingredienteStock = ingredienteStock;
    }

    public HashMap<String, String> getUsadoEnItemPedido() {
        return usadoEnItemPedido;
    }

    public void setUsadoEnItemPedido(HashMap<String, String> usadoEnItemPedido) {
        this.usadoEnItemPedido = usadoEnItemPedido;
    }

    public HashMap<String, String> getUsadoEnItemModifier() {
        return usadoEnItemModifier;
    }

    public void setUsadoEnItemModifier(HashMap<String, String> usadoEnItemModifier) {
        this.usadoEnItemModifier = usadoEnItemModifier;
    }
}
