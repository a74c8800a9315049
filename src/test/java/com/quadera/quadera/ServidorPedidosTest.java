package com.quadera.quadera;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import posserver.PosServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The tables grid and sending to the server, against the stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServidorPedidosTest extends ConServidor {

    @Test
    public void laGrillaMarcaLasMesasDelServidorYCargaOAgregaAlPedidoDeUnaMesa() throws Exception {
        ingresa("Juan", "1111");
        servidor.comando("nuevo 2 27333444 16");
        servidor.comando("nuevo 4 20111222 12x2");
        // The grid is opened only after both pushes were acked, or it could miss these tables. A
        // timeout here surfaces in the assertions below.
        anfitrion.girarHasta(() -> !servidor.hayPushesPendientes(), 8000);

        // The grid asks the server (30): María's table 2 shows as taken with her name.
        abreMesas();
        Mesa dos = Tablas.busca_mesa_por_numero(DialogGridMesas.getMesas(), 2);
        assertTrue(dos.isOcupada());
        assertEquals("María", dos.getOcupadaPor());
        assertTrue(anfitrion.textos().contains("María"));

        // A free table goes to the current order.
        tocaMesa(5);
        assertEquals(5, panel().getMesaAsignada());

        // Juan's table 4 loads its order, all items counted as sent.
        abreMesas();
        tocaMesa(4);
        assertEquals(4, panel().getPedido().getMesa());
        // "12x2" counts as one sent item.
        assertEquals(1, panel().getCantidad_items_enviados());

        // A new order sent from the grid onto table 4 adds its items there (21).
        panel().nuevo_pedido();
        agrega("Milanesa con papas fritas");
        enviar();
        // Sending with no table opens the grid. Choosing table 4 adds the new item to that order:
        // 1 + 1 = 2.
        tocaMesa(4);
        assertEquals(2, orden(4).items.size());
        assertEquals(2, Tablas.busca_orden_por_mesa(4).getPedido().size());
        assertTrue(Tablas.busca_orden_por_mesa(4).isEnviado());
    }

    @Test
    public void envioPedidoNuevoAgregadoCuentaYLiberarMesaConConfirmacionYMesaTomada() throws Exception {
        ingresa("Juan", "1111");

        // New order: send without a table opens the grid; a free table sends it (20).
        agrega("Pizza muzzarella");
        enviar();
        tocaMesa(1);
        PosServer.Orden enServidor = orden(1);
        assertEquals(20111222, enServidor.dni);
        assertEquals(1, enServidor.items.size());
        OrdenAux local = Tablas.busca_orden_por_mesa(1);
        assertEquals(enServidor.id, local.getIdorden());
        assertTrue(local.isEnviado());

        // Add items to it (21).
        abreMesas();
        tocaMesa(1);
        agrega("Milanesa con papas fritas");
        enviar();
        assertEquals(2, orden(1).items.size());

        // With confirmation on (drawer), the next send asks for the bill (22) after "Si".
        drawer(anfitrion, R.id.nav_dialog_confirmar);
        assertTrue(Constants.confirmarEnvios);
        abreMesas();
        tocaMesa(1);
        enviar();
        assertTrue(anfitrion.textos().contains(anfitrion.app.getString(R.string.pedir_cuenta) + "?"));
        confirma(DialogInterface.BUTTON_POSITIVE);
        esperaRespuesta(anfitrion);
        assertTrue(orden(1).cerrada);
        assertEquals(Constants.Estado.Cerrado, Tablas.busca_orden_por_mesa(1).getEstado());

        // The closed order frees the table (24, answered with 22: "Mesa liberada").
        abreMesas();
        tocaMesa(1);
        enviar();
        // A send on a closed order also asks for confirmation, here to free the table.
        confirma(DialogInterface.BUTTON_POSITIVE);
        esperaRespuesta(anfitrion);
        assertNull(orden(1));
        assertNull(Tablas.busca_orden_por_mesa(1));
        assertTrue(anfitrion.textos().contains(anfitrion.app.getString(R.string.mesa_liberada)));

        // A table another waiter took meanwhile: the server answers 40, the order is dropped with a notice.
        drawer(anfitrion, R.id.nav_dialog_confirmar);
        agrega("Pizza muzzarella");
        enviar();
        // Table 3 is taken by another waiter after the grid is open and before the tap, so the
        // tablet's grid is out of date when it sends.
        servidor.comando("nuevo 3 27333444 16");
        tocaMesa(3);
        assertNull(Tablas.busca_orden_por_mesa(3));
        // The server keeps the other waiter's order, while the local order is dropped.
        assertEquals(27333444, orden(3).dni);
        assertTrue(Tablas.getNotificaciones().get(0).getTitulo().contains(anfitrion.app.getString(R.string.fallo_envio)));
    }
}
