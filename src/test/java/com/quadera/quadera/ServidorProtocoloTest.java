package com.quadera.quadera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import posserver.PosServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The protocol rules the server tests rest on, seen from the tablet: after a real login the test
 * plays the server on UDP 4444 itself (heartbeat, resends, reply ids and parsing, push acks).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServidorProtocoloTest {

    private PosServer servidor;

    @After
    public void detener() {
        // The test stops and nulls the server itself before binding 4444, so this only stops one
        // left running when an earlier step fails.
        if (servidor != null) servidor.stop();
    }

    /** The next datagram the tablet sends that contains texto, turning the looper meanwhile. */
    static String recibe(Anfitrion anfitrion, DatagramSocket compu, long ms, String texto) throws Exception {
        // Datagrams that lack texto are read and dropped; null means ms passed without a match.
        long fin = System.currentTimeMillis() + ms;
        byte[] buf = new byte[5000];
        while (System.currentTimeMillis() < fin) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                // Blocks at most the socket timeout (50 ms here); each timeout turns the looper so
                // the tablet's ticks and sends can run.
                compu.receive(p);
                String recibido = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                if (recibido.contains(texto)) return recibido;
            } catch (SocketTimeoutException e) {
                anfitrion.girar(50);
            }
        }
        return null;
    }

    static void envia(DatagramSocket compu, String texto) throws Exception {
        byte[] b = texto.getBytes(StandardCharsets.UTF_8);
        // The tablet receives on 4445; the test listens on 4444 in the server's place.
        compu.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 4445));
    }

    @Test
    public void laTabletAceptaSoloLaRespuestaEsperadaReenviaSinRespuestaYReacusaLosAvisosRepetidos() throws Exception {
        servidor = ServidorIngresoTest.servidor();
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.ingresaConServidor("Juan", "1111");
        assertNull(anfitrion.ingreso);
        // The real server must release 4444 before the test binds it; servidor is nulled so
        // detener does not stop it again.
        servidor.stop();
        servidor = null;
        Tablet tablet = Tablas.getTablet();
        String idt = "|" + tablet.getIdtablet() + "|";

        anfitrion.girar(500); // the stopped server's socket closes once its receiving thread leaves
        try (DatagramSocket compu = new DatagramSocket(new InetSocketAddress("127.0.0.1", 4444))) {
            compu.setSoTimeout(50);
            // The tablet's own heartbeat (1) goes after the idle ticks, with the next counter.
            LibreriaConexion.setTiempoEsperaHeartbeat(0);
            String latido = recibe(anfitrion, compu, 12000, "|1" + idt);
            // The id is the text before the first '|': "12|1|..." gives 12.
            int id = Integer.parseInt(latido.substring(0, latido.indexOf('|')));
            assertEquals(id, tablet.getCont_envio());

            // Unanswered, the queue head is sent again on the next tick, unchanged.
            assertEquals(latido, recibe(anfitrion, compu, 11000, "|1" + idt));

            // A reply with another id, or without the closing '-', is dropped: the head stays.
            envia(compu, (id + 1) + "|1|-");
            // Right id, but no closing '-'.
            envia(compu, id + "|1|");
            anfitrion.girar(500);
            // Neither bad reply took the heartbeat off the queue.
            assertEquals(1, tablet.getCola_de_envios().size());
            envia(compu, id + "|1|-");
            anfitrion.girar(500);
            assertTrue(tablet.getCola_de_envios().isEmpty());
            // The accepted reply's id is kept as the last one received.
            assertEquals(id, tablet.getCont_receptor());

            // A push (server heartbeat 7) with the next id is acked; a repeat gets the same ack
            // again without being handled twice; one that skips an id is ignored.
            int aviso = tablet.getCont_respuesta() + 1;
            // The ack echoes the push id and type, then the tablet id: for aviso 5, "5|7|", the
            // tablet id and '|'.
            String acuse = aviso + "|7" + idt;
            envia(compu, aviso + "|7|-");
            assertEquals(acuse, recibe(anfitrion, compu, 2000, "|7|"));
            envia(compu, aviso + "|7|-");
            assertEquals(acuse, recibe(anfitrion, compu, 2000, "|7|"));
            // Skips aviso + 1.
            envia(compu, (aviso + 2) + "|7|-");
            assertNull(recibe(anfitrion, compu, 1500, "|7|"));
            // Neither the repeat nor the skipped push moved the counter past aviso.
            assertEquals(aviso, tablet.getCont_respuesta());
        }
    }
}
