package com.quadera.quadera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.quadera.tallyutil.SharedPrefGAMR;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part, for the start and the tests under Robolectric: grants the storage
 * permission, gives the tablet's WiFi the address 127.0.0.1, points the database at the app's
 * folder, starts the activities the app asks for, hands their results back, and keeps the main
 * looper turning while the app's threads post to it.
 */
public class Anfitrion {

    public final Application app = RuntimeEnvironment.getApplication();
    public MainActivity main;
    private ActivityController<MainActivity> controlador;
    public Activity ingreso;
    private Intent pedidoIngreso;
    private ActivityController<? extends Activity> encima;

    public Anfitrion() throws Exception {
        // Granted up front so the app's storage permission checks pass without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // In quotes, as WifiManager reports SSIDs.
        shadowOf(wifi).setSSID("\"restaurante\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // the device's notification sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The folder is passed with a trailing slash.
        DatabaseHelper.setDbPath(app.getDatabasePath(DatabaseHelper.getDbName()).getParent() + "/");
    }

    /** The server IP saved on the tablet, as the manual IP dialog saves it. */
    public void servidor(String ip) {
        SharedPrefGAMR.escribeSharedString("KEY_IPSERVIDOR", ip, app);
        ConexionDHCP.leeIpServidor("");
        // The IP button is refreshed only while the login screen is open.
        if (ingreso instanceof Ingreso) ((Ingreso) ingreso).actualizaUIBotonIpServidor();
    }

    public MainActivity iniciar() {
        controlador = Robolectric.buildActivity(MainActivity.class).setup();
        main = controlador.get();
        // 1500 ms gives the start its posted work, including opening the login screen.
        girar(1500);
        return main;
    }

    /** The tablet turned: new qualifiers (e.g. "+port"); Android recreates MainActivity. */
    public void girarPantalla(String calificadores) {
        RuntimeEnvironment.setQualifiers(calificadores);
        // visible() attaches the new window so its views report isShown. main is reassigned
        // because Android makes a new instance.
        controlador.configurationChange().visible();
        main = controlador.get();
        girar(500);
    }

    /** The screen turns off and on again: MainActivity and its dialogs pause and resume. */
    public void pausaYReanuda() {
        controlador.pause().resume();
        girar(100);
    }

    /** Turns the main looper for about ms milliseconds of real time, as the device would. */
    public void girar(long ms) {
        // Real time, because the app's own threads need wall-clock time to post back. Each round
        // idles 25 ms of looper time and sleeps 25 ms, so 500 ms is about 20 rounds. The do-while
        // always runs at least one round, even for 0.
        long fin = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
            // Runs after every round, so a login screen started in that round is built before the
            // next one.
            atenderActividades();
        } while (System.currentTimeMillis() < fin);
    }

    /** Turns the looper until the condition holds, at most ms; says whether it held. */
    public boolean girarHasta(java.util.concurrent.Callable<Boolean> condicion, long ms) throws Exception {
        long fin = System.currentTimeMillis() + ms;
        // A condition already true returns at once without turning. An exception from the
        // condition passes out to the caller.
        while (!condicion.call()) {
            if (System.currentTimeMillis() > fin) return false;
            girar(50);
        }
        return true;
    }

    /**
     * Logs the waiter in against the saved server (a tablet not started yet starts with 127.0.0.1).
     * A fresh tablet lists only "Actualizar Mozos" (password 123): it brings the waiters first.
     */
    public void ingresaConServidor(final String mozo, String clave) throws Exception {
        // A tablet not started yet is started first and pointed at 127.0.0.1.
        if (main == null) {
            iniciar();
            servidor("127.0.0.1");
        }
        if (!listado(mozo)) {
            Arranque.ingresa(this, app.getString(R.string.actualizar_mozos), "123");
            // The result is not checked. If the waiter never appears, the login below fails
            // instead.
            girarHasta(() -> ingreso != null && listado(mozo), 15000);
        }
        Arranque.ingresa(this, mozo, clave);
        // Done once the login screen has finished and its result has been handed back.
        girarHasta(() -> ingreso == null, 15000);
        girar(300);
    }

    private static boolean listado(String mozo) {
        for (Mozo listado : Tablas.getMozos()) if (listado.getNommozo().equals(mozo)) return true;
        return false;
    }

    /** Starts what the app asked for and hands a finished login's result back to MainActivity. */
    private void atenderActividades() {
        // Before iniciar there is no activity whose starts could be read.
        if (main == null) return;
        Intent pedido = shadowOf(main).getNextStartedActivity();
        // getNextStartedActivity consumes the request. Only login screens are built here; any
        // other request is dropped.
        if (pedido != null && pedido.getComponent() != null && pedido.getComponent().getClassName().equals(Ingreso.class.getName())) {
            pedidoIngreso = pedido;
            ingreso = Robolectric.buildActivity(Ingreso.class, pedido).setup().get();
        }
        if (ingreso != null && ingreso.isFinishing()) {
            Activity hecho = ingreso;
            ingreso = null;
            // The same request intent goes back with the result, so MainActivity sees its own
            // request code.
            shadowOf(main).receiveResult(pedidoIngreso, shadowOf(hecho).getResultCode(), shadowOf(hecho).getResultIntent());
        }
    }

