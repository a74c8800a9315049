/*
 * Describes one sellable item: the shared fields from FireObjetoABM, plus a price, two flags, a
 * numeric type, a sales count and three String-keyed maps that link it to other entries. Every
 * value is only held. Nothing here computes or checks price, contVtas or any map contents.
 */
package com.quadera.quadera.modelo.carta.POJO;

import java.util.HashMap;

public class FireComidaProducto extends FireObjetoABM {

    private double price;
    private boolean precioFijo;
    private int tipo;
    /**
     * Two levels of keys lead to one FireMinMax, the same shape as FireVariantGroup.parteDe. For
     * example, variantsG.get(a).get(b) yields the bounds stored for the key pair a and b. The
     * outer get returns null when a is absent.
     */
    private HashMap<String, HashMap<String, FireMinMax>> variantsG;
    /**
     * Boolean-valued maps like this act as sets of String keys. A key mapped to false still passes
     * containsKey, so reading membership depends on how the writer stored it.
     */
    private HashMap<String, Boolean> parteDe;
    private HashMap<String, Boolean> descuenta;
    private int contVtas;
    private boolean favorito;

    /**
     * With this constructor, price starts at 0.0, tipo and contVtas at 0, both flags at false, and
     * all three maps stay null until set.
     */
    public FireComidaProducto() {
    }

    /**
     * id is the fifth argument here but the first one handed to the superclass constructor. The
     * maps passed in are stored as references.
     */
    public FireComidaProducto(boolean activo, HashMap<String, Boolean> permisos, String nombre, String descripcion, int id, double price, boolean precioFijo, int tipo, HashMap<String, HashMap<String, FireMinMax>> variantsG, HashMap<String, Boolean> parteDe, HashMap<String, Boolean> descuenta, int contVtas, boolean favorito) {
        super(id, activo, permisos, nombre, descripcion);
        this.price = price;
        this.precioFijo = precioFijo;
        this.tipo = tipo;
        this.variantsG = variantsG;
        this.parteDe = parteDe;
        this.descuenta = descuenta;
        this.contVtas = contVtas;
        this.favorito = favorito;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isPrecioFijo() {
        return precioFijo;
    }

    public void setPrecioFijo(boolean precioFijo) {
        this.precioFijo = precioFijo;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public HashMap<String, HashMap<String, FireMinMax>> getVariantsG() {
        return variantsG;
    }

    public void setVariantsG(HashMap<String, HashMap<String, FireMinMax>> variantsG) {
        this.variantsG = variantsG;
    }

    public HashMap<String, Boolean> getParteDe() {
        return parteDe;
    }

    public void setParteDe(HashMap<String, Boolean> parteDe) {
        this.parteDe = parteDe;
    }

    public HashMap<String, Boolean> getDescuenta() {
        return descuenta;
    }

    public void setDescuenta(HashMap<String, Boolean> descuenta) {
        this.descuenta = descuenta;
    }

    public int getContVtas() {
        return contVtas;
    }

    public void setContVtas(int contVtas) {
        this.contVtas = contVtas;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }
}
