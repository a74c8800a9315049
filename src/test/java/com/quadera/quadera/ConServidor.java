package com.quadera.quadera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

import static org.junit.Assert.assertTrue;

/** What the tests against the server stand-in share: a waiter logged in from the start, and taps on the order screens. */
public abstract class ConServidor {

    /**
     * Set only by ingresa; a test that never logs in leaves it null, which is why detener checks
     * it before stopping.
     */
    PosServer servidor;
    Anfitrion anfitrion;

    @After
    public void detener() {
        // The app keeps its sockets and resend timer in statics: the next test's app must start them afresh.
        MainActivity.getConexion().bajaServidorMensajes();
        MainActivity.getConexion().bajaServidorArchivos();
        MainActivity.getConexion().pararTimer();
        // Stopped after the app's connections are closed, so the app's own sockets are down before
        // the server goes.
        if (servidor != null) servidor.stop();
        Anfitrion.apagar();
    }

    /**
     * ingresa always passes false here, so only a test that builds its own server can require
     * diners on orders.
     */
    static PosServer servidor(boolean exigirComensales) throws Exception {
        PosServer.Config config = new PosServer.Config();
        config.log = false;
        config.exigirComensales = exigirComensales;
        PosServer servidor = new PosServer(config);
        servidor.start();
        return servidor;
    }

    /** Presses a button of the newest AlertDialog on screen. */
    static void confirma(int boton) {
        // getShownDialogs keeps dismissed dialogs as well, so the walk goes from newest to oldest
        // and skips any that is no longer showing.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--)
            if (ShadowDialog.getShownDialogs().get(i) instanceof AlertDialog && ShadowDialog.getShownDialogs().get(i).isShowing()) {
                ((AlertDialog) ShadowDialog.getShownDialogs().get(i)).getButton(boton).performClick();
                return;
            }
        // Reached when no AlertDialog is showing, so a missing confirmation fails the test right
        // here.
        throw new AssertionError("no dialog");
    }

    /** The text of the newest toast (SingleToast styles the toast's own view). */
    static String ultimoToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    static void drawer(Anfitrion anfitrion, int item) {
        anfitrion.main.onNavigationItemSelected(((NavigationView) anfitrion.main.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /** Types into the first field of the newest dialog and presses its OK. */
    void escribeYConfirma(String texto) throws Exception {
        ((EditText) buscaVista(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null)).setText(texto);
        confirma(DialogInterface.BUTTON_POSITIVE);
        esperaRespuesta(anfitrion);
    }

    /** Turns the looper until the tablet's send queue is empty: the server answered. */
    static void esperaRespuesta(Anfitrion anfitrion) throws Exception {
        // One turn first lets the tap queue its request; if the wait began earlier, the queue
        // could still be empty and the wait would end at once.
        anfitrion.girar(100);
        // girarHasta returns false when the limit of 8000 passes with requests still queued, so a
        // server that never answers fails the test.
        assertTrue(anfitrion.girarHasta(() -> Tablas.getTablet().getCola_de_envios().isEmpty(), 8000));
        anfitrion.girar(100);
    }

    void ingresa(String mozo, String clave) throws Exception {
        servidor = servidor(false);
        anfitrion = new Anfitrion();
        anfitrion.ingresaConServidor(mozo, clave);
    }

    PedidoFragment panel() {
        return anfitrion.main.getFragmentPedido();
    }

    /** Taps the dish's name in the menu tab on screen. */
    void agrega(String comida) {
        anfitrion.vista(R.id.textViewComidaFracciones, comida).performClick();
    }

    /** The send button (it ignores a second tap within 500 ms). */
    void enviar() throws Exception {
        // 600 is more than the button's 500 ms guard, so a send right after another tap still
        // counts.
        anfitrion.adelantar(600);
        anfitrion.main.findViewById(R.id.fabpedido).performClick();
        esperaRespuesta(anfitrion);
    }

    void abreMesas() throws Exception {
        anfitrion.main.findViewById(R.id.mesa).performClick();
        esperaRespuesta(anfitrion);
    }

    /** Taps table n in the open tables grid. */
    void tocaMesa(int n) throws Exception {
        GridView grid = (GridView) anfitrion.vista(R.id.grid_mesas, null);
        // Every cell with that number is tapped. A number that is not in the grid taps nothing and
        // fails no assertion here.
        for (int i = 0; i < grid.getCount(); i++)
            if (((Mesa) grid.getItemAtPosition(i)).getNummesa() == n) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        esperaRespuesta(anfitrion);
    }

    PosServer.Orden orden(int mesa) {
        // Only the table's unpaid order counts; this returns null when there is none.
        for (PosServer.Orden o : servidor.ordenes()) if (o.mesa == mesa && !o.pagada) return o;
        return null;
    }

    /** Taps the row of a recycler list (clients, waiters) whose title starts with the text. */
    void tocaFila(String texto) throws Exception {
        // Walks up from the matching title through its parents to the row container, because only
        // that container takes the click.
        for (View v = filaTitulo(texto); v != null; v = (View) v.getParent())
            if (v.getId() == R.id.relativeCompleto) {
                v.performClick();
                esperaRespuesta(anfitrion);
                return;
            }
        throw new AssertionError("no row " + texto);
    }

    View filaTitulo(String texto) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = buscaVista(d.getWindow().getDecorView(), TextView.class, texto);
            // buscaVista runs even on hidden dialogs, but only a view from a showing dialog is
            // returned, taken from the oldest one first.
            if (d.isShowing() && v != null) return v;
        }
        return null;
    }

    /** The first view of that class in the tree, a TextView whose text starts with texto if given. */
    static View buscaVista(View v, Class<? extends View> clase, String texto) {
        // Prefix match: "Mesa 1" also finds "Mesa 10". texto may be given only when clase is a
        // TextView type, or the cast throws.
        if (clase.isInstance(v) && (texto == null || ((TextView) v).getText().toString().startsWith(texto))) return v;
        // Depth-first in child order, so the first match in the layout wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View h = buscaVista(((ViewGroup) v).getChildAt(i), clase, texto);
                if (h != null) return h;
            }
        return null;
    }
}