    /** Lets ms pass on the app's clock at once: its timers on the main looper run, nothing waits. */
    public void adelantar(long ms) {
        // Only the looper clock moves. Nothing sleeps, so work on the app's other threads gets no
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        atenderActividades();
    }

    /** The first view on screen (activity or open dialog) with this id (0: any) and text (null: any). */
    public View vista(int id, String texto) {
        List<View> raices = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Each open dialog goes in front, so dialogs are searched before the activity, the
            // last listed first.
            if (dialog.isShowing()) raices.add(0, dialog.getWindow().getDecorView());
        }
        raices.add(enPantalla().getWindow().getDecorView());
        for (View raiz : raices) {
            View vista = vista(raiz, id, texto);
            if (vista != null) return vista;
        }
        return null;
    }

    private static View vista(View view, int id, String texto) {
        // Hidden views are skipped together with everything below them.
        if (!view.isShown()) return null;
        // Depth-first, parent before children. With id 0 and text null the root itself matches.
        if ((id == 0 || view.getId() == id) && (texto == null || view instanceof TextView && texto.equals(((TextView) view).getText().toString()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hallada = vista(((ViewGroup) view).getChildAt(i), id, texto);
                if (hallada != null) return hallada;
            }
        }
        return null;
    }

    /** The screen the login screen asked for (its help button: the tutorials), shown on top while open. */
    public ActivityController<? extends Activity> pedidaPorIngreso() throws Exception {
        Intent pedido = shadowOf(ingreso).getNextStartedActivity();
        // A start from the login screen must be pending, or pedido is null.
        encima = Robolectric.buildActivity(Class.forName(pedido.getComponent().getClassName()).asSubclass(Activity.class), pedido).setup();
        return encima;
    }

    /** Ends the app as its process would: it keeps its open database and start flags in statics, so the next test starts afresh. */
    public static void apagar() {
        // The static database is closed so the next test opens its own.
        DatabaseHelper.getMyDataBase().close();
        MainActivity.setDesde_subactivity(false);
        Constants.setProbandoPopappSinConexion(false);
        Constants.MODO_DESARROLLADOR = false;
    }

    /** The login screen's demo button, as a new user enters the demo. */
    public static Anfitrion entraAlDemo() throws Exception {
        Anfitrion anfitrion = new Anfitrion();
        anfitrion.iniciar();
        // iniciar leaves the login screen open, so ingreso is set here.
        anfitrion.ingreso.findViewById(R.id.buttonModoDemo).performClick();
        anfitrion.girar(1000);
        return anfitrion;
    }

    /** The first column of each row the query gives, joined with commas. */
    public static String consulta(String sql) {
        StringBuilder filas = new StringBuilder();
        try (Cursor cursor = DatabaseHelper.getMyDataBase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) filas.append(filas.length() > 0 ? "," : "").append(cursor.getString(0));
        }
        return filas.toString();
    }

    public Activity enPantalla() {
        // A screen on top counts until it finishes, then the login screen or MainActivity shows
        // again.
        if (encima != null && !encima.get().isFinishing()) return encima.get();
        return ingreso != null ? ingreso : main;
    }

    /** Texts on the screen: the activity shown, its open dialogs and the last toast. */
    public List<String> textos() {
        List<String> textos = new ArrayList<>();
        textos(enPantalla().getWindow().getDecorView(), textos);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) textos(dialog.getWindow().getDecorView(), textos);
        }
        Toast toast = ShadowToast.getLatestToast();
        // Only toasts that have a view add their texts.
        if (toast != null && toast.getView() != null) textos(toast.getView(), textos);
        return textos;
    }

    private static void textos(View view, List<String> textos) {
        if (!view.isShown()) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            textos.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textos(((ViewGroup) view).getChildAt(i), textos);
        }
    }

    /** Saves a PNG of the screen and its open dialogs. */
    public void captura(File archivo) throws Exception {
        View pantalla = enPantalla().getWindow().getDecorView();
        // At least 1 px, since createBitmap rejects a zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, pantalla.getWidth()), Math.max(1, pantalla.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        pantalla.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View vista = dialog.getWindow().getDecorView();
            canvas.save();
            // Dialogs are centred over the screen. For example, a 600 px dialog on 1280 px starts
            // at 340.
            canvas.translate((pantalla.getWidth() - vista.getWidth()) / 2f, (pantalla.getHeight() - vista.getHeight()) / 2f);
            vista.draw(canvas);
            canvas.restore();
        }
        // Creates the folders so a path under a new directory can be written.
        archivo.getParentFile().mkdirs();
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
