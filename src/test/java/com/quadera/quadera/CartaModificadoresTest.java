/*
 * Tests the limits and the choice bookkeeping of a product's modifier groups through
 * ComidaProducto, VariantGroup and AdapterModifierGroup. producto builds a 1000-cent pizza with
 * group "1", whose minimum and maximum come from the product's variantsG map, and group "2", which
 * holds one extra. Both tests fetch the groups from getVariantGroupsMap by those ids, and the
 * second test drives the adapter as a RecyclerView would: bind, select, rebind, remove.
 */
package com.quadera.quadera;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.quadera.quadera.modelo.carta.ComidaProducto;
import com.quadera.quadera.modelo.carta.Modifier;
import com.quadera.quadera.modelo.carta.POJO.FireComidaProducto;
import com.quadera.quadera.modelo.carta.POJO.FireMinMax;
import com.quadera.quadera.modelo.carta.POJO.FireVariantGroup;
import com.quadera.quadera.modelo.carta.VariantGroup;
import com.quadera.quadera.ui.AdapterModifierGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The product's modifier groups: their limits, the choices kept per group and the total. */
@RunWith(RobolectricTestRunner.class)
public class CartaModificadoresTest {

    /**
     * Only the price and the variantsG map vary; every other constructor argument is fixed.
     */
    static FireComidaProducto fire(double precio, HashMap<String, HashMap<String, FireMinMax>> variantsG) {
        return new FireComidaProducto(true, null, "", "", 0, precio, false, 0, variantsG, null, null, 0, false);
    }

    static VariantGroup grupo(String id, Modifier... modificadores) {
        // Members are keyed by each modifier's getId, so two modifiers with the same id leave only
        // the later one.
        HashMap<String, ComidaProducto> formadoPor = new HashMap<>();
        for (Modifier m : modificadores) formadoPor.put(m.getId(), m);
        FireVariantGroup fire = new FireVariantGroup(true, null, "Grupo " + id, "", true, false, null, null, 0, false, false);
        return new VariantGroup(id, false, true, "Grupo " + id, id, fire, formadoPor, null);
    }

    /** Product 10 (1000 cents) with group 1 (pick 1 to 2, keyed by the group's id) and group 2 (an extra of 300). */
    static ComidaProducto producto(Modifier extra) {
        HashMap<String, HashMap<String, FireMinMax>> variantsG = new HashMap<>();
        // The outer key is the group's id, "1", which is how the first test expects the limits to
        // be found.
        variantsG.put("1", new HashMap<String, FireMinMax>());
        variantsG.get("1").put("nosize", new FireMinMax(1, 2));
        HashMap<String, VariantGroup> grupos = new HashMap<>();
        grupos.put("1", grupo("1"));
        grupos.put("2", grupo("2", extra));
        return new ComidaProducto("10", false, true, "Pizza", "10", fire(1000, variantsG), null, grupos, null, null);
    }

    @Test
    public void losLimitesDeUnGrupoSeBuscanPorElIdDelGrupo() {
        ComidaProducto pizza = producto(new Modifier("5", false, true, "Queso", "5", fire(300, null), null, null, null, null));
        VariantGroup grupo = pizza.getVariantGroupsMap().get("1");
        // FireMinMax(1, 2) gives a maximum of 2 and a minimum of 1. With a minimum of 1, the group
        // must report itself required.
        assertEquals(2, grupo.getMax(pizza, null));
        assertEquals(1, grupo.getMinimum(pizza, null));
        assertTrue(grupo.isRequired(pizza, null));
    }

    @Test
    public void loElegidoSigueAlVolverADibujarLaFilaYSeVaConSuGrupo() {
        Modifier queso = new Modifier("5", false, true, "Queso", "5", fire(300, null), null, null, null, null);
        ComidaProducto pizza = producto(queso);
        AdapterModifierGroup adapter = new AdapterModifierGroup(pizza, RuntimeEnvironment.getApplication());
        // HashMap order is not fixed, so group 2's row is looked up instead of assumed.
        int posicion = adapter.getList().indexOf(pizza.getVariantGroupsMap().get("2"));
        // An array lets the anonymous observer add up the size of every removed range.
        final int[] quitados = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int desde, int cantidad) {
                quitados[0] += cantidad;
            }
        });
        FrameLayout padre = new FrameLayout(RuntimeEnvironment.getApplication());
        // Binds both rows once, as a first display would.
        for (int i = 0; i < 2; i++) adapter.onBindViewHolder(adapter.onCreateViewHolder(padre, 0), i);
        adapter.selectModifier(queso, pizza.getVariantGroupsMap().get("2"));
        // The total is 1000 for the pizza plus 300 for Queso, which is 1300.
        assertEquals(1300, adapter.getTotal(), 0);

        // The row scrolls off and back: its choice stays.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(padre, 0), posicion);
        // A fresh holder bound to the same row must not drop or double the choice, so the total
        // stays 1300.
        assertEquals(1300, adapter.getTotal(), 0);

        // Removing more groups than there are reports only those removed, and their choices leave the total.
        adapter.remove(5);
        // remove(5) asks for five groups with only two present. The observer must see exactly 2
        // removed, and Queso's 300 leaves the total, back to 1000.
        assertEquals(2, quitados[0]);
        assertEquals(1000, adapter.getTotal(), 0);
    }
}
