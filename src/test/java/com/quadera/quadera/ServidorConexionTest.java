package com.quadera.quadera;

import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quadera.quadera.tallyutil.SharedPrefGAMR;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import posserver.PosServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The manual server IP and unpairing, the multi-user login, the connection status (resend queue,
 * heartbeat, restart, self-checks) and the order generator, against the stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServidorConexionTest {

    /**
     * Held in a field rather than a local so that detener can stop it even when an assertion fails
     * midway. The test reassigns it when it brings the server back.
     */
    private PosServer servidor;

    @After
    public void detener() {
        // Null when the test failed before any server was started.
        if (servidor != null) servidor.stop();
    }

    /** Types into the EditText of the newest dialog on screen and presses its positive button. */
    static void escribeYConfirma(Anfitrion anfitrion, String texto) {
        // The dialog's EditText is found by walking the decor view, so no view id is needed. If
        // the dialog has no EditText, this throws a NullPointerException.
        editText(ServidorIngresoTest.alerta().getWindow().getDecorView()).setText(texto);
        ServidorIngresoTest.confirma(DialogInterface.BUTTON_POSITIVE);
        anfitrion.girar(300);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    static EditText editText(View vista) {
        if (vista instanceof EditText) return (EditText) vista;
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) vista).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /**
     * The PopupMenu is never shown. It is inflated from main_principal only to get a real MenuItem
     * with that id, which is then passed straight to the activity's click handler.
     */
    static void popup(Anfitrion anfitrion, int item) {
        PopupMenu popup = new PopupMenu(anfitrion.main, anfitrion.main.findViewById(R.id.nav_view));
        popup.inflate(R.menu.main_principal);
        anfitrion.main.onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void laIpManualLlevaElIngresoAlServidorYLaColaEnviaLoGeneradoAlVolverLaConexion() throws Exception {
        servidor = ServidorIngresoTest.servidor();
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar();

        // No server saved: the Ingreso IP button opens the manual dialog; it saves 127.0.0.1 and logs in there.
        ((EditText) anfitrion.ingreso.findViewById(R.id.editTextContrasena)).setText("123");
        anfitrion.ingreso.findViewById(R.id.buttonIpServidor).performClick();
        anfitrion.girar(300);
        escribeYConfirma(anfitrion, "127.0.0.1");
        anfitrion.girar(7000);
        // The address is checked both in the saved preference and, through the waiter count, by
        // the catalogue that came from it.
        assertEquals("127.0.0.1", SharedPrefGAMR.leeSharedString("KEY_IPSERVIDOR", "", anfitrion.app));
        assertEquals(6, ServidorIngresoTest.cantidadMozos(anfitrion));

        // Multi-user login.
        Arranque.ingresa(anfitrion, "Multiusuario", "998");
        anfitrion.girar(7000);
        assertEquals(null, anfitrion.ingreso);
        int tablet = Tablas.getTablet().getIdtablet();
        assertEquals(Collections.singletonMap(tablet, 998), servidor.sesiones());

        // The server's heartbeat (7) is acked.
        servidor.comando("latido");
        anfitrion.girar(1500);
        assertFalse(servidor.hayPushesPendientes());

        // Server down: the generator's orders (tables 1-2) wait in COLAENVIOS; the send bar offers Retry(n).
        servidor.stop();
        Constants.MODO_DESARROLLADOR = true;
        popup(anfitrion, R.id.generador);
        // Each confirmed entry generates one order, for table 1 and then table 2. Both go into the
        // queue, hence the size of 2 below.
        escribeYConfirma(anfitrion, "1");
        escribeYConfirma(anfitrion, "2");
        assertEquals(2, Tablas.getTablet().getCola_de_envios().size());
        // This is long enough for the send bar to notice the queue while the server is down.
        anfitrion.girar(6000);
        TextView reintentar = (TextView) anfitrion.main.findViewById(R.id.buttonReenviarBarra);
        assertEquals(View.VISIBLE, reintentar.getVisibility());
        // Only the prefix is compared, because the count inside the parentheses is not fixed here.
        assertTrue(reintentar.getText().toString().startsWith(anfitrion.app.getString(R.string.reintentar) + "("));

        // Server back: Retry resends the head, the queue drains, the bar goes.
        servidor = ServidorIngresoTest.servidor();
        anfitrion.main.findViewById(R.id.buttonReenviarBarra).performClick();
        anfitrion.girar(6000);
        // The new server has received exactly the two queued orders, and the local queue is empty.
        assertEquals(2, servidor.ordenes().size());
        assertTrue(Tablas.getTablet().getCola_de_envios().isEmpty());

        // Connection restart (2), then the tablet's own listener and the resend timer check out.
        popup(anfitrion, R.id.reinicio);
        ServidorIngresoTest.confirma(DialogInterface.BUTTON_POSITIVE);
        anfitrion.girar(6000);
        assertTrue(Tablas.getTablet().getCola_de_envios().isEmpty());
        // After the restart the receiver counter is back at 1.
        assertEquals(1, Tablas.getTablet().getCont_receptor());
        // (Their toasts do not show under Robolectric at SDK 35: Toast.getView() is null.)
        ServidorIngresoTest.drawer(anfitrion, R.id.nav_revisar_server);
        anfitrion.girar(1500);
        assertEquals("FUNCIONANDO_AFTER_TEST", ReflectionHelpers.getStaticField(LibreriaConexion.class, "comprobacionServerUDP").toString());
        ServidorIngresoTest.drawer(anfitrion, R.id.nav_revisar_timer);
        // The resend timer must have ticked within the last 6 s.
        assertTrue(System.currentTimeMillis() - LibreriaConexion.getTimeDesdeUltimoTick() < 6000);

        // WiFi lost: the red bar shows on the next tick, and goes when it is back.
        WifiManager wifi = (WifiManager) anfitrion.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // 5500 ms spans the next timer tick, which is what shows or hides the red bar.
        anfitrion.girar(5500);
        TextView barraRoja = (TextView) anfitrion.main.findViewById(R.id.barraRoja);
        assertEquals(View.VISIBLE, barraRoja.getVisibility());
        assertEquals(anfitrion.app.getString(R.string.sin_conexion_wifi), barraRoja.getText().toString());
        wifi.setWifiEnabled(true);
        anfitrion.girar(5500);
        assertEquals(View.GONE, barraRoja.getVisibility());

        // Unpair from the drawer: unpaired, server IP cleared, local logout.
        ServidorIngresoTest.drawer(anfitrion, R.id.nav_desconfigurar);
        anfitrion.girar(300);
        ServidorIngresoTest.confirma(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle(); // no timer tick: on the device the process is gone
        assertTrue(MainActivity.isInicioPrimeraVez());
        // Unpairing clears both the saved preference and the in-memory server address.
        assertEquals("", SharedPrefGAMR.leeSharedString("KEY_IPSERVIDOR", "", anfitrion.app));
        assertEquals("", ConexionDHCP.ipServidor);
        assertTrue(anfitrion.main.isFinishing());
    }
}
