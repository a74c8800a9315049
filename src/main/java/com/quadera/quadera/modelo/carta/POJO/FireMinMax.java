/*
 * Holds a pair of int choice bounds, used as the leaf of the nested maps in FireComidaProducto and
 * FireVariantGroup.
 */
package com.quadera.quadera.modelo.carta.POJO;

public class FireMinMax {

    private int minChoo;
    private int maxChoo;

    public FireMinMax() {
    }

    /**
     * Both values are stored as given and nothing compares them, so a pair such as 3 and 1 is
     * accepted.
     */
    public FireMinMax(int minChoo, int maxChoo) {
        this.minChoo = minChoo;
        this.maxChoo = maxChoo;
    }

    public int getMinChoo() {
        return minChoo;
    }

    public void setMinChoo(int minChoo) {
        this.minChoo = minChoo;
    }

    public int getMaxChoo() {
        return maxChoo;
    }

    public void setMaxChoo(int maxChoo) {
        this.maxChoo = maxChoo;
    }
}
