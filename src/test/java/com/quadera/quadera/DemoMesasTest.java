/*
 * Covers the demo's table screens: the grid opened from the panel's table button, the grid of
 * attended tables, and the notification list with its badge. grilla opens the grid. envia adds a
 * dish, picks a free table and sends, then returns the order that Tablas finds for that table.
 * celda flattens a cell into its number, waiter label and state drawable name, so a whole cell
 * compares as one string. Tests read state from views, from Tablas statics and from SQLite
 * queries, and move the clock after taps so that posted UI work has run.
 */
package com.quadera.quadera;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo's tables: the grid of tables by state, the attended tables and the notifications that open an order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DemoMesasTest {

    /**
     * This runs after each test, passed or failed.
     */
    @After
    public void apaga() {
        Anfitrion.apagar();
    }

    /** Opens the tables grid from the order panel's table button. */
    static GridView grilla(Anfitrion anfitrion) {
        // Each call taps the table button again, so the grid can be reopened fresh after a send.
        anfitrion.main.findViewById(R.id.mesa).performClick();
        anfitrion.adelantar(100);
        return (GridView) anfitrion.vista(R.id.grid_mesas, null);
    }

    /** The grid cell of a table: its number, waiter label and the drawable of its state. */
    static String celda(GridView grilla, int numero) {
        for (int i = 0; i < grilla.getChildCount(); i++) {
            View celda = grilla.getChildAt(i);
            if (((TextView) celda.findViewById(R.id.num_mesa)).getText().toString().equals("" + numero)) {
                // getCreatedFromResId recovers the drawable resource the state image was made
                // from; its entry name ends the string.
                int fondo = shadowOf(((ImageView) celda.findViewById(R.id.estado_mesa)).getDrawable()).getCreatedFromResId();
                return numero + " " + ((TextView) celda.findViewById(R.id.textViewMozo)).getText() + " " + grilla.getResources().getResourceEntryName(fondo);
            }
        }
        return null;
    }

    /** A dish, a free table from the grid and the send button: a new order on that table. */
    static OrdenAux envia(Anfitrion anfitrion, String plato, int mesa) {
        anfitrion.vista(R.id.textViewComidaFracciones, plato).performClick();
        GridView grilla = grilla(anfitrion);
        // Cell i is taken to show table i + 1, as in the demo grid of 8 tables, so the cell at
        // mesa - 1 is tapped.
        grilla.performItemClick(grilla.getChildAt(mesa - 1), mesa - 1, mesa - 1);
        anfitrion.adelantar(100);
        anfitrion.main.findViewById(R.id.fabpedido).performClick();
        anfitrion.adelantar(100);
        return Tablas.busca_orden_por_mesa(mesa);
    }

    static String texto(Anfitrion anfitrion, int id) {
        return ((TextView) anfitrion.main.findViewById(id)).getText().toString();
    }

    @Test
    public void laGrillaDelDemoMuestraLasMesasLibresYAsignaUnaAlPedido() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        anfitrion.vista(R.id.textViewComidaFracciones, "Flan").performClick();
        GridView grilla = grilla(anfitrion);
        assertEquals(8, grilla.getChildCount());
        // The waiter label is empty for a free table, which leaves a double space.
        assertEquals("5  oval11", celda(grilla, 5));
        grilla.performItemClick(grilla.getChildAt(4), 4, 4);
        anfitrion.adelantar(100);
        assertEquals(5, anfitrion.main.getFragmentPedido().getMesaAsignada());
        assertEquals("Mesa 5", texto(anfitrion, R.id.mesa));
        // Picking a table closes the grid.
        assertNull(anfitrion.vista(R.id.grid_mesas, null));

        anfitrion.main.findViewById(R.id.fabpedido).performClick();
        anfitrion.adelantar(100);
        assertEquals("5", Anfitrion.consulta("select idmesa from ORDENAUX"));
        // After the send, table 5 shows a label and a different drawable, while table 4 still
        // looks like a free table.
        assertEquals("5 Sin conexión oval4", celda(grilla(anfitrion), 5));
        assertEquals("4  oval11", celda(grilla(anfitrion), 4));
    }

    @Test
    public void lasMesasAtendidasMuestranLosPedidosAbiertosYCarganUnoEnElPanel() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        // The counter stays hidden until an order exists.
        assertEquals(View.INVISIBLE, anfitrion.main.findViewById(R.id.total_mesas).getVisibility());
        envia(anfitrion, "Flan", 3);
        envia(anfitrion, "Milanesa con papas", 6);
        assertEquals("Atendidas 2", texto(anfitrion, R.id.total_mesas));
        // A send clears the panel's table.
        assertEquals("Elegir mesa", texto(anfitrion, R.id.mesa));

        anfitrion.main.findViewById(R.id.total_mesas).performClick();
        anfitrion.adelantar(100);
        GridView atendidas = (GridView) anfitrion.vista(R.id.grid_mesas_atendidas, null);
        assertEquals(2, atendidas.getChildCount());
        // The totals are Flan at 3500 and Milanesa at 8500.
        assertTrue(anfitrion.textos().containsAll(Arrays.asList("3", "$ 3,500", "6", "$ 8,500")));
        // Grid positions follow the order list in Tablas, so the index of table 6 is looked up
        // instead of assumed.
        int posicion = Tablas.getOrdenesAux().indexOf(Tablas.busca_orden_por_mesa(6));
        atendidas.performItemClick(atendidas.getChildAt(posicion), posicion, posicion);
        anfitrion.adelantar(100);
        assertNull(anfitrion.vista(R.id.grid_mesas_atendidas, null));
        assertEquals("Mesa 6", texto(anfitrion, R.id.mesa));
        assertEquals("$ 8,500", texto(anfitrion, R.id.total));
        // Loading the order brings its one sent item into the panel.
        assertEquals(1, anfitrion.main.getFragmentPedido().getCantidad_items_enviados());
        assertNotNull(anfitrion.vista(R.id.textView_descripcion_row_pedido, "Milanesa con papas"));
    }

    @Test
    public void lasNotificacionesCuentanLasNoVistasYAbrenElPedidoVinculado() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        anfitrion.adelantar(2500);
        OrdenAux orden = envia(anfitrion, "Flan", 2);
        // Twelve seconds of clock let the demo post the order's state notification; the count of 2
        // also includes the welcome.
        anfitrion.adelantar(12000);
        assertEquals("2", texto(anfitrion, R.id.notificacionesActionBar));
        assertEquals("2", Anfitrion.consulta("select count(*) from NOTIFICACION where visto = 0"));

        anfitrion.main.findViewById(R.id.notificacionesActionBar).performClick();
        anfitrion.adelantar(100);
        ListView lista = (ListView) anfitrion.vista(R.id.listViewNotificaciones, null);
        assertEquals(2, lista.getChildCount());
        // Rows are newest first: the order's state, then the welcome.
        assertEquals(Arrays.asList(anfitrion.app.getString(R.string.estado_preparando) + " Mesa 2", anfitrion.app.getString(R.string.bienvenido)),
                Arrays.asList(((TextView) lista.getChildAt(0).findViewById(R.id.textViewTituloNotif)).getText().toString(), ((TextView) lista.getChildAt(1).findViewById(R.id.textViewTituloNotif)).getText().toString()));
        // Drawn rows are seen: the badge goes and the database keeps it.
        assertEquals(View.GONE, anfitrion.main.findViewById(R.id.notificacionesActionBar).getVisibility());
        assertEquals("0", Anfitrion.consulta("select count(*) from NOTIFICACION where visto = 0"));

        // Tapping the order's notification closes the list and loads that same OrdenAux object
        // into the panel.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        anfitrion.adelantar(100);
        assertNull(anfitrion.vista(R.id.listViewNotificaciones, null));
        assertSame(orden, anfitrion.main.getFragmentPedido().getPedido());
        assertEquals("Mesa 2", texto(anfitrion, R.id.mesa));
    }

    @Test
    public void laGrillaPintaCadaMesaSegunElEstadoDeSuPedidoYLaOcupadaPorOtroMozo() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        OrdenAux orden = envia(anfitrion, "Flan", 1);
        // Marks table 8 as occupied by another waiter, so its cell shows no waiter of ours.
        Tablas.nuevoOcupaMesas(new ArrayList<>(Arrays.asList("8", "20111222")));
        GridView grilla = grilla(anfitrion);
        assertEquals("8 Sin Asignar oval2", celda(grilla, 8));
        List<String> celdas = new ArrayList<>();
        // Each Estado is set in turn; notifyDataSetChanged and the clock redraw the grid so that
        // cell 1 shows that state.
        for (Constants.Estado estado : Constants.Estado.values()) {
            orden.setEstado(estado);
            DialogGridMesas.getMesasAdapter().notifyDataSetChanged();
            anfitrion.adelantar(50);
            celdas.add(celda(grilla, 1));
        }
        // values() has five states here, and the first and the last give the same drawable.
        assertEquals(Arrays.asList("1 Sin conexión oval6", "1 Sin conexión oval4", "1 Sin conexión oval5", "1 Sin conexión oval3", "1 Sin conexión oval6"), celdas);
        // Table 1, which has an order, gets white number text; the free table 2 gets black.
        assertEquals(Color.WHITE, ((TextView) grilla.getChildAt(0).findViewById(R.id.num_mesa)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) grilla.getChildAt(1).findViewById(R.id.num_mesa)).getCurrentTextColor());
    }

    @Test
    public void cadaNotificacionHaceLoSuyoYLaCuentaSoloSumaLasNoVistas() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        anfitrion.adelantar(2500);
        anfitrion.main.notificar(R.mipmap.iconoapp, "Calificanos", "", -5);
        anfitrion.main.notificar(R.drawable.notif_cobrado, "Pedido cobrado", "", 99);
        // The badge counts 3: the welcome plus the two just posted.
        assertEquals("3", texto(anfitrion, R.id.notificacionesActionBar));

        anfitrion.main.findViewById(R.id.imageViewNotificaciones).performClick();
        anfitrion.adelantar(100);
        ListView lista = (ListView) anfitrion.vista(R.id.listViewNotificaciones, null);
        // Opening the list from the bell marks every notification as seen.
        assertEquals(0, Tablas.getNotificacionesSinVer());
        // The order is gone: the list stays and the panel keeps its order (the toast "pedido no existe"
        // does not show under Robolectric at SDK 35, where Toast.getView() is null).
        OrdenAux actual = anfitrion.main.getFragmentPedido().getPedido();
        // Row 0 is the newest one, linked to 99, which matches no order.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        assertSame(actual, anfitrion.main.getFragmentPedido().getPedido());
        // The welcome (-6) does nothing; the promotion (-5) asks the store to rate the app.
        lista.performItemClick(lista.getChildAt(2), 2, 2);
        assertNull(shadowOf(anfitrion.main).getNextStartedActivity());
        lista.performItemClick(lista.getChildAt(1), 1, 1);
        assertEquals("market://details?id=com.quadera.quadera", shadowOf(anfitrion.main).getNextStartedActivity().getDataString());
        assertNotNull(anfitrion.vista(R.id.listViewNotificaciones, null));

        // A new one counts again while the list is open; drawing it marks it seen.
        anfitrion.main.notificar(R.mipmap.iconoapp, "Nueva", "", -6);
        assertEquals(1, Tablas.getNotificacionesSinVer());
        anfitrion.adelantar(100);
        assertEquals(0, Tablas.getNotificacionesSinVer());
        assertEquals("0", Anfitrion.consulta("select count(*) from NOTIFICACION where visto = 0"));
    }
}
