package com.quadera.quadera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import posserver.PosServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login against the server stand-in on loopback (catalogue, rejections) and the logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServidorIngresoTest {

    private PosServer servidor;

    @After
    public void detener() {
        // Null when the test failed before the server started.
        if (servidor != null) servidor.stop();
    }

    static PosServer servidor() throws Exception {
        PosServer.Config config = new PosServer.Config();
        // Logging is on only with -Dlogpos=true. Boolean.getBoolean gives false when the property
        // is absent.
        config.log = Boolean.getBoolean("logpos");
        PosServer servidor = new PosServer(config);
        // Started on every call. The caller must keep it in a field so it gets stopped.
        servidor.start();
        return servidor;
    }

    /** The newest AlertDialog on screen. */
    static AlertDialog alerta() {
        // Searches newest to oldest, skipping dialogs already dismissed and those that are not
        // support AlertDialogs. Failing with an AssertionError makes a missing dialog read as a
        // test failure.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog instanceof AlertDialog && dialog.isShowing()) return (AlertDialog) dialog;
        }
        throw new AssertionError("no dialog");
    }

    static void confirma(int boton) {
        // getButton gives null when the dialog lacks that button, which ends in a
        // NullPointerException here.
        alerta().getButton(boton).performClick();
    }

    static void drawer(Anfitrion anfitrion, int item) {
        NavigationView nav = (NavigationView) anfitrion.main.findViewById(R.id.nav_view);
        // Calls the activity's handler with the menu item directly; the drawer is never opened.
        anfitrion.main.onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    static int cantidadMozos(Anfitrion anfitrion) {
        return ((Spinner) anfitrion.ingreso.findViewById(R.id.spinnerMozos)).getCount();
    }

    /** Back on the login screen, no progress left, no waiter: the rejection was handled (its toast
     *  does not show under Robolectric at SDK 35, where Toast.getView() is null). */
    static void sinIngresar(Anfitrion anfitrion) {
        assertNotNull(anfitrion.ingreso);
        assertFalse(anfitrion.textos().contains(anfitrion.app.getString(R.string.mensaje_progress_conectando)));
        assertNull(Tablas.getMozoActual());
    }

    @Test
    public void actualizarMozosBajaLaCartaLosRechazosSeMuestranYElMozoIngresaYCierraSesion() throws Exception {
        servidor = servidor();
        // Another tablet (id 77) holds María before this one starts: the stand-in marks her as in use.
        try (DatagramSocket otra = new DatagramSocket()) {
            // Sent before this tablet starts, to the server's port 4444 on loopback, so that
            // tablet 77's session already exists.
            byte[] login = "1|10|77||27333444|21|16|1.6.9|0|0|".getBytes(StandardCharsets.UTF_8);
            otra.send(new DatagramPacket(login, login.length, InetAddress.getByName("127.0.0.1"), 4444));
        }
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar();
        anfitrion.servidor("127.0.0.1");
        assertEquals(1, cantidadMozos(anfitrion));

        // 999 only downloads the catalogue (rejection 4, logout) and the waiter list refreshes.
        Arranque.ingresa(anfitrion, anfitrion.app.getString(R.string.actualizar_mozos), "123");
        anfitrion.girar(7000);
        assertNotNull(anfitrion.ingreso);
        // The spinner goes from 1 entry to 6 once the catalogue is downloaded.
        assertEquals(6, cantidadMozos(anfitrion));
        assertTrue(Tablas.getTablet().getIdtablet() > 0);

        // Reloading from a catalogue file cut before its "fin" line, or from no file, keeps the tables.
        File archivo = new File(anfitrion.main.getExternalFilesDir(null), "baseentxt.txt");
        String entero = new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.UTF_8);
        // The file is cut before the MOZO inserts, so it has no "fin" line. The reload must refuse
        // it and keep the 6 waiters.
        Files.write(archivo.toPath(), entero.substring(0, entero.indexOf("INSERT INTO MOZO")).getBytes(StandardCharsets.UTF_8));
        assertFalse(anfitrion.main.getMyDbHelper().actualizaBDDesdeArchivo(anfitrion.main));
        // The delete must succeed; otherwise the second reload would read the cut file again
        // instead of no file.
        assertTrue(archivo.delete());
        assertFalse(anfitrion.main.getMyDbHelper().actualizaBDDesdeArchivo(anfitrion.main));
        assertEquals("6", Anfitrion.consulta("SELECT count(*) FROM MOZO"));

        // A disabled waiter: rejection 3; a waiter in use on another tablet: rejection 1. (The first
        // reply may come before the listener is up: the resend 5 s later gets it.)
        Arranque.ingresa(anfitrion, "Carlos", "4444");
        anfitrion.girar(7000);
        sinIngresar(anfitrion);
        Arranque.ingresa(anfitrion, "María", "2222");
        anfitrion.girar(7000);
        sinIngresar(anfitrion);
        // Neither rejected login left a session: only tablet 77's remains.
        assertEquals(Collections.singletonMap(77, 27333444), servidor.sesiones());

        // A real waiter reaches the main screen with the server's menu.
        Arranque.ingresa(anfitrion, "Juan", "1111");
        anfitrion.girar(7000);
        assertEquals(null, anfitrion.ingreso);
        assertEquals("Juan", Tablas.getMozoActual().getNommozo());
        assertTrue(anfitrion.textos().contains("Pizzas"));
        // Sessions are keyed by tablet id and hold the waiter's dni.
        assertEquals((Integer) 20111222, servidor.sesiones().get(Tablas.getTablet().getIdtablet()));

        // Close the session from the drawer: logout 11, the server frees the waiter, the app closes.
        drawer(anfitrion, R.id.nav_cerrar_sesion);
        anfitrion.girar(300);
        confirma(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle(); // the click sends the logout
        // The reply closes the app from the receiver thread; the looper stands still meanwhile, so no
        // timer tick runs on the cleared tables: on the device the process is gone.
        for (int i = 0; i < 60 && !anfitrion.main.isFinishing(); i++) Thread.sleep(50);
        // The logout freed this tablet's waiter; only tablet 77 is still held.
        assertEquals(Collections.singletonMap(77, 27333444), servidor.sesiones());
        assertTrue(anfitrion.main.isFinishing());
    }
}
