/*
 * Describes a variant group: the shared fields from FireObjetoABM, plus visibility and size flags,
 * two link maps and two behavior flags. formadoPor is a String-keyed map of Boolean, while parteDe
 * has the same two-level FireMinMax shape as FireComidaProducto.variantsG.
 */
package com.quadera.quadera.modelo.carta.POJO;

import java.util.HashMap;

public class FireVariantGroup extends FireObjetoABM {
    private boolean visible;
    /**
     * Because the getter is isSize() and the setter is setSize(boolean), bean-style tools that
     * follow JavaBeans naming see this property as size, not isSize.
     */
    private boolean isSize;
    private HashMap<String, Boolean> formadoPor;
    /**
     * parteDe.get(a).get(b) gives the FireMinMax stored for that key pair. The outer get returns
     * null when a is absent, and the inner one returns null when b is absent.
     */
    private HashMap<String, HashMap<String, FireMinMax>> parteDe;
    private boolean formaUnTodo;
    private boolean permiteModifiersVariables;




    public FireVariantGroup() {
    }

    /**
     * Here id comes ninth, after parteDe, yet it is passed first to the superclass. With several
     * adjacent booleans, swapping visible and isSize, or formaUnTodo and
     * permiteModifiersVariables, still compiles.
     */
    public FireVariantGroup(boolean activo, HashMap<String, Boolean> permisos, String nombre, String descripcion, boolean visible, boolean isSize, HashMap<String, Boolean> formadoPor, HashMap<String, HashMap<String, FireMinMax>> parteDe, int id, boolean formaUnTodo, boolean permiteModifiersVariables) {
        super(id, activo, permisos, nombre, descripcion);
        this.visible = visible;
        this.isSize = isSize;
        this.formadoPor = formadoPor;
        this.parteDe = parteDe;
        this.formaUnTodo = formaUnTodo;
        this.permiteModifiersVariables = permiteModifiersVariables;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSize() {
        return isSize;
    }

    public void setSize(boolean size) {
        isSize = size;
    }

    public HashMap<String, Boolean> getFormadoPor() {
        return formadoPor;
    }

    public void setFormadoPor(HashMap<String, Boolean> formadoPor) {
        this.formadoPor = formadoPor;
    }

    public HashMap<String, HashMap<String, FireMinMax>> getParteDe() {
        return parteDe;
    }

    public void setParteDe(HashMap<String, HashMap<String, FireMinMax>> parteDe) {
        this.parteDe = parteDe;
    }

    public boolean isFormaUnTodo() {
        return formaUnTodo;
    }

    public void setFormaUnTodo(boolean formaUnTodo) {
        this.formaUnTodo = formaUnTodo;
    }

    public boolean isPermiteModifiersVariables() {
        return permiteModifiersVariables;
    }

    public void setPermiteModifiersVariables(boolean permiteModifiersVariables) {
        this.permiteModifiersVariables = permiteModifiersVariables;
    }

}
