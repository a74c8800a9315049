package com.quadera.quadera;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.quadera.quadera.tallyutil.SharedPrefGAMR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Push messages stored by the app's service, the inbox the login screen opens, deleting one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MensajesTest {

    /**
     * Delivers a message the way a push would: an intent with titulo and mensaje extras, started
     * through Robolectric's service controller.
     */
    private static void llega(Anfitrion anfitrion, String titulo, String mensaje) {
        Intent push = new Intent(anfitrion.app, MensajesService.class).putExtra("titulo", titulo).putExtra("mensaje", mensaje);
        Robolectric.buildService(MensajesService.class, push).create().startCommand(0, 1);
    }

    private static void borra(Anfitrion anfitrion, String titulo) {
        // Two parents up from the title is the message row that holds the delete icon.
        View fila = (View) anfitrion.vista(R.id.tvTitulo, titulo).getParent().getParent();
        fila.findViewById(R.id.imgDelete).performClick();
        anfitrion.girar(300);
    }

    /**
     * Reads stored message i as "titulo: mensaje". A missing key reads as "".
     */
    private static String guardado(Anfitrion anfitrion, int i) {
        return SharedPrefGAMR.leeSharedString("cantNotiftitulo" + i, "", anfitrion.app) + ": "
                + SharedPrefGAMR.leeSharedString("cantNotifmensaje" + i, "", anfitrion.app);
    }

    /**
     * Null means the login screen did not open the inbox.
     */
    private static Object bandeja(Ingreso ingreso) {
        return ingreso.getSupportFragmentManager().findFragmentByTag("dialogMisMensajes");
    }

    @Test
    public void losMensajesQueLleganSeListanAlIngresarSeBorranYSoloUnoNuevoVuelveAAbrirLaBandeja() throws Exception {
        Anfitrion anfitrion = new Anfitrion();
        // The manifest hands push messages to the app's own service, not to other apps.
        ResolveInfo servicio = anfitrion.app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(anfitrion.app.getPackageName()), 0);
        // The intent is limited to this package, so only the app's own handler can resolve.
        assertEquals(MensajesService.class.getName(), servicio.serviceInfo.name);
        assertFalse(servicio.serviceInfo.exported);

        llega(anfitrion, "Cierre", "Hoy cerramos a las 23");
        llega(anfitrion, "Menú", "Nuevo postre: flan");
        llega(anfitrion, "Turnos", "Ver www.turnos.example");
        // Messages arrive before iniciar so the first login screen finds them stored.
        anfitrion.iniciar();

        // The login screen opens the inbox, newest first, and marks them seen.
        assertNotNull(bandeja((Ingreso) anfitrion.ingreso));
        assertTrue(anfitrion.textos().containsAll(Arrays.asList("Turnos", "Menú", "Cierre")));
        assertTrue(anfitrion.textos().indexOf("Turnos") < anfitrion.textos().indexOf("Cierre"));
        // Seen flags are kept per stored index, and index 2 is the third arrival, Turnos.
        assertTrue(SharedPrefGAMR.leeSharedBool("cantNotifseMostro2", false, anfitrion.app));

        // Deleting takes the message off the list and out of the stored ones, the rest close up.
        borra(anfitrion, "Menú");
        assertFalse(anfitrion.textos().contains("Menú"));
        // Deleting Menú at index 1 shifts Turnos from 2 to 1 and drops the count to 2. Deleting
        // Turnos then leaves only Cierre at 0.
        assertEquals(2, SharedPrefGAMR.leeSharedInt("cantNotif", 0, anfitrion.app));
        assertEquals("Turnos: Ver www.turnos.example", guardado(anfitrion, 1));
        borra(anfitrion, "Turnos");
        assertEquals(1, SharedPrefGAMR.leeSharedInt("cantNotif", 0, anfitrion.app));
        assertEquals("Cierre: Hoy cerramos a las 23", guardado(anfitrion, 0));

        // All seen: the next login screen does not open the inbox; a new message opens it again.
        assertNull(bandeja(Robolectric.buildActivity(Ingreso.class).setup().get()));
        // With everything seen, a fresh login screen opens no inbox. The new message takes the
        // next free index, 1, and because it is unseen the inbox opens again.
        llega(anfitrion, "Caja", "La caja 2 no imprime");
        Ingreso ingreso = Robolectric.buildActivity(Ingreso.class).setup().get();
        anfitrion.girar(300);
        assertNotNull(bandeja(ingreso));
        assertEquals("Caja: La caja 2 no imprime", guardado(anfitrion, 1));
    }
}
