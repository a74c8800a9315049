/*
 * Holds a menu's persisted data together with its category list, and looks up a category whose
 * persisted idPAR matches a Rubro's code.
 */
package com.quadera.quadera.modelo.carta;

import com.quadera.quadera.Rubro;
import com.quadera.quadera.modelo.carta.POJO.FireCarta;

import java.util.ArrayList;

public class Carta {
    private FireCarta fireCarta;
    private ArrayList<Category> categories;

    public Carta() {
    }

    public FireCarta getFireCarta() {
        return fireCarta;
    }

    public void setFireCarta(FireCarta fireCarta) {
        this.fireCarta = fireCarta;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    /**
     * Scans the list in order and returns the first match, or null if none matches; the category
     * list must be set first, since the loop reads it directly.
     */
    public Category buscaCategory(Rubro rubro) {
        for (Category c : categories) {
            if (rubro.getCodrubro() == c.getFireCategory().getIdPAR()) {
                return c;
            }
        }
        return null;
    }
}
