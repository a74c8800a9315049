package com.quadera.quadera;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the PC does reaches the tablet as pushes, each with its notice; the attended tables; and the rules the orders rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServidorEventosTest extends ConServidor {

    /**
     * Passing false here is the only difference from the setup of the rules test, which passes
     * true.
     */
    private void ingresaJuan() throws Exception {
        servidor = servidor(false);
        anfitrion = new Anfitrion();
        anfitrion.ingresaConServidor("Juan", "1111");
    }

    /** A command at the PC; waits until the tablet acked its push. Returns the newest notice's title. */
    private String compu(String comando) throws Exception {
        servidor.comando(comando);
        // The command is the assertion message, so a push left unacked after 8000 ms names the
        // command that stalled.
        assertTrue(comando, anfitrion.girarHasta(() -> !servidor.hayPushesPendientes(), 8000));
        // Short extra turn so that UI and notice updates posted after the ack have run before
        // anything is read.
        anfitrion.girar(200);
        // Returns an empty string, not an exception, when no notice exists; some commands, such as
        // comentario and importes, are checked only through their effect.
        return Tablas.getNotificaciones().isEmpty() ? "" : Tablas.getNotificaciones().get(0).getTitulo();
    }

    private String texto(int id) {
        return ((TextView) anfitrion.main.findViewById(id)).getText().toString();
    }

    @Test
    public void cadaAvisoDeLaCompuLlegaConSuNotificacionYSuEfecto() throws Exception {
        ingresaJuan();
        assertEquals(anfitrion.app.getString(R.string.nuevo_pedido_mesa) + " 1", compu("nuevo 1 20111222 12 16"));
        // The order is looked up by table number, and its id feeds every later command on it.
        OrdenAux orden = Tablas.busca_orden_por_mesa(1);
        int id = orden.getIdorden();
        assertEquals(2, orden.getPedido().size());
        assertEquals("Preparando " + anfitrion.app.getString(R.string.mesa) + " 1", compu("estado " + id + " 2"));
        assertEquals(Constants.Estado.Preparando, orden.getEstado());
        assertEquals(anfitrion.app.getString(R.string.modificacion_pedido_mesa) + " 1", compu("agregar " + id + " 19"));
        assertEquals(3, Tablas.busca_orden_por_mesa(1).getPedido().size());
        compu("comentario " + id + " sin sal");
        assertEquals("sin sal", Tablas.busca_orden_por_mesa(1).getObservacion());
        compu("importes " + id + " 10 20");
        assertEquals(20f, Tablas.busca_orden_por_mesa(1).getPagoParcial(), 0.001);
        // After the table change, the order is found under table 6, not table 1.
        assertTrue(compu("mesa " + id + " 6").endsWith(anfitrion.app.getString(R.string.cambio_a_mesa) + " 6"));
        assertEquals(anfitrion.app.getString(R.string.cuenta_pedida_mesa) + " 6", compu("cuenta " + id));
        assertEquals(Constants.Estado.Cerrado, Tablas.busca_orden_por_mesa(6).getEstado());
        assertEquals(anfitrion.app.getString(R.string.pedido_cuenta_cancelado) + " 6", compu("reabrir " + id));
        assertEquals(anfitrion.app.getString(R.string.modificacion_pedido_mesa) + " 6", compu("completo " + id + " 3"));
        assertEquals(anfitrion.app.getString(R.string.mensaje_desde_servidor), compu("mensaje 20111222 La mesa 6 pide pan"));
        assertEquals("La mesa 6 pide pan", Tablas.getNotificaciones().get(0).getDescripcion());
        compu("multicaja " + id + " SOC1");
        // The multicaja push must have started an activity for a result; the test checks only the
        // package of its intent.
        Intent mc = shadowOf(anfitrion.main).getNextStartedActivityForResult().intent;
        assertEquals("cl.multicaja.alimentacion", mc.getComponent().getPackageName());
        compu("latido");
        assertTrue(compu("cobrar " + id).startsWith(anfitrion.app.getString(R.string.pedido_cobrado_mesa)));
        // Charging removes the order from Tablas, so the lookup on its table gives null.
        assertNull(Tablas.busca_orden_por_mesa(6));

        compu("nuevo 2 20111222 16");
        assertEquals(anfitrion.app.getString(R.string.pedido_eliminado_mesa) + " 2", compu("eliminar " + Tablas.busca_orden_por_mesa(2).getIdorden()));
        compu("nuevo 3 20111222 16");
        // Passing the order to another waiter's dni removes it from this tablet, and the notice
        // ends with that waiter's name.
        assertTrue(compu("pasar " + Tablas.busca_orden_por_mesa(3).getIdorden() + " 27333444").endsWith("María"));
        assertNull(Tablas.busca_orden_por_mesa(3));
        // Sent without compu, so nothing waits here; the order's id is taken from the last entry
        // of the server's list, not from Tablas.
        servidor.comando("nuevo 4 27333444 16");
        int cuatro = servidor.ordenes().get(servidor.ordenes().size() - 1).id;
        // Passing that order to this waiter's dni gives the change-of-waiter notice.
        assertEquals(anfitrion.app.getString(R.string.cambio_mozo_pedido_mesa) + " 4", compu("pasar " + cuatro + " 20111222"));
        // The first completo on the passed order gives a new-order notice, not a modification
        // notice, and leaves one item.
        assertEquals(anfitrion.app.getString(R.string.nuevo_pedido_mesa) + " 4", compu("completo " + cuatro + " 1"));
        assertEquals(1, Tablas.busca_orden_por_mesa(4).getPedido().size());

        // 48: the server disconnects the tablet; a blocking notice, then the session ends.
        servidor.comando("desconectar " + Tablas.getTablet().getIdtablet());
        // Fixed wait instead of compu, because the session ends and nothing is read from the
        // notices afterwards.
        anfitrion.girar(1500);
        assertTrue(anfitrion.textos().contains(anfitrion.app.getString(R.string.mensaje_dispositivo_desconectado)));
    }
    /**
     * Writes the text as one UTF-8 datagram to port 4445 on loopback, where the tablet listens,
     * then turns 800 ms so the tablet can handle it.
     */
    private void udpATableta(String texto) throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            byte[] b = texto.getBytes(StandardCharsets.UTF_8);
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 4445));
        }
        anfitrion.girar(800);
    }

    @Test
    public void atendidasListaLosPedidosAbiertosYCargaElElegido() throws Exception {
        ingresaJuan();
        compu("nuevo 6 20111222 12x2");
        compu("nuevo 7 20111222 16");
        TextView atendidas = (TextView) anfitrion.main.findViewById(R.id.total_mesas);
        assertEquals(View.VISIBLE, atendidas.getVisibility());
        // The attended counter shows 2 after the two new orders.
        assertTrue(atendidas.getText().toString().contains("2"));
        atendidas.performClick();
        anfitrion.girar(500);
        GridView grid = (GridView) anfitrion.vista(R.id.grid_mesas_atendidas, null);
        assertEquals(2, grid.getCount());
        // Uses the order's index in Tablas.getOrdenesAux as the grid position, which assumes the
        // adapter keeps that order.
        int siete = Tablas.getOrdenesAux().indexOf(Tablas.busca_orden_por_mesa(7));
        // performItemClick needs a real item view, so the adapter builds one for that position.
        grid.performItemClick(grid.getAdapter().getView(siete, null, grid), siete, siete);
        anfitrion.girar(500);
        assertEquals(7, anfitrion.main.getFragmentPedido().getPedido().getMesa());
        // The loaded order counts its items as already sent.
        assertEquals(1, anfitrion.main.getFragmentPedido().getCantidad_items_enviados());
    }

    @Test
    public void reglasAvisoRepetidoRespuestaFueraDeTurnoMesaSinMozoImportesDel72YComensales() throws Exception {
        servidor = servidor(true);
        anfitrion = new Anfitrion();
        anfitrion.ingresaConServidor("Juan", "1111");

        // 30 lists (table, dni) pairs: a table of nobody's (999) shows "Sin Asignar".
        compu("nuevo 2 999 16");
        anfitrion.main.findViewById(R.id.mesa).performClick();
        esperaRespuesta(anfitrion);
        // A table held by dni 999, which no listed waiter has, is marked as unassigned in the
        // grid's table list.
        assertEquals("Sin Asignar", Tablas.busca_mesa_por_numero(DialogGridMesas.getMesas(), 2).getOcupadaPor());
        // The grid dialog is closed by hand so that later lookups of the newest dialog skip it.
        ShadowDialog.getLatestDialog().dismiss();

        // 72: discount and partial payment (cents) in the order's balance line; a surcharge travels as "+N".
        compu("nuevo 1 20111222 16x2");
        int id = Tablas.busca_orden_por_mesa(1).getIdorden();
        anfitrion.main.findViewById(R.id.total_mesas).performClick();
        anfitrion.girar(300);
        GridView grid = (GridView) anfitrion.vista(R.id.grid_mesas_atendidas, null);
        int uno = Tablas.getOrdenesAux().indexOf(Tablas.busca_orden_por_mesa(1));
        grid.performItemClick(grid.getAdapter().getView(uno, null, grid), uno, uno);
        anfitrion.girar(300);
        // The balance line stays hidden until discount or payment values arrive.
        assertEquals(View.GONE, anfitrion.main.findViewById(R.id.pago_parcial).getVisibility());
        compu("importes " + id + " 1000 3000");
        String linea = texto(R.id.pago_parcial);
        assertTrue(linea, linea.startsWith("Desc: - $1000.0"));
        assertTrue(linea, linea.contains("Pagado:  $3000.0"));
        // Worked example: total 14000, minus discount 1000, minus paid 3000, leaves 10000
        // remaining.
        assertTrue(linea, linea.endsWith("$" + anfitrion.main.df.format(14000 - 1000 - 3000) + " (Restante)"));
        // A negative discount is shown as a surcharge: 14000 plus 500 gives a remaining 14500.
        compu("importes " + id + " -500 0");
        linea = texto(R.id.pago_parcial);
        assertTrue(linea, linea.startsWith("Recargo: + $500.0"));
        assertTrue(linea, linea.endsWith("$" + anfitrion.main.df.format(14500) + " (Restante)"));

        // Diners required (server setting): without the diners item the order does not leave.
        assertTrue(MainActivity.isExigirComensales());
        anfitrion.main.getFragmentPedido().nuevo_pedido();
        anfitrion.main.fragmentTabs.eligeTab(0);
        anfitrion.girar(300);
        anfitrion.vista(R.id.textViewComidaFracciones, "Pizza muzzarella").performClick();
        anfitrion.adelantar(600);
        anfitrion.main.findViewById(R.id.fabpedido).performClick();
        anfitrion.girar(300);
        // Sending without a diners item is refused with a toast. The tabs move to position 1, and
        // nothing enters the resend queue.
        assertEquals("Cargue comensales", ultimoToast());
        assertEquals(1, anfitrion.main.fragmentTabs.getPosition());
        assertTrue(Tablas.getTablet().getCola_de_envios().isEmpty());
        // With the diners item (codfraccion > 9000, found by the search) it goes.
        anfitrion.main.findViewById(R.id.button_search).performClick();
        anfitrion.girar(300);
        ((EditText) anfitrion.vista(R.id.autocomplete_search, null)).setText("cubierto");
        anfitrion.girar(300);
        anfitrion.vista(R.id.textViewComidaFracciones, "Cubierto").performClick();
        // Tapping the diners item opens a dialog, which is closed before sending.
        ShadowDialog.getLatestDialog().dismiss();
        anfitrion.adelantar(600);
        anfitrion.main.findViewById(R.id.fabpedido).performClick();
        esperaRespuesta(anfitrion);
        grid = (GridView) anfitrion.vista(R.id.grid_mesas, null);
        // The grid position is the table's index in DialogGridMesas.getMesas(), looked up by
        // number 3.
        int tres = DialogGridMesas.getMesas().indexOf(Tablas.busca_mesa_por_numero(DialogGridMesas.getMesas(), 3));
        grid.performItemClick(grid.getAdapter().getView(tres, null, grid), tres, tres);
        esperaRespuesta(anfitrion);
        // Two items: the pizza and the diners item.
        assertEquals(2, Tablas.busca_orden_por_mesa(3).getPedido().size());
        assertTrue(Tablas.busca_orden_por_mesa(3).isEnviado());

        // A push repeated with the same id is applied once (the tablet only re-acks it).
        int avisos = Tablas.getNotificaciones().size();
        // Pushes are numbered, and the next one the tablet accepts is cont_respuesta + 1.
        int siguiente = Tablas.getTablet().getCont_respuesta() + 1;
        udpATableta(siguiente + "|66|Hola|-");
        udpATableta(siguiente + "|66|Hola|-");
        // Two datagrams with the same id add only one notice.
        assertEquals(avisos + 1, Tablas.getNotificaciones().size());
        // A reply whose id is not the next one expected is dropped.
        udpATableta("99|22|0|-");
        // A reply with id 99 is not the next one expected, so the table-freed toast that code 22
        // gives does not appear.
        assertFalse(anfitrion.app.getString(R.string.mesa_liberada).equals(ultimoToast()));
    }
}
