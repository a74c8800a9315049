/*
 * Starts the app through Anfitrion without the demo helper and walks the login screen. The bundled
 * menu is loaded and the waiter spinner holds only the actualizar_mozos entry. A wrong password
 * leaves the login open with an error on the password field, and the demo button closes it into
 * the offline mode.
 */
package com.quadera.quadera;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start, as the README's start command runs it: login screen, wrong password, demo entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class IngresoTest {

    @Test
    public void elInicioMuestraElIngresoQueRechazaUnaClaveIncorrectaYEntraAlDemo() throws Exception {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar();

        // A fresh tablet: the copied Base.db is loaded and only the placeholder waiter is listed.
        assertNotNull(anfitrion.ingreso);
        assertFalse(Tablas.getComidas().isEmpty());
        Spinner mozos = (Spinner) anfitrion.ingreso.findViewById(R.id.spinnerMozos);
        assertEquals(1, mozos.getCount());
        assertEquals(anfitrion.app.getString(R.string.actualizar_mozos), ((Mozo) mozos.getItemAtPosition(0)).getNommozo());

        // 999 is rejected for the placeholder waiter: the login screen stays and
        // editTextContrasena carries an error.
        Arranque.ingresa(anfitrion, anfitrion.app.getString(R.string.actualizar_mozos), "999");
        anfitrion.girar(300);
        assertNotNull(anfitrion.ingreso);
        assertNotNull(((EditText) anfitrion.ingreso.findViewById(R.id.editTextContrasena)).getError());

        anfitrion.ingreso.findViewById(R.id.buttonModoDemo).performClick();
        anfitrion.girar(1000);
        // After the demo button there is no login screen, the offline testing flag is set and the
        // favoritos text is on screen.
        assertNull(anfitrion.ingreso);
        assertTrue(Constants.isProbandoPopappSinConexion());
        assertTrue(anfitrion.textos().contains(anfitrion.app.getString(R.string.favoritos)));
    }
}
