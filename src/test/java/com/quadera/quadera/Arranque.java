package com.quadera.quadera;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app as a tablet would, with Robolectric as the Android host, prints what the
 * screen shows and saves it as target/pantalla.png. Not a test (the normal run skips it):
 *   mvn -q test -Dtest=Arranque                                   login screen
 *   mvn -q test -Dtest=Arranque -Dmodo=demo                       the demo
 *   mvn -q test -Dtest=Arranque -Dmodo=ayuda                      the login screen's help: the tutorials
 *   mvn -q test -Dtest=Arranque -Dservidor=127.0.0.1 -Dmozo=Juan -Dclave=1111   a waiter logs in
 * -Dsegundos=N keeps it running N more seconds (the demo's first tick comes after about 10);
 * -Dcaptura=FILE saves the PNG elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arranca() throws Exception {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar();
        // The server IP is saved after the start and before any login.
        if (System.getProperty("servidor") != null) anfitrion.servidor(System.getProperty("servidor"));
        // The modes act only while the login screen is open. Otherwise the run just prints
        // whatever is on screen.
        if ("demo".equals(System.getProperty("modo")) && anfitrion.ingreso != null) {
            anfitrion.ingreso.findViewById(R.id.buttonModoDemo).performClick();
        } else if ("ayuda".equals(System.getProperty("modo")) && anfitrion.ingreso != null) {
            anfitrion.ingreso.findViewById(R.id.buttonAyuda).performClick();
            // The tutorials are built and kept on top so the printed texts and the capture show
            // them.
            anfitrion.pedidaPorIngreso();
        } else if (System.getProperty("mozo") != null && anfitrion.ingreso != null) {
            // Without -Dclave the password is empty.
            anfitrion.ingresaConServidor(System.getProperty("mozo"), System.getProperty("clave", ""));
        }
        // 2 s plus the extra seconds, for example -Dsegundos=10 turns 12000 ms.
        anfitrion.girar(2000 + 1000 * Long.getLong("segundos", 0));
        System.out.println("== Pantalla: " + anfitrion.enPantalla().getClass().getSimpleName());
        for (String texto : anfitrion.textos()) System.out.println("  " + texto);
        File png = new File(System.getProperty("captura", "target/pantalla.png"));
        anfitrion.captura(png);
        System.out.println("== Captura: " + png.getAbsolutePath());
    }

    /** Picks the waiter by name, types the password and presses the start button. */
    static void ingresa(Anfitrion anfitrion, String mozo, String clave) {
        Spinner mozos = (Spinner) anfitrion.ingreso.findViewById(R.id.spinnerMozos);
        for (int i = 0; i < mozos.getCount(); i++) {
            // No break: the last matching name wins, and with none the selection stays. Every
            // spinner item must be a Mozo or the cast fails.
            if (((Mozo) mozos.getItemAtPosition(i)).getNommozo().equals(mozo)) mozos.setSelection(i);
        }
        ((EditText) anfitrion.ingreso.findViewById(R.id.editTextContrasena)).setText(clave);
        anfitrion.ingreso.findViewById(R.id.buttonIngresar).performClick();
    }
}
