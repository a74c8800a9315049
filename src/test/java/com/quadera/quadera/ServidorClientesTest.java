package com.quadera.quadera;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.quadera.quadera.modelo.Cliente;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import posserver.PosServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Delivery and express with their clients, and the waiter of an order in a multi-user login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServidorClientesTest extends ConServidor {

    @Test
    public void deliveryConClienteNuevoYExpressConTarjetaLosRechazosDelServidorSeAvisan() throws Exception {
        ingresa("Juan", "1111");
        // Drawer: allow delivery and express.
        drawer(anfitrion, R.id.nav_defecto_delivery);
        anfitrion.girar(300);
        ((CompoundButton) anfitrion.vista(0, "Permitir pedidos delivery y express")).setChecked(true);
        // Constants.delivery is checked only after the server's answer has arrived.
        confirma(DialogInterface.BUTTON_POSITIVE);
        esperaRespuesta(anfitrion);
        assertTrue(Constants.delivery);

        // Delivery to a new client: the form sends it (26), the server gives its id, then the order (25).
        agrega("Pizza muzzarella");
        anfitrion.main.findViewById(R.id.buttonDelivery).performClick();
        anfitrion.girar(700);
        // The server creates the new client first and returns id 4. The client is marked as on the
        // server before the order is sent.
        anfitrion.vista(R.id.buttonNuevo, null).performClick();
        anfitrion.girar(300);
        escribeYConfirma("pedro gil");
        esperaRespuesta(anfitrion);
        Cliente pedro = Tablas.buscaClientePorNombre("pedro gil");
        assertTrue(pedro.isEnServidor());
        assertEquals(4, pedro.getIdCliente());
        enviar();
        PosServer.Orden delivery = servidor.ordenes().get(0);
        assertEquals(4, delivery.idcliente);
        // tipo 1 is delivery and 2 is express. Once the order is sent, the tablet keeps no open
        // order for client 4 (-1).
        assertEquals(1, delivery.tipo);
        assertEquals(-1, Tablas.busca_orden_por_idCliente(4));

        // Express for a listed client, paid by card.
        agrega("Milanesa con papas fritas");
        anfitrion.main.findViewById(R.id.buttonExpress).performClick();
        anfitrion.girar(700);
        tocaFila("ana torres");
        enviar();
        assertTrue(anfitrion.textos().contains("Elija tipo de cobro"));
        // BUTTON_NEGATIVE answers the payment choice, which the server stores as medioPago 2.
        confirma(DialogInterface.BUTTON_NEGATIVE);
        esperaRespuesta(anfitrion);
        PosServer.Orden express = servidor.ordenes().get(1);
        assertEquals(1, express.idcliente);
        assertEquals(2, express.tipo);
        assertEquals(2, express.medioPago);

        // The same client again while its order is open at the PC: 42, the order is dropped with a notice.
        agrega("Milanesa con papas fritas");
        anfitrion.main.findViewById(R.id.buttonExpress).performClick();
        anfitrion.girar(700);
        tocaFila("ana torres");
        enviar();
        confirma(DialogInterface.BUTTON_POSITIVE);
        esperaRespuesta(anfitrion);
        // On 42 the server still holds only two orders, the tablet keeps none for client 1, and
        // the newest notification names the client after fallo_envio.
        assertEquals(2, servidor.ordenes().size());
        assertEquals(-1, Tablas.busca_orden_por_idCliente(1));
        assertTrue(Tablas.getNotificaciones().get(0).getTitulo().startsWith(anfitrion.app.getString(R.string.fallo_envio) + ", ana torres"));

        // A client another tablet created meanwhile: 41, the new client is removed with a notice.
        try (DatagramSocket otra = new DatagramSocket()) {
            // A datagram to port 4444 on this machine registers client 77 "rosa paz" first, so
            // this tablet's request for the same name is refused.
            byte[] b = "1|26|77|rosa paz|mitre 1|1|".getBytes(StandardCharsets.UTF_8);
            otra.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 4444));
        }
        anfitrion.main.findViewById(R.id.buttonDelivery).performClick();
        anfitrion.girar(700);
        anfitrion.vista(R.id.buttonNuevo, null).performClick();
        anfitrion.girar(300);
        escribeYConfirma("rosa paz");
        esperaRespuesta(anfitrion);
        // The refused client is taken off the tablet's list.
        assertNull(Tablas.buscaClientePorNombre("rosa paz"));
        assertTrue(Tablas.getNotificaciones().get(0).getTitulo().startsWith("Fallo envío nuevo cliente"));
    }

    @Test
    public void enMultiusuarioElPedidoSaleConElMozoElegido() throws Exception {
        ingresa("Multiusuario", "998");
        anfitrion.main.findViewById(R.id.btMozoElegido).performClick();
        anfitrion.girar(700);
        tocaFila("María");
        // In multi-user login the waiter is chosen on the panel, and María's DNI goes on the
        // current order.
        assertEquals(27333444, panel().getPedido().getMozo().getDnimozo());
        agrega("Pizza muzzarella");
        enviar();
        tocaMesa(2);
        // The DNI reaches both the server's order and the tablet's copy of table 2.
        assertEquals(27333444, orden(2).dni);
        assertEquals(27333444, Tablas.busca_orden_por_mesa(2).getMozo().getDnimozo());
        // The next order starts with the waiter chosen last.
        assertEquals(27333444, panel().getPedido().getMozo().getDnimozo());
    }
}
