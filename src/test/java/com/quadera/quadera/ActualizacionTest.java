/*
 * Tests the login screen's update check and the rule that hides the start button for a forced
 * update. publica writes a JSON file and points FirebaseDatabase.PROP_ARCHIVO at it, so the next
 * Ingreso built by otraVezElIngreso reads that data. The first test takes one Anfitrion through no
 * update, an update offered, the notice after a login, and an urgent update, in that order,
 * because each step builds on the stored FIREVERSION row and the files in the downloads folder.
 * limpiar clears the property and stops any PosServer after each test.
 */
package com.quadera.quadera;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.quadera.quadera.modelo.ClassFireVersion;
import com.quadera.quadera.modelo.POJOFireVersion;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import posserver.PosServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check of the login screen on the Firebase stand-in's data, the notice after a
 * login, and the forced-update gate. Logs in against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ActualizacionTest {

    /**
     * TemporaryFolder deletes the written JSON files once each test ends.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    /**
     * Set only in the first test. It stays null otherwise, so limpiar skips stopping it.
     */
    private PosServer servidor;

    @After
    public void limpiar() {
        // Cleared so that a later test does not read this test's data file.
        System.clearProperty(FirebaseDatabase.PROP_ARCHIVO);
        if (servidor != null) servidor.stop();
    }

    /** Version 40 published in the stand-in's data, urgent (ultimaVersionUrgente 40) or not. */
    private void publica(int ultimaVersionUrgente) throws Exception {
        // The version is always 40. An argument of 0 gives urgente false and ultimaUrgente 0, and
        // 40 gives urgente true and ultimaUrgente 40.
        String json = "{\"appmozo\":{\"ultimaVersionUrgente\":" + ultimaVersionUrgente + ",\"ultimaVersion\":40,"
                + "\"listaVersiones\":{\"version40\":{\"pushIdFire\":\"version40\",\"version\":40,"
                + "\"linkDescarga\":\"https:;;app,example;descargas;appmozo-40,apk\",\"urgente\":" + (ultimaVersionUrgente > 0)
                + ",\"ultimaUrgente\":" + ultimaVersionUrgente + "}}}}";
        File archivo = carpeta.newFile();
        Files.write(archivo.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseDatabase.PROP_ARCHIVO, archivo.getPath());
    }

    /** The login screen shown again (as at the next start): it runs the check once more. */
    private static Ingreso otraVezElIngreso(Anfitrion anfitrion) {
        // setup runs the activity through create, start and resume. Turning the looper afterwards
        // lets the work the check posts run before the assertions.
        Ingreso ingreso = Robolectric.buildActivity(Ingreso.class).setup().get();
        anfitrion.girar(500);
        return ingreso;
    }

    private static int[] versionGuardada() {
        // Exactly one row is required, so publishing a second time must replace the FIREVERSION
        // row rather than add one. The result is {version, ultimaurgente}.
        try (Cursor c = DatabaseHelper.getMyDataBase().rawQuery("SELECT version, ultimaurgente FROM FIREVERSION", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return new int[]{c.getInt(0), c.getInt(1)};
        }
    }

    @Test
    public void sinVersionNuevaNoHayActualizacionUnaNuevaSeAvisaTrasIngresarYSiEsUrgenteOcultaIngresar() throws Exception {
        Anfitrion anfitrion = new Anfitrion();
        File descargas = anfitrion.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // A file named like an earlier download. Starting the app must delete it.
        File vieja = new File(descargas, "version38.apk");
        assertTrue(vieja.createNewFile());

        // The stand-in's data: version 39, this build. APKs downloaded before are removed.
        anfitrion.iniciar();
        TextView actualizacion = (TextView) anfitrion.ingreso.findViewById(R.id.textViewActualizacion);
        assertEquals("No hay actualizaciones", actualizacion.getText().toString());
        assertFalse(vieja.exists());

        // Version 40 is published: stored in FIREVERSION, its link opens the download.
        publica(0);
        Ingreso ingreso = otraVezElIngreso(anfitrion);
        assertEquals("Descarga la nueva actualización del PlayStore!", ((TextView) ingreso.findViewById(R.id.textViewActualizacion)).getText().toString());
        assertEquals(View.VISIBLE, ingreso.findViewById(R.id.buttonIngresar).getVisibility());
        assertEquals(40, versionGuardada()[0]);
        ingreso.findViewById(R.id.textViewActualizacion).performClick();
        // The download's start is read from MainActivity's shadow, the activity Anfitrion started
        // the app with.
        Intent descarga = shadowOf(anfitrion.main).getNextStartedActivity();
        // The stored link is not this address as written. The assertion checks what the click
        // turns it into.
        assertEquals("https://app.example/descargas/appmozo-40.apk", descarga.getDataString());

        // With the APK downloaded, a login posts the "update ready" notice.
        assertTrue(new File(descargas, "version40.apk").createNewFile());
        PosServer.Config config = new PosServer.Config();
        config.log = false;
        servidor = new PosServer(config);
        servidor.start();
        anfitrion.servidor("127.0.0.1");
        anfitrion.ingresaConServidor("Juan", "1111");
        // A null ingreso means Anfitrion saw the login finish and handed its result back to
        // MainActivity.
        assertEquals(null, anfitrion.ingreso);
        Notificacion aviso = Tablas.getNotificaciones().get(0);
        assertEquals(anfitrion.app.getString(R.string.hay_actualizacion), aviso.getTitulo());
        assertEquals(anfitrion.app.getString(R.string.mensaje_hay_actualizacion), aviso.getDescripcion());

        // Version 40 made urgent: the login screen hides its start button.
        publica(40);
        ingreso = otraVezElIngreso(anfitrion);
        // The second column now holds 40 after the urgent publish.
        assertEquals(40, versionGuardada()[1]);
        assertEquals(View.INVISIBLE, ingreso.findViewById(R.id.buttonIngresar).getVisibility());
    }

    @Test
    public void laActualizacionObligatoriaPideVersionYUrgenteMayoresQueLaInstalada() {
        TextView iniciar = new TextView(org.robolectric.RuntimeEnvironment.getApplication());
        // Each case is {version, ultimaUrgente, expected visibility}. The button is hidden only
        // when both exceed the installed 39: {39,40} and {40,39} keep it visible, and {40,40}
        // hides it.
        int[][] casos = {{39, 40, View.VISIBLE}, {40, 39, View.VISIBLE}, {40, 40, View.INVISIBLE}};
        for (int[] caso : casos) {
            ClassFireVersion.setFireVersion(new POJOFireVersion("v", caso[0], "", false, caso[1]));
            ClassFireVersion.actualizaBotonesPorFire(iniciar);
            assertEquals(caso[2], iniciar.getVisibility());
        }
    }
}
