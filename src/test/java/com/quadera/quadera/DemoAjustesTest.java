/*
 * Drives the demo under Robolectric on a landscape tablet-sized screen. Each test builds an
 * Anfitrion and enters the demo, then works the navigation drawer, its dialogs and the toolbar
 * gestures. It checks the outcome in views, in SQLite rows read through Anfitrion.consulta, in
 * SharedPreferences and in static Constants fields. The helpers find the work at hand: drawer
 * picks an item, enDialogo finds a widget inside the newest dialog, and acepta presses its OK.
 * adelantar moves the clock after each step so queued UI work has run before the assertions, and
 * apaga calls Anfitrion.apagar after every test.
 */
package com.quadera.quadera;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quadera.quadera.tallyutil.SharedPrefGAMR;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo's drawer settings and the developer mode with its popup and protocol log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DemoAjustesTest {

    /**
     * JUnit runs this after each test whether it passed or failed, so the teardown also happens
     * when an assertion throws halfway.
     */
    @After
    public void apaga() {
        Anfitrion.apagar();
    }

    /** The demo on a tablet that already has its server saved: the drawer shows its setup items. */
    static Anfitrion entraAlDemoConServidorGuardado() throws Exception {
        // The order matters: the server address is saved before the demo button is pressed, so the
        // demo opens on a tablet that already has a server. The first test's check that
        // nav_sectores and nav_soporte are visible rests on this.
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar();
        anfitrion.servidor("127.0.0.1");
        anfitrion.ingreso.findViewById(R.id.buttonModoDemo).performClick();
        // One second of looper time lets the demo finish starting before callers reach into
        // anfitrion.main.
        anfitrion.girar(1000);
        return anfitrion;
    }

    /**
     * Drawer titles carry the setting's current value, for example "Confirmar envíos: SI", so the
     * tests read each setting back from its title.
     */
    static String titulo(Anfitrion anfitrion, int item) {
        return ((NavigationView) anfitrion.main.findViewById(R.id.nav_view)).getMenu().findItem(item).getTitle().toString();
    }

    /** Picks the drawer item as the drawer does (no looper turn: it would take the started activity). */
    static void drawer(Anfitrion anfitrion, int item) {
        anfitrion.main.onNavigationItemSelected(((NavigationView) anfitrion.main.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /**
     * This is for items that open a dialog: 100 ms of clock lets the dialog show before the test
     * looks for its views.
     */
    static void drawerYGira(Anfitrion anfitrion, int item) {
        drawer(anfitrion, item);
        anfitrion.adelantar(100);
    }

    /** Presses OK on the newest dialog. */
    static void acepta(Anfitrion anfitrion) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moving the clock lets the work the OK handler posts, such as the title refresh, run
        // before the caller asserts.
        anfitrion.adelantar(100);
    }

    /** The first view of that class in the newest dialog. */
    static <T extends View> T enDialogo(Class<T> clase, View vista) {
        // The search is depth-first, parent before children, so the first match in layout order
        // wins when the dialog holds more than one of that class.
        if (clase.isInstance(vista)) return clase.cast(vista);
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            T hallada = enDialogo(clase, ((ViewGroup) vista).getChildAt(i));
            if (hallada != null) return hallada;
        }
        return null;
    }

    /**
     * The dialog must already be on screen (drawerYGira before this), because the search starts
     * from the decor view of the latest dialog.
     */
    static <T extends View> T enDialogo(Class<T> clase) {
        return enDialogo(clase, ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void losAjustesDelCajonSeGuardanYRigenEnElDemo() throws Exception {
        Anfitrion anfitrion = entraAlDemoConServidorGuardado();
        Menu menu = ((NavigationView) anfitrion.main.findViewById(R.id.nav_view)).getMenu();
        // Both items are checked before anything else because they are the setup items that the
        // saved server makes visible.
        assertTrue(menu.findItem(R.id.nav_sectores).isVisible() && menu.findItem(R.id.nav_soporte).isVisible());

        // Active sectors: without Terraza its tables leave the grid.
        drawerYGira(anfitrion, R.id.nav_sectores);
        // Tapping Terraza switches it off. Both sectors start active, so the saved column reads 1
        // and then 0 in idsector order.
        anfitrion.vista(R.id.radioButton, "Terraza").performClick();
        anfitrion.vista(R.id.boton_guardar_chooser, null).performClick();
        anfitrion.adelantar(100);
        assertEquals("1,0", Anfitrion.consulta("select activado from SECTOR order by idsector"));
        // Without Terraza the grid drops from the demo's 8 tables (see the next test) to 6.
        assertEquals(6, DemoMesasTest.grilla(anfitrion).getChildCount());
        // The grid dialog is closed so that the drawer's own dialogs are the newest ones for
        // enDialogo and acepta below.
        anfitrion.main.dialogGridMesas.dismiss();

        // This item toggles at once with no dialog, so its title can be read with no clock moved.
        drawer(anfitrion, R.id.nav_dialog_confirmar);
        assertEquals("Confirmar envíos: SI", titulo(anfitrion, R.id.nav_dialog_confirmar));

        drawerYGira(anfitrion, R.id.nav_agrupar_items);
        // Unchecking the switch gives "NO" in the title, yet agrupar_y_sortear is stored as true
        // (checked below): the stored flag is the opposite of the switch.
        enDialogo(SwitchCompat.class).setChecked(false);
        acepta(anfitrion);
        assertEquals("Agrupar Items: NO ...", titulo(anfitrion, R.id.nav_agrupar_items));

        drawerYGira(anfitrion, R.id.nav_defecto_delivery);
        // With no id given, vista finds each option by its text alone.
        anfitrion.vista(0, "Permitir pedidos delivery y express").performClick();
        anfitrion.vista(0, "EXPRESS").performClick();
        acepta(anfitrion);
        assertEquals("Deliv. o Express: SI (EXPRESS)", titulo(anfitrion, R.id.nav_defecto_delivery));

        // Without WiFi validation a tablet with no WiFi address still counts as connected.
        drawer(anfitrion, R.id.nav_validar_conexion_wifi);
        assertEquals(anfitrion.app.getString(R.string.validar_conectado_a_wifi) + ": NO", titulo(anfitrion, R.id.nav_validar_conexion_wifi));
        // An empty WifiInfo has no network details; with validation off, isConnectedToWifi still
        // has to return true.
        shadowOf((WifiManager) anfitrion.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        assertTrue(WifiConfig.isConnectedToWifi(anfitrion.app));

        // Stored as the code stores them; the next start reads them back.
        assertTrue(SharedPrefGAMR.leeSharedBool("confirmarEnvios", false, anfitrion.app));
        assertTrue(SharedPrefGAMR.leeSharedBool("agrupar_y_sortear", false, anfitrion.app));
        // porDefecto holds 3 for the EXPRESS choice; getPorDefecto below confirms it after the
        // reload.
        assertEquals(3, SharedPrefGAMR.leeSharedInt("porDefecto", 0, anfitrion.app));
        assertFalse(SharedPrefGAMR.leeSharedBool("validarWifi", true, anfitrion.app));
        // Each static is set opposite to its saved value, so the next assertion passes only if
        // cargar_datos_barra reloads every one of them from preferences.
        Constants.confirmarEnvios = false;
        Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR = false;
        Constants.delivery = false;
        Constants.validarConexionWIFI = true;
        anfitrion.main.cargar_datos_barra();
        assertTrue(Constants.confirmarEnvios && Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR && Constants.delivery && !Constants.validarConexionWIFI);
        assertEquals(Constants.PorDefecto.EXPRESS, Constants.getPorDefecto());

        // The support card opens its links; rating goes to the store (nothing is opened here).
        drawerYGira(anfitrion, R.id.nav_soporte);
        anfitrion.vista(R.id.textViewWhatsapp, null).performClick();
        // getNextStartedActivity takes the intent off the queue, so each check sees only what the
        // click just before it started.
        assertEquals(Constants.URL_WHATSAPP_MENSAJE, shadowOf(anfitrion.main).getNextStartedActivity().getDataString());
        drawer(anfitrion, R.id.nav_calif);
        assertEquals("market://details?id=com.quadera.quadera", shadowOf(anfitrion.main).getNextStartedActivity().getDataString());
        // Rating also records the playStore flag, and afterwards the support card is no longer on
        // screen.
        assertTrue(SharedPrefGAMR.leeSharedBool("playStore", false, anfitrion.app));
        assertNull(anfitrion.vista(R.id.textViewWhatsapp, null));
    }

    @Test
    public void losSectoresNoSeGuardanSinNingunoYCancelarDevuelveLosDeAntes() throws Exception {
        Anfitrion anfitrion = entraAlDemoConServidorGuardado();
        drawerYGira(anfitrion, R.id.nav_sectores);
        // After every sector is deselected, saving is refused: the chooser stays open and the
        // table still holds both sectors active.
        anfitrion.vista(R.id.boton_deSelecTodo, null).performClick();
        anfitrion.vista(R.id.boton_guardar_chooser, null).performClick();
        anfitrion.adelantar(100);
        assertNotNull(anfitrion.vista(R.id.lista_sectores, null));
        assertEquals("1,1", Anfitrion.consulta("select activado from SECTOR order by idsector"));
        // Back does not close it: only cancel or accept leave.
        ShadowDialog.getLatestDialog().onBackPressed();
        anfitrion.adelantar(100);
        assertNotNull(anfitrion.vista(R.id.lista_sectores, null));
        // Cancel puts the in-memory sectors back as they were before the chooser opened, so the
        // grid shows all 8 tables again.
        anfitrion.vista(R.id.boton_cancelar_chooser, null).performClick();
        anfitrion.adelantar(100);
        assertTrue(Tablas.getSectores().get(0).isActivado() && Tablas.getSectores().get(1).isActivado());
        assertEquals(8, DemoMesasTest.grilla(anfitrion).getChildCount());
    }

    @Test
    public void elModoDesarrolladorSeActivaConSuSecuenciaYSuMenuCambiaLaTabletCopiaLaBaseYElHeartbeat() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        View logo = anfitrion.main.findViewById(R.id.imageViewLogoToolBar), estrella = anfitrion.main.findViewById(R.id.favoritos);
        // The unlock sequence is logo, logo, star, logo, logo, star, logo. The last test shows
        // that one extra logo tap at the start breaks it.
        for (View toque : new View[]{logo, logo, estrella, logo, logo, estrella, logo}) toque.performClick();
        assertTrue(Constants.MODO_DESARROLLADOR);
        // In developer mode the version text gains a suffix after " - ".
        assertTrue(((TextView) anfitrion.main.findViewById(R.id.textViewVersionActionBar)).getText().toString().startsWith(anfitrion.app.getString(R.string.version) + " - "));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());

        // The popup's items are sent straight to the activity's listener, and the same popup
        // object serves every later item.
        anfitrion.main.onMenuItemClick(popup.getMenu().findItem(R.id.cambioidtablet));
        anfitrion.adelantar(100);
        // A number past an int is refused and the dialog stays.
        ((EditText) anfitrion.vista(R.id.editText, null)).setText("99999999999");
        anfitrion.vista(R.id.buttonok, null).performClick();
        assertEquals("0", Anfitrion.consulta("select idtablet from TABLET"));
        ((EditText) anfitrion.vista(R.id.editText, null)).setText("7");
        anfitrion.vista(R.id.buttonok, null).performClick();
        // An accepted id is written both to the TABLET row and to the in-memory tablet.
        assertEquals("7", Anfitrion.consulta("select idtablet from TABLET"));
        assertEquals(7, Tablas.getTablet().getIdtablet());

        anfitrion.main.onMenuItemClick(popup.getMenu().findItem(R.id.copiarBD));
        // The copy goes under the app's external files directory. A length equal to the live
        // database file is the sign of a whole copy.
        File copia = new File(anfitrion.app.getExternalFilesDir(null), "Log/CopiaAndroid.db");
        assertEquals(new File(DatabaseHelper.getDbPath() + DatabaseHelper.getDbName()).length(), copia.length());

        anfitrion.main.onMenuItemClick(popup.getMenu().findItem(R.id.tiempoHeartBeat));
        // The heartbeat wait is typed as text; pressing OK must turn 8 into Conexion's static
        // setting.
        enDialogo(EditText.class).setText("8");
        acepta(anfitrion);
        assertEquals(8, Conexion.getTiempoEsperaHeartbeat());

        // The protocol log: long press on the bell lists what the connection logged, newest first.
        anfitrion.main.getConexion().actualizaLog(new LogEnPantalla("Envio Solicitud", "Mensaje: |20|", "12:00:00.000"));
        anfitrion.main.findViewById(R.id.imageViewNotificaciones).performLongClick();
        anfitrion.adelantar(100);
        anfitrion.main.getConexion().actualizaLog(new LogEnPantalla("Recepcion Respuesta", "Mensaje: |20|ok", "12:00:01.000"));
        anfitrion.adelantar(100);
        ListView log = (ListView) anfitrion.vista(R.id.listViewLog, null);
        // Two rows, newest first: the reply logged after the list opened sits at row 0.
        assertEquals(2, log.getChildCount());
        assertEquals("Recepcion Respuesta", ((TextView) log.getChildAt(0).findViewById(R.id.textViewTituloNotif)).getText().toString());
    }

    @Test
    public void unaSecuenciaEquivocadaNoActivaElModoYLaCampanaSigueAbriendoLasNotificaciones() throws Exception {
        Anfitrion anfitrion = Anfitrion.entraAlDemo();
        View logo = anfitrion.main.findViewById(R.id.imageViewLogoToolBar), estrella = anfitrion.main.findViewById(R.id.favoritos);
        // An extra logo tap at the start spoils the sequence, so the mode stays off and no popup
        // menu is ever created.
        for (View toque : new View[]{logo, logo, logo, estrella, logo, logo, estrella, logo}) toque.performClick();
        assertFalse(Constants.MODO_DESARROLLADOR);
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        anfitrion.adelantar(2500);
        anfitrion.main.findViewById(R.id.imageViewNotificaciones).performLongClick();
        anfitrion.adelantar(100);
        // Without developer mode, the long press on the bell opens the notification list instead
        // of the protocol log.
        assertNull(anfitrion.vista(R.id.listViewLog, null));
        assertNotNull(anfitrion.vista(R.id.listViewNotificaciones, null));
    }
}
