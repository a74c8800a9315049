/*
 * Checks the demo's menu screen end to end: the category tabs in the pager, the taps and long
 * presses that add dishes or sizes to the order panel, and the search dialog's filter. It also
 * checks that the order survives a rotation, and the last test calls the model classes with no
 * activity at all. The helpers turn screen state into plain strings: pagina lists the dishes of
 * the pager page in view, and lineas turns an order into "quantity name" lines, so assertions
 * compare whole lists. Each test enters the demo afresh, and apagar runs after it.
 */
package com.quadera.quadera;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The demo's menu: category tabs, adding dishes and sizes, the detail, search; the order kept when the tablet turns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DemoCartaTest {

    /**
     * This runs after each test, passed or failed.
     */
    @After
    public void apagar() {
        Anfitrion.apagar();
    }

    /** The dishes the pager's current page lists. */
    static List<String> pagina(Anfitrion anfitrion) {
        // A second of clock lets a tab change scroll the pager and fill its lists before they are
        // read.
        anfitrion.adelantar(1000);
        ViewPager pager = (ViewPager) anfitrion.main.findViewById(R.id.viewpager);
        List<String> platos = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View pagina = pager.getChildAt(i);
            // The pager keeps neighbour pages as children too. Only the child whose left edge
            // equals currentItem times width is the page on screen, so with width W, item 2 sits
            // at 2W.
            if (pagina.getLeft() != pager.getCurrentItem() * pager.getWidth()) continue;
            ListView lista = (ListView) pagina.findViewById(R.id.list_comidas_tabs);
            // The adapter is read instead of the child rows, so dishes scrolled out of view still
            // count.
            for (int j = 0; j < lista.getAdapter().getCount(); j++) platos.add(((Comida) lista.getAdapter().getItem(j)).getNombrecomida());
        }
        return platos;
    }

    /** Clears the field and types the text key by key. */
    static void escribe(EditText campo, String texto) {
        campo.setText("");
        // Appending one character at a time fires the text watcher once per key, as real typing
        // would; a single setText fires it once.
        for (char letra : texto.toCharArray()) campo.append(String.valueOf(letra));
    }

    static List<String> lineas(OrdenAux pedido) {
        List<String> lineas = new ArrayList<>();
        // When the dish has sizes, the name carries the size in brackets: "2 Empanada de carne
        // [Unidad]", but "1 Flan".
        for (OrdenItemAux item : pedido.getPedido()) lineas.add(item.getCantidad() + " " + item.getFraccion().getNombreComidaComp());
        return lineas;
    }

    @Test
    public void laCartaTieneUnaPestanaPorRubroConFavoritosPrimeroYLaEstrellaVuelveAFavoritos() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        ViewGroup pestanas = (ViewGroup) ((ViewGroup) anfitrion.main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < pestanas.getChildCount(); i++) titulos.add(((TextView) pestanas.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("Favoritos", "Comensales", "Platos", "Postres", "Bebidas"), titulos);
        // Favoritos: the dishes that sold, most sold first.
        assertEquals(Arrays.asList("Empanada de carne", "Pizza muzzarella", "Milanesa con papas", "Gaseosa", "Flan", "Agua mineral"), pagina(anfitrion));

        // By the titles above, child 3 is Postres and child 2 is Platos.
        pestanas.getChildAt(3).performClick();
        assertEquals(Arrays.asList("Flan", "Helado"), pagina(anfitrion));
        pestanas.getChildAt(2).performClick();
        assertEquals(Arrays.asList("Empanada de carne", "Pizza muzzarella", "Milanesa con papas", "Ravioles"), pagina(anfitrion));
        // The star takes the pager back to page 0, Favoritos.
        anfitrion.main.findViewById(R.id.favoritos).performClick();
        assertEquals(0, ((ViewPager) anfitrion.main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Empanada de carne", pagina(anfitrion).get(0));
    }

    @Test
    public void unToqueAgregaElPlatoOElTamanoAgrupandoLoIgualYElDetalleAgregaUnTamano() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        OrdenAux pedido = anfitrion.main.getFragmentPedido().getPedido();
        // Buttons are found by their price text. Two taps on the $ 900 size merge into one line of
        // 2, while the $ 9600 size gets a line of its own.
        anfitrion.vista(R.id.button_fraccion1, "$ 900").performClick();
        anfitrion.vista(R.id.button_fraccion1, "$ 900").performClick();
        anfitrion.vista(R.id.button_fraccion0, "$ 9600").performClick();
        anfitrion.vista(R.id.textViewComidaFracciones, "Flan").performClick();
        assertEquals(Arrays.asList("2 Empanada de carne [Unidad]", "1 Empanada de carne [Docena]", "1 Flan"), lineas(pedido));
        anfitrion.adelantar(100);
        assertTrue(anfitrion.textos().contains("Empanada de carne [Unidad]"));
        // Traced total: 2 × 900 + 9600 + 3500 (Flan) = 14900, formatted through the activity's df.
        assertEquals("$ " + anfitrion.main.df.format(2 * 900 + 9600 + 3500), ((TextView) anfitrion.main.findViewById(R.id.total)).getText().toString());

        // Long press: the detail, with one button per size.
        assertTrue(anfitrion.vista(R.id.textViewComidaFracciones, "Pizza muzzarella").performLongClick());
        anfitrion.adelantar(300);
        assertTrue(anfitrion.textos().containsAll(Arrays.asList("Salsa de tomate y muzzarella", "Chica", "Grande", "$ 7000", "$ 11000")));
        // Picking the $ 7000 size in the detail adds the Chica pizza; tapping the viewDescripcion
        // backdrop then closes the detail.
        anfitrion.vista(R.id.buttonDescripcion1, "$ 7000").performClick();
        anfitrion.vista(R.id.viewDescripcion, null).performClick();
        anfitrion.adelantar(300);
        assertFalse(anfitrion.textos().contains("Salsa de tomate y muzzarella"));
        // It becomes the fourth line, after the three added earlier.
        assertEquals("1 Pizza muzzarella [Chica]", lineas(pedido).get(3));

        // Grouping off (drawer): the same size goes on a line of its own.
        ((android.support.design.widget.NavigationView) anfitrion.main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_agrupar_items, 0);
        anfitrion.adelantar(300);
        // Clicking the switch turns grouping off; OK is found by the app's own ok string.
        DemoPedidoTest.deClase(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SwitchCompat.class).performClick();
        anfitrion.vista(0, anfitrion.app.getString(R.string.ok)).performClick();
        anfitrion.adelantar(300);
        anfitrion.vista(R.id.textViewComidaFracciones, "Flan").performClick();
        // Flan now comes in as a fifth line instead of raising the third line to 2.
        assertEquals(Arrays.asList("2 Empanada de carne [Unidad]", "1 Empanada de carne [Docena]", "1 Flan", "1 Pizza muzzarella [Chica]", "1 Flan"), lineas(pedido));
    }

    @Test
    public void laBusquedaIgnoraAcentosYMayusculasUnToqueAgregaYUnToqueLargoMuestraElDetalle() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        anfitrion.main.findViewById(R.id.button_search).performClick();
        anfitrion.adelantar(300);
        EditText busqueda = (EditText) anfitrion.vista(R.id.autocomplete_search, null);
        // Case and accents differ from the data. The rubro word Bebidas together with gás leaves
        // only Gaseosa, so the list has one row.
        escribe(busqueda, "BEBÍDAS gás");
        anfitrion.adelantar(300);
        ListView lista = (ListView) anfitrion.vista(R.id.listafiltrada, null);
        assertEquals(1, lista.getAdapter().getCount());
        anfitrion.vista(R.id.textViewComidaFracciones, "Gaseosa").performClick();
        assertEquals("1 Gaseosa [Grande]", lineas(anfitrion.main.getFragmentPedido().getPedido()).get(0));

        // Pasted at once, then one letter less: the shorter text searches the whole menu again.
        busqueda.setText("");
        busqueda.setText("flanx");
        assertEquals(0, lista.getAdapter().getCount());
        // Deleting the x leaves "flan". The count going from 0 to 1 shows that the filter runs
        // over the whole menu again and not over the empty result.
        busqueda.getText().delete(4, 5);
        assertEquals(1, lista.getAdapter().getCount());
        // The screen turns off and on again: typing still filters.
        anfitrion.pausaYReanuda();

        escribe(busqueda, "mílanesa PAPAS");
        anfitrion.adelantar(300);
        // Milanesa con papas comes first even though the typed accent and case differ from the
        // data.
        assertEquals("Milanesa con papas", ((Comida) lista.getAdapter().getItem(0)).getNombrecomida());
        anfitrion.vista(R.id.textViewComidaFracciones, "Milanesa con papas").performLongClick();
        anfitrion.adelantar(300);
        assertTrue(anfitrion.textos().contains("Milanesa de ternera con papas fritas"));
    }

    @Test
    public void alGirarLaTabletaSeConservanElPedidoSuMesaYLoEnviado() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        anfitrion.vista(R.id.textViewComidaFracciones, "Flan").performClick();
        // The first pick gives the Flan a table, so the send creates the order for table 6.
        DemoPedidoTest.eligeMesa(anfitrion, 6);
        anfitrion.main.findViewById(R.id.fabpedido).performClick();
        anfitrion.adelantar(100);
        // A send leaves the panel with no table (DemoMesasTest reads "Elegir mesa" after one), so
        // table 6 is picked again to add to its order.
        DemoPedidoTest.eligeMesa(anfitrion, 6);
        anfitrion.vista(R.id.textViewComidaFracciones, "Agua mineral").performClick();
        MainActivity antes = anfitrion.main;

        // The activity is rebuilt in portrait, so the new instance has to restore the panel's
        // order, table and sent count.
        anfitrion.girarPantalla("+port");
        assertNotSame(antes, anfitrion.main);
        assertFalse(anfitrion.main.isOrientacionLandscape());
        PedidoFragment fragmento = anfitrion.main.getFragmentPedido();
        assertEquals(6, fragmento.getPedido().getMesa());
        assertEquals(Arrays.asList("1 Flan", "1 Agua mineral"), lineas(fragmento.getPedido()));
        // Only Flan was sent; Agua mineral is still pending.
        assertEquals(1, fragmento.getCantidad_items_enviados());
        // Portrait: the send button opens the order panel, which shows both lines.
        anfitrion.main.findViewById(R.id.fabpedido).performClick();
        anfitrion.adelantar(500);
        // In portrait the panel shows both lines and their total: Flan 3500 plus Agua mineral 1800
        // = 5300.
        assertTrue(anfitrion.textos().containsAll(Arrays.asList("Mesa 6", "Flan", "Agua mineral", "$ " + anfitrion.main.df.format(3500 + 1800))));
    }

    @Test
    public void reglasAgrupadoSoloDeLoListoEIgualTotalesEstadoYBusquedaPorRubroYPlatoSinAcentos() {
        // These objects are built by hand, with no activity, so the model rules are checked in
        // isolation.
        Comida cafe = new Comida(1, 1, 1, "-", "-", "Café con leche", "", "", 0, new Rubro(1, "Cafetería", "", 1, 0, 0), false, false, true);
        Fraccion taza = new Fraccion(1, 11, cafe, "Taza", 1500, false, true, 0);
        Fraccion jarrito = new Fraccion(2, 12, cafe, "Jarrito", 1200, false, true, 0);
        // Items 1 and 5 are ready Taza lines with the same note, so they merge into 3. Item 2 is
        // not ready, item 3 has another note, and item 4 is the other size.
        ArrayList<OrdenItemAux> items = new ArrayList<>(Arrays.asList(
                new OrdenItemAux(1, 0, taza, 2, Constants.Estado.Listo, -2, "0", 1500),
                new OrdenItemAux(2, 0, taza, 1, Constants.Estado.PorPreparar, -2, "0", 1500),
                new OrdenItemAux(3, 0, taza, 1, Constants.Estado.Listo, -2, "SIN AZUCAR", 1500),
                new OrdenItemAux(4, 0, jarrito, 1, Constants.Estado.Listo, -2, "0", 1200),
                new OrdenItemAux(5, 0, taza, 1, Constants.Estado.Listo, -2, "0", 1500)));
        OrdenAux orden = new OrdenAux(-2, 1, null, Constants.Estado.Atencion, false, items, "0", 0, null, 0, 0);
        // The total is 2×1500 + 1500 + 1500 + 1500 + 1200 = 7500 + 1200, counting each quantity
        // times its price.
        assertEquals(5 * 1500 + 1200, orden.getTotal(), 0.001);
        orden.actualizaEstado();
        // A single PorPreparar line sets the whole order's state, even though the other lines are
        // Listo.
        assertEquals(Constants.Estado.PorPreparar, orden.getEstado());

        // Only lines already ready, with the same size, note and starter mark, are summed.
        Tablas.agrupa_items(items);
        assertEquals(Arrays.asList("3 Café con leche [Taza]", "1 Café con leche [Taza]", "1 Café con leche [Taza]", "1 Café con leche [Jarrito]"), lineas(orden));
        // Grouping moves quantities but leaves the total unchanged.
        assertEquals(5 * 1500 + 1200, orden.getTotal(), 0.001);
        items.clear();
        orden.actualizaEstado();
        // An order with no items reports Cerrado.
        assertEquals(Constants.Estado.Cerrado, orden.getEstado());

        // The search text is rubro and dish, without accents; each word must appear, as often as typed.
        assertTrue(cafe.filtrarComida(Tablas.getFiltros("cafeteria  leche")));
        // "cafe" occurs twice in the rubro plus the dish name, but "leche" only once, hence true
        // and then false.
        assertTrue(cafe.filtrarComida(Tablas.getFiltros("cafe cafe")));
        assertFalse(cafe.filtrarComida(Tablas.getFiltros("leche leche")));
        // Postres is not this dish's rubro, so the match fails even though café matches.
        assertFalse(cafe.filtrarComida(Tablas.getFiltros("postres cafe")));
    }
}
