/*
 * Drives the offline demo through the real screens under Robolectric in a landscape 1280dp by
 * 800dp configuration. It then checks the outcome both in the in-memory Tablas lists and in the
 * database rows that Anfitrion.consulta returns as comma-joined text. Each test enters through
 * Anfitrion, either with entraAlDemo or with new Anfitrion plus iniciar, and the @After hook calls
 * Anfitrion.apagar whatever the result. The static helpers eligeMesa, tocaMesa, eligeCliente,
 * fila, deClase and escribeYAcepta are package-visible so the UI steps they wrap can be shared.
 * Most steps are followed by an adelantar or girar call before the next lookup or assertion.
 */
package com.quadera.quadera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quadera.quadera.tallyutil.SharedPrefGAMR;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The offline demo from the login screen's demo button: its own order flow through the demo kitchen, delivery/express, leaving it; editing the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DemoPedidoTest {

    /**
     * JUnit runs this after every test, failing ones included, so Anfitrion.apagar is reached even
     * when an assertion stops a test midway.
     */
    @After
    public void apagar() {
        Anfitrion.apagar();
    }

    /**
     * Opens the table picker with the R.id.mesa button and calls adelantar(100), then hands over
     * to tocaMesa, which looks up the grid_mesas view the click puts on screen.
     */
    static void eligeMesa(Anfitrion anfitrion, int numero) {
        anfitrion.main.findViewById(R.id.mesa).performClick();
        anfitrion.adelantar(100);
        tocaMesa(anfitrion, numero);
    }

    /** Taps the table in the open grid. */
    static void tocaMesa(Anfitrion anfitrion, int numero) {
        GridView grilla = (GridView) anfitrion.vista(R.id.grid_mesas, null);
        // Grid child i is paired with index i of DialogGridMesas.getMesas(), which holds only
        // while every table's cell is laid out, since getChildAt covers laid-out children; a
        // number no table has clicks nothing, and a repeated number clicks each match. The index
        // is passed as both position and id.
        for (int i = 0; i < DialogGridMesas.getMesas().size(); i++) {
            if (DialogGridMesas.getMesas().get(i).getNummesa() == numero) grilla.performItemClick(grilla.getChildAt(i), i, i);
        }
        anfitrion.adelantar(100);
    }

    @Test
    public void elDemoDaLaBienvenidaYLlevaElPedidoEnviadoDeLaCocinaAlCobro() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        // After entraAlDemo and adelantar(2500), the welcome notification is first in Tablas and
        // the action bar counter reads 1.
        anfitrion.adelantar(2500);
        assertEquals(anfitrion.app.getString(R.string.bienvenido), Tablas.getNotificaciones().get(0).getTitulo());
        assertEquals("1", ((TextView) anfitrion.main.findViewById(R.id.notificacionesActionBar)).getText().toString());

        // Two dishes, a table and the send button.
        anfitrion.vista(R.id.button_fraccion1, "$ 900").performClick();
        anfitrion.vista(R.id.textViewComidaFracciones, "Flan").performClick();
        eligeMesa(anfitrion, 3);
        View enviar = anfitrion.main.findViewById(R.id.fabpedido);
        assertTrue(enviar.isShown());
        enviar.performClick();
        anfitrion.adelantar(100);
        // Sending clears the panel, but the order stays in Tablas under table 3 with both lines,
        // and two demo notifications are queued.
        OrdenAux orden = Tablas.busca_orden_por_mesa(3);
        assertEquals(2, orden.getPedido().size());
        assertEquals(2, Tablas.getNotificacionesDemo().size());
        // consulta joins the selected values with commas, so if PorPreparar has ordinal 1 the two
        // rows read as 1,1.
        assertEquals(Constants.Estado.PorPreparar.ordinal() + "," + Constants.Estado.PorPreparar.ordinal(), Anfitrion.consulta("select estado from ORDENITEMAUX order by iditem"));
        assertEquals(0, anfitrion.main.getFragmentPedido().getPedido().getPedido().size());

        // The demo kitchen: preparing, then ready, about ten seconds apart.
        anfitrion.adelantar(12000);
        // Each adelantar(12000) covers one step of the demo kitchen, checked on the same OrdenAux
        // fetched earlier; the title is estado_preparando, a space, the mesa string, a space and
        // 3.
        assertEquals(Constants.Estado.Preparando, orden.getEstado());
        assertEquals(anfitrion.app.getString(R.string.estado_preparando) + " " + anfitrion.app.getString(R.string.mesa) + " 3", Tablas.getNotificaciones().get(0).getTitulo());
        anfitrion.adelantar(12000);
        assertEquals(Constants.Estado.Listo, orden.getEstado());
        // The Listo state also reaches ORDENAUX, read back as the ordinal's text.
        assertEquals(Constants.Estado.Listo.ordinal() + "", Anfitrion.consulta("select estado from ORDENAUX where idmesa = 3"));

        // The table's order is loaded again and the send button now asks for the bill: the order closes, then it is charged.
        eligeMesa(anfitrion, 3);
        // Both earlier lines are counted as sent once table 3 is loaded again.
        assertEquals(2, anfitrion.main.getFragmentPedido().getCantidad_items_enviados());
        enviar.performClick();
        anfitrion.adelantar(100);
        // Closing keeps the order in Tablas and in ORDENAUX with state Cerrado; the charge only
        // lands after the following adelantar(12000).
        assertEquals(Constants.Estado.Cerrado, orden.getEstado());
        assertEquals(Constants.Estado.Cerrado.ordinal() + "", Anfitrion.consulta("select estado from ORDENAUX where idmesa = 3"));
        anfitrion.adelantar(12000);
        // Once charged, the order is gone from Tablas and from ORDENAUX, where consulta gives an
        // empty string for no rows. The newest title is pedido_cobrado_mesa followed directly by 3
        // with no space, unlike the preparing title.
        assertNull(Tablas.busca_orden_por_mesa(3));
        assertEquals("", Anfitrion.consulta("select idorden from ORDENAUX"));
        assertEquals(anfitrion.app.getString(R.string.pedido_cobrado_mesa) + "3", Tablas.getNotificaciones().get(0).getTitulo());
    }

    /**
     * Clicks the delivery or express button whose view id is boton, checks that the four demo
     * clients are listed, then picks the one named nombre.
     */
    static void eligeCliente(Anfitrion anfitrion, int boton, String nombre) {
        anfitrion.main.findViewById(boton).performClick();
        anfitrion.adelantar(300);
        for (String cliente : new String[]{"Mostrador", "Comercio Demo", "PopApp", "Soporte"}) {
            // Each client name must start some on-screen text followed by a space; passing the
            // name as the assertion message names the missing client on failure.
            assertTrue(cliente, anfitrion.textos().stream().anyMatch(texto -> texto.startsWith(cliente + " ")));
        }
        // The title view holds the name, a space and the number, and the click goes to its parent
        // so the list row itself receives it.
        View fila = anfitrion.vista(R.id.textViewTitle, nombre + " 5490000000000");
        ((View) fila.getParent()).performClick();
        anfitrion.adelantar(300);
    }

    @Test
    public void enUnaTabletYaConfiguradaElDemoAtiendeDeliveryYExpressConSusClientesYSeSaleDeEl() throws Exception {
        // A tablet that was paired with a server (API 21) and has delivery on tries the demo.
        Anfitrion anfitrion = new Anfitrion();
        // The preferences are written before iniciar so the app starts up already with server
        // version 21 and delivery on.
        SharedPrefGAMR.escribeSharedInt("versionServidor", 21, anfitrion.app);
        SharedPrefGAMR.escribeSharedBool("delivery", true, anfitrion.app);
        anfitrion.iniciar();
        anfitrion.servidor("127.0.0.1");
        // The demo is entered from the login screen after servidor has been set, rather than
        // through entraAlDemo.
        anfitrion.ingreso.findViewById(R.id.buttonModoDemo).performClick();
        anfitrion.girar(1000);
        View enviar = anfitrion.main.findViewById(R.id.fabpedido);

        anfitrion.vista(R.id.textViewComidaFracciones, "Flan").performClick();
        eligeCliente(anfitrion, R.id.buttonDelivery, "Comercio Demo");
        enviar.performClick();
        anfitrion.adelantar(300);
        anfitrion.vista(R.id.textViewComidaFracciones, "Agua mineral").performClick();
        eligeCliente(anfitrion, R.id.buttonExpress, "PopApp");
        enviar.performClick();
        anfitrion.adelantar(300);
        // The express order stops on a payment type dialog, answered with TARJETA.
        assertTrue(anfitrion.textos().contains("Elija tipo de cobro"));
        anfitrion.vista(0, "TARJETA").performClick();
        anfitrion.adelantar(300);
        // Both client orders are in ORDENAUX, their client ids read back sorted as 2,3, and the
        // counter on total_mesas shows 2.
        assertEquals("2,3", Anfitrion.consulta("select idcliente from ORDENAUX order by idcliente"));
        assertEquals(2, Tablas.getOrdenesAux().size());
        assertEquals("Atendidas 2", ((TextView) anfitrion.main.findViewById(R.id.total_mesas)).getText().toString());

        // With delivery turned off, the delivery order loaded again with a new dish asks for a
        // table: on a table with an order, only the new dish is added to it.
        anfitrion.vista(R.id.textViewComidaFracciones, "Flan").performClick();
        eligeMesa(anfitrion, 3);
        enviar.performClick();
        anfitrion.adelantar(300);
        // drawerYGira and acepta come from DemoAjustesTest; the labelled option is clicked and
        // acepta confirms the change.
        DemoAjustesTest.drawerYGira(anfitrion, R.id.nav_defecto_delivery);
        anfitrion.vista(0, "Permitir pedidos delivery y express").performClick();
        DemoAjustesTest.acepta(anfitrion);
        // total_mesas opens the grid of served orders, whose cells are taken to follow the order
        // of Tablas.getOrdenesAux().
        anfitrion.main.findViewById(R.id.total_mesas).performClick();
        anfitrion.adelantar(100);
        GridView atendidas = (GridView) anfitrion.vista(R.id.grid_mesas_atendidas, null);
        // Scans for the first order whose client has id 2, skipping orders without a client; with
        // no such order, get throws IndexOutOfBoundsException and the test fails.
        int posicion = 0;
        while (Tablas.getOrdenesAux().get(posicion).getCliente() == null || Tablas.getOrdenesAux().get(posicion).getCliente().getIdCliente() != 2) posicion++;
        atendidas.performItemClick(atendidas.getChildAt(posicion), posicion, posicion);
        anfitrion.adelantar(100);
        anfitrion.vista(R.id.textViewComidaFracciones, "Agua mineral").performClick();
        // The reloaded delivery order with its new dish asks for a table, answered by tocaMesa
        // with table 3.
        enviar.performClick();
        anfitrion.adelantar(100);
        tocaMesa(anfitrion, 3);
        anfitrion.adelantar(200);
        // Table 3 holds its earlier Flan plus the single new Agua mineral, as lines in the form
        // quantity, space, name.
        assertEquals(Arrays.asList("1 Flan", "1 Agua mineral"), DemoCartaTest.lineas(Tablas.busca_orden_por_mesa(3)));

        // The demo's help offers to leave it: "Salir" wipes the demo data and closes the app.
        anfitrion.vista(R.id.snackbar_action, null).performClick();
        anfitrion.adelantar(300);
        assertTrue(anfitrion.textos().contains(anfitrion.app.getString(R.string.mensaje_salir_modo_demo)));
        anfitrion.vista(0, anfitrion.app.getString(R.string.salir)).performClick();
        anfitrion.adelantar(300);
        // After Salir the orders are gone, the TABLET row's sin_conexion reads 0, the activity is
        // finishing and ShadowProcess records the app's own pid as killed.
        assertEquals("", Anfitrion.consulta("select idorden from ORDENAUX"));
        assertEquals("0", Anfitrion.consulta("select sin_conexion from TABLET"));
        assertTrue(anfitrion.main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** The order panel's row showing this line. */
    static View fila(Anfitrion anfitrion, String linea) {
        // Runs adelantar(50) before the lookup, then climbs three parents from the description
        // text to the row; a change in the nesting of the row layout moves that target for every
        // caller.
        anfitrion.adelantar(50);
        return (View) anfitrion.vista(R.id.textView_descripcion_row_pedido, linea).getParent().getParent().getParent();
    }

    /**
     * Depth-first search in pre-order: returns vista itself if it has the class, else the first
     * match among its children in order, else null. A view that is not a ViewGroup ends the loop
     * at once.
     */
    static <T extends View> T deClase(View vista, Class<T> clase) {
        if (clase.isInstance(vista)) return clase.cast(vista);
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            T hallada = deClase(((ViewGroup) vista).getChildAt(i), clase);
            if (hallada != null) return hallada;
        }
        return null;
    }

    /**
     * Puts texto in the first EditText of the newest dialog and clicks the button labelled boton,
     * with adelantar(100) before and after; if that dialog has no EditText, deClase gives null and
     * setText throws NullPointerException.
     */
    static void escribeYAcepta(Anfitrion anfitrion, String texto, String boton) {
        anfitrion.adelantar(100);
        deClase(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(texto);
        anfitrion.vista(0, boton).performClick();
        anfitrion.adelantar(100);
    }

    @Test
    public void lasLineasDelPedidoSeEditanSeComentanSeLimpianYUnaLineaEnviadaSeRepite() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        // Each of the three dishes is added once.
        for (String plato : new String[]{"Flan", "Agua mineral", "Milanesa con papas"}) {
            anfitrion.vista(R.id.textViewComidaFracciones, plato).performClick();
        }
        OrdenAux pedido = anfitrion.main.getFragmentPedido().getPedido();
        // Plus takes Flan to 2; minus takes Agua mineral from 1 to nothing, so its line is
        // dropped; and a long press on plus opens a dialog where Milanesa con papas is set to 3.
        fila(anfitrion, "Flan").findViewById(R.id.imageView_mas).performClick();
        fila(anfitrion, "Agua mineral").findViewById(R.id.imageView_menos).performClick();
        fila(anfitrion, "Milanesa con papas").findViewById(R.id.imageView_mas).performLongClick();
        escribeYAcepta(anfitrion, "3", "OK");
        assertEquals(2, pedido.getPedido().size());
        assertEquals("3", ((TextView) fila(anfitrion, "Milanesa con papas").findViewById(R.id.textView_cantidad_row_pedido)).getText().toString());
        // The total follows from the implied prices, 2 x 3500 + 3 x 8500 = 7000 + 25500 = 32500,
        // formatted with main.df after a dollar sign and a space.
        assertEquals("$ " + anfitrion.main.df.format(2 * 3500 + 3 * 8500), ((TextView) anfitrion.main.findViewById(R.id.total)).getText().toString());

        // The line's note and starter mark, and the order's comment.
        fila(anfitrion, "Flan").performClick();
        anfitrion.adelantar(100);
        anfitrion.vista(R.id.imageViewEntrada, null).performClick();
        escribeYAcepta(anfitrion, "sin crema", anfitrion.app.getString(R.string.aceptar));
        assertTrue(anfitrion.textos().contains("SIN CREMA"));
        assertTrue(pedido.getItem(0).isEntrada());
        anfitrion.main.findViewById(R.id.buttonCommentPedido).performClick();
        escribeYAcepta(anfitrion, "Junto a la ventana", "OK");
        // The order comment becomes the text of its own button.
        assertEquals("Junto a la ventana", ((TextView) anfitrion.main.findViewById(R.id.buttonCommentPedido)).getText().toString());

        // Sending to table 4 stores the comment as typed in ORDENAUX and the note in upper case in
        // ORDENITEMAUX.
        eligeMesa(anfitrion, 4);
        anfitrion.main.findViewById(R.id.fabpedido).performClick();
        anfitrion.adelantar(100);
        assertEquals("Junto a la ventana", Anfitrion.consulta("select observacion from ORDENAUX where idmesa = 4"));
        assertTrue(Anfitrion.consulta("select observacion from ORDENITEMAUX").contains("SIN CREMA"));

        // Table 4's order again: a tap on a sent line adds one more as a new line; clearing drops it after the warning.
        eligeMesa(anfitrion, 4);
        pedido = anfitrion.main.getFragmentPedido().getPedido();
        // Tapping the sent Milanesa con papas line leaves it as it is and appends a third line of
        // quantity 1 at index 2.
        fila(anfitrion, "Milanesa con papas").performClick();
        anfitrion.adelantar(100);
        assertEquals(3, pedido.getPedido().size());
        assertEquals(1, pedido.getItem(2).getCantidad());
        // nuevo warns about losing the current order; after Si, table 4 keeps its 2 stored lines,
        // the panel is empty and the table button reads elegir_mesa again.
        anfitrion.main.findViewById(R.id.nuevo).performClick();
        anfitrion.adelantar(100);
        assertTrue(anfitrion.textos().contains(anfitrion.app.getString(R.string.mensaje_perdida_pedido_actual)));
        anfitrion.vista(0, "Si").performClick();
        anfitrion.adelantar(100);
        assertEquals(2, Tablas.busca_orden_por_mesa(4).getPedido().size());
        assertEquals(0, anfitrion.main.getFragmentPedido().getPedido().getPedido().size());
        assertEquals(anfitrion.app.getString(R.string.elegir_mesa), ((TextView) anfitrion.main.findViewById(R.id.mesa)).getText().toString());
    }
}
