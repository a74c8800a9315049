/*
 * A unit of measure that carries the shared id, flags, name and code, plus a map of the stock
 * ingredients that use it. That map is the reverse side of IngredienteStock.medida.
 */
package com.quadera.quadera.modelo.carta;

import java.util.HashMap;

public class Medida extends ObjetoABM{
    private HashMap<String, IngredienteStock> usadoEnIngredientessStock;

    public Medida() {
    }

    public Medida(String id, boolean deleted, boolean available, String name, String code, HashMap<String, IngredienteStock> usadoEnIngredientessStock) {
        super(id, deleted, available, name, code);
        // Stores the map as given, without copying, so it may be null.
        this.usadoEnIngredientessStock = usadoEnIngredientessStock;
    }

    public HashMap<String, IngredienteStock> getUsadoEnIngredientessStock() {
        return usadoEnIngredientessStock;
    }

    public void setUsadoEnIngredientessStock(HashMap<String, IngredienteStock> usadoEnIngredientessStock) {
        this.usadoEnIngredientessStock = usadoEnIngredientessStock;
    }
}
