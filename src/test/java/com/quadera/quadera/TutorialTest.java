/*
 * Drives the tutorial screen under Robolectric, with the catalogue read from the JSON file named
 * by FirebaseDatabase.PROP_ARCHIVO and photos copied from the folder named by
 * FirebaseStorage.PROP_CARPETA. Each test opens the screen, either from the login screen's help
 * button or with the same intent built by hand, then turns the main looper through Anfitrion.girar
 * so that posted catalogue deliveries and downloads happen before it checks titles, the Siguiente
 * text and files under files/tutoriales. Tests that set those properties depend on the @After
 * method clearing them again.
 */
package com.quadera.quadera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.quadera.quadera.tallyutil.SharedPrefGAMR;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorials from the login screen's help, on the Firebase stand-in's data (stubs/firebase). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TutorialTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @After
    public void limpiar() {
        // The database reads this property again on every delivery, so a path left here would feed
        // one test's catalogue into the next; once cleared, the default tree file applies again.
        System.clearProperty(FirebaseDatabase.PROP_ARCHIVO);
        System.clearProperty(FirebaseStorage.PROP_CARPETA);
    }

    /**
     * Clicks help, takes the activity the login screen asked to start, then turns the looper 1500
     * ms so the catalogue delivery posted to the main thread runs.
     */
    private static ActivityController<? extends Activity> ayuda(Anfitrion anfitrion) throws Exception {
        anfitrion.ingreso.findViewById(R.id.buttonAyuda).performClick();
        ActivityController<? extends Activity> tutorial = anfitrion.pedidaPorIngreso();
        anfitrion.girar(1500);
        return tutorial;
    }

    /** The same start as the help button's (the login screen is started once per test class). */
    private static ActivityController<ActivityTutorial> abre(Anfitrion anfitrion) {
        Intent intent = new Intent(anfitrion.app, ActivityTutorial.class);
        // The extra carries the constant as both key and value, the same pair the help button is
        // expected to send.
        intent.putExtra(Constants.EXTRA_NO_SE_COMO_POPAPP_RESTO, Constants.EXTRA_NO_SE_COMO_POPAPP_RESTO);
        // setup() runs create, start, resume and the first layout, so the screen is live before
        // the looper turns.
        ActivityController<ActivityTutorial> tutorial = Robolectric.buildActivity(ActivityTutorial.class, intent).setup();
        anfitrion.girar(1500);
        return tutorial;
    }

    private static String titulo(ActivityController<? extends Activity> tutorial) {
        // The tests expect titles in the form "module title - fx name", e.g. "Mozo v1 - Ingresar".
        return ((ActivityTutorial) tutorial.get()).getSupportActionBar().getTitle().toString();
    }

    private static TextView siguiente(ActivityController<? extends Activity> tutorial) {
        return (TextView) tutorial.get().findViewById(R.id.tvNext);
    }

    /** Shows the last slide of the fx on screen. */
    private static void ultimaSlide(Anfitrion anfitrion, ActivityController<? extends Activity> tutorial) {
        ViewPager pager = (ViewPager) tutorial.get().findViewById(R.id.container);
        // The last page is count - 1; with 3 slides this selects index 2.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        anfitrion.girar(300);
    }

    @Test
    public void laAyudaDelIngresoMuestraComoIngresarConFotosLinksYSiguienteYLaRotacionConservaLaEleccion() throws Exception {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar();
        ActivityController<? extends Activity> tutorial = ayuda(anfitrion);

        // The entry tutorial.
        assertEquals("App del mozo - Ingresar como mozo", titulo(tutorial));
        assertTrue(anfitrion.textos().contains("Elegí tu nombre en la lista de mozos."));
        // The photo came from the Storage stand-in into files/tutoriales and shows.
        File tutoriales = new File(anfitrion.app.getFilesDir(), "tutoriales");
        assertTrue(new File(tutoriales, "ingresar1.jpg").isFile());
        ImageView foto = (ImageView) anfitrion.vista(R.id.image, null);
        // At most 100 turns of 50 ms, about 5 seconds, for Picasso's background decode to set a
        // BitmapDrawable.
        for (int i = 0; i < 100 && !(foto.getDrawable() instanceof BitmapDrawable); i++) anfitrion.girar(50); // Picasso's threads
        assertTrue(foto.getDrawable() instanceof BitmapDrawable);
        // On the first slide of a fx the next button stays hidden; it appears on the last slide.
        assertEquals(View.INVISIBLE, siguiente(tutorial).getVisibility());

        // Last slide: link with its icon, and Siguiente names the next fx.
        ultimaSlide(anfitrion, tutorial);
        assertTrue(new File(tutoriales, "icoConexion.jpg").isFile());
        // The button text is "Siguiente", a newline, then the next fx's full title.
        assertEquals("Siguiente\nApp del mozo - Tomar un pedido", siguiente(tutorial).getText().toString());
        siguiente(tutorial).performClick();
        anfitrion.girar(300);
        assertEquals("App del mozo - Tomar un pedido", titulo(tutorial));
        assertEquals(3, ((ViewPager) tutorial.get().findViewById(R.id.container)).getAdapter().getCount());

        // The drawer lists the modules and the open module's fxs; back to the first one from there,
        // then its link mod/conexion/fx/buscarServidor opens that fx.
        ((DrawerLayout) tutorial.get().findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        anfitrion.girar(500);
        // Fx rows are indented with five spaces under their module's title.
        assertTrue(anfitrion.textos().containsAll(Arrays.asList("App del mozo", "     Tomar un pedido", "Conexión con la caja")));
        ((View) anfitrion.vista(R.id.tvTitulo, "     Ingresar como mozo").getParent()).performClick();
        ultimaSlide(anfitrion, tutorial);
        anfitrion.vista(R.id.tvLinkDesc, "¿No conecta? Buscá el servidor").performClick();
        anfitrion.girar(300);
        assertEquals("Conexión con la caja - Buscar el servidor", titulo(tutorial));

        // Rotation: the view model keeps the choice.
        tutorial.recreate();
        anfitrion.girar(1500);
        assertEquals("Conexión con la caja - Buscar el servidor", titulo(tutorial));

        // A web link opens the browser.
        ultimaSlide(anfitrion, tutorial);
        anfitrion.vista(R.id.tvLinkDesc, "Ver la guía de instalación").performClick();
        Intent web = shadowOf(tutorial.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://servidor-resto.example/comenzar", web.getDataString());
    }

    private File catalogo(int version, String titulo) throws Exception {
        return catalogo(version, titulo, "");
    }

    private File catalogo(int version, String titulo, String foto) throws Exception {
        // The remote version goes in modulosv0; foto is spliced into the first slide's object,
        // e.g. ",\"foto\":\"rota\"" yields {"descr":"Elegí tu nombre","foto":"rota"}, while ""
        // leaves the slide without a photo.
        String json = "{\"appmozo\":{\"ultimaVersionUrgente\":0,\"ultimaVersion\":39},\"modulosv0\":" + version + ",\"modulos\":{\"v0\":{"
                + "\"m1\":{\"id\":\"popappmozo\",\"titulo\":\"" + titulo + "\",\"fxs\":{"
                + "\"ingresarMozo\":{\"nom\":\"Ingresar\",\"orden\":1,\"slides\":[{\"descr\":\"Elegí tu nombre\"" + foto + "}]},"
                + "\"tomarPedido\":{\"nom\":\"Pedido\",\"orden\":2,\"slides\":[{\"descr\":\"Tocá un plato\"}]}}},"
                + "\"m2\":{\"id\":\"conexion\",\"titulo\":\"Conexión\",\"fxs\":{"
                + "\"buscarServidor\":{\"nom\":\"Buscar\",\"orden\":1,\"slides\":[{\"descr\":\"Tocá Buscar servidor\"}]}}}}}}";
        // A new temporary file per call, so each setProperty points at a distinct catalogue.
        File archivo = carpeta.newFile();
        Files.write(archivo.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return archivo;
    }

    @Test
    public void siguientePasaAlPrimerFxDelModuloQueSigueYElCatalogoSeReleeDeRoomSiLaVersionNoEsMasNueva() throws Exception {
        System.setProperty(FirebaseDatabase.PROP_ARCHIVO, catalogo(1, "Mozo v1").getPath());
        Anfitrion anfitrion = new Anfitrion();
        ActivityController<? extends Activity> tutorial = abre(anfitrion);
        assertEquals("Mozo v1 - Ingresar", titulo(tutorial));

        // Next fx: in the module, then the first fx of the next module, then none.
        siguiente(tutorial).performClick();
        anfitrion.girar(300);
        // Pedido (orden 2) is the last fx of m1, so Siguiente now names the lowest-orden fx of m2.
        assertEquals("Siguiente\nConexión - Buscar", siguiente(tutorial).getText().toString());
        siguiente(tutorial).performClick();
        anfitrion.girar(300);
        assertEquals("Conexión - Buscar", titulo(tutorial));
        // After the last fx of the last module there is nothing next, so the button hides.
        assertEquals(View.INVISIBLE, siguiente(tutorial).getVisibility());
        // Destroyed so the next abre builds a fresh activity that reads the catalogue again.
        tutorial.pause().stop().destroy();

        // The download stored its version; now equal to the remote one, the catalogue comes from
        // Room, not from the changed remote data; a newer remote version downloads it again.
        assertEquals(1, SharedPrefGAMR.leeSharedInt("mypopapp_keyVersionModulos", 0, anfitrion.app));
        // Same version 1 but a different title: the title still reading "Mozo v1" shows the
        // catalogue came from Room.
        System.setProperty(FirebaseDatabase.PROP_ARCHIVO, catalogo(1, "Mozo v2").getPath());
        tutorial = abre(anfitrion);
        assertEquals("Mozo v1 - Ingresar", titulo(tutorial));
        tutorial.pause().stop().destroy();
        // Version 2 is above the stored 1, so the catalogue is downloaded and the new title shows.
        System.setProperty(FirebaseDatabase.PROP_ARCHIVO, catalogo(2, "Mozo v2").getPath());
        tutorial = abre(anfitrion);
        assertEquals("Mozo v2 - Ingresar", titulo(tutorial));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes for real
    public void unaFotoQueNoSeDecodificaSeBajaUnaSolaVez() throws Exception {
        File bucket = carpeta.newFolder();
        File rota = new File(bucket, "tutoriales/rota.jpg");
        rota.getParentFile().mkdirs();
        // Bytes that no image decoder accepts, so decoding fails under native graphics.
        Files.write(rota.toPath(), "no es una imagen".getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseStorage.PROP_CARPETA, bucket.getPath());
        System.setProperty(FirebaseDatabase.PROP_ARCHIVO, catalogo(1, "Mozo", ",\"foto\":\"rota\"").getPath());
        Anfitrion anfitrion = new Anfitrion();
        abre(anfitrion);
        anfitrion.girar(1500);
        // Brought once and kept: with the file gone from Storage it is still there.
        File bajada = new File(anfitrion.app.getFilesDir(), "tutoriales/rota.jpg");
        assertTrue(bajada.isFile());
        // With the source gone, the local copy still existing after another 1500 ms shows it was
        // neither fetched again nor removed after the failed decode.
        rota.delete();
        anfitrion.girar(1500);
        assertTrue(bajada.isFile());
    }
}
