package com.quadera.quadera;

import com.quadera.quadera.POJOs.modulos.Converters;
import com.quadera.quadera.POJOs.modulos.FxsPOJO;
import com.quadera.quadera.POJOs.modulos.Modulo;
import com.quadera.quadera.POJOs.modulos.ModuloPOJO;
import com.quadera.quadera.ui.AdapterModulosFxs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The tutorials drawer: functions of a module read back from the Room column (Gson), listed in
 * their order under the module, found again after the catalogue is re-read.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialModulosTest {

    /**
     * Keys are not in orden order (2, 1, 0), and "vacia" has no slides, so only two functions are
     * listed, Ingresar first.
     */
    private static final String FXS = "{\"cobrar\":{\"nom\":\"Cobrar\",\"orden\":2,\"slides\":[{\"descr\":\"Pedir la cuenta\"}]},"
            + "\"ingresar\":{\"nom\":\"Ingresar\",\"orden\":1,\"slides\":[{\"descr\":\"Elegir el mozo\",\"foto\":\"ingresar1\"}]},"
            + "\"vacia\":{\"nom\":\"Sin slides\",\"orden\":0}}";

    private static Modulo leeModulo(String fxsJson) {
        HashMap<String, FxsPOJO> fxs = Converters.fromString(fxsJson);
        for (FxsPOJO fx : fxs.values()) fx.setIdModulo("popappmozo");
        return new Modulo(new ModuloPOJO("popappmozo", fxs, "", "", "", null, "Mozo"));
    }

    @Test
    public void elModuloAbiertoListaSusFuncionesEnOrdenYLasEncuentraTrasReleerElCatalogo() {
        Modulo modulo = leeModulo(FXS);
        ArrayList<Modulo> modulos = new ArrayList<>();
        modulos.add(modulo);
        Modulo.setModulos(modulos);
        AdapterModulosFxs adapter = new AdapterModulosFxs(modulos, null);
        // Collapsed, only the module row is listed.
        assertEquals(1, adapter.getItemCount());

        adapter.collapseOrExpand(modulo, true);
        // Sorted by orden; a function without slides is not listed.
        assertEquals(3, adapter.getItemCount());
        assertEquals("Ingresar", ((FxsPOJO) adapter.getItemByPosition(1)).getNom());
        assertEquals("Cobrar", ((FxsPOJO) adapter.getItemByPosition(2)).getNom());
        // The "next" button asks for the row after the last one.
        assertNull(adapter.getItemByPosition(3));

        // The catalogue is stored as JSON and read back as new objects; the selection still
        // finds its row.
        Modulo releido = leeModulo(Converters.fromHashMap(modulo.getModuloPOJO().getFxs()));
        FxsPOJO cobrar = releido.getModuloPOJO().getFxs().get("cobrar");
        // releido's cobrar is a new object, not the one the adapter lists, so the lookup must not
        // depend on identity.
        assertEquals(2, adapter.getPos(cobrar));
        assertEquals("ingresar1", releido.getModuloPOJO().getFxs().get("ingresar").getSlides().get(0).getFoto());

        // Called again for the open module, it collapses it.
        adapter.collapseOrExpand(modulo, true);
        assertEquals(1, adapter.getItemCount());
        // -1 once the function is no longer listed.
        assertEquals(-1, adapter.getPos(cobrar));
    }
}
