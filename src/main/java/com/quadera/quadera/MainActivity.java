/*
 * Drives the tablet's main ordering screen. It opens or builds the local database and loads its
 * lists into Tablas, then sends the user to the Ingreso screen when no waiter is logged in. After
 * that it hosts the menu tabs fragment and the order fragment. Static fields (connection, menu,
 * database helper, start-up flags) outlive each instance, so a rotated or returning instance can
 * skip the reload, but onCreate, sigueConElOnCreate, Loading and inicio_del_main still run in that
 * order. Connection code calls back through public methods that switch to the UI thread to refresh
 * adapters, bars, notifications and the order fragment. In offline demo mode a repeating Handler
 * timer posts fake notifications and state changes instead of server traffic.
 */
package com.quadera.quadera;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.quadera.modelo.ClassFabric;
import com.quadera.quadera.modelo.ClassFireVersion;
import com.quadera.quadera.modelo.Cliente;
import com.quadera.quadera.modelo.carta.Carta;
import com.quadera.quadera.modelo.carta.Modifier;
import com.quadera.quadera.modelo.carta.VariantGroup;
import com.quadera.quadera.slidingtabs.SlidingTabsBasicFragment;
import com.quadera.quadera.tallyutil.SharedPrefGAMR;
import com.quadera.quadera.tallyutil.SingleClickListener;
import com.quadera.quadera.tallyutil.TallyMethods;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * Implements the drawer, click, long-click and popup listener interfaces itself, so a single
 * onClick switch, onNavigationItemSelected and onMenuItemClick handle the toolbar views, the
 * drawer items and the developer popup by view or item id.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnLongClickListener {


    /**
     * Both are set by Loading just before it opens the login screen, so the results of that
     * start-up (database upgraded, session reset because of it) are still available after this
     * instance is gone.
     */
    private static boolean seActualizoLaApp = false, conJornadaIniciada = false;
    /**
     * One static dialog is shared by the session-closing and server-search flows;
     * cerrarProgressBuscando and the session buttons dismiss whichever of the two was created
     * last, and they swallow the exception when it was never created.
     */
    private static ProgressDialog progress;
    /**
     * Loading sets this to true when the stored tablet record has id 0, meaning no server has
     * assigned an id yet.
     */
    private static boolean inicioPrimeraVez;
    private static String ipaAsignar = "";
    /**
     * Name of an entry under the app's external files directory; cierre_app_modo_sin_conexion
     * deletes it only when it exists as a directory.
     */
    public final String ARCHIVO_APP_EN_USO = "enuso";
    /**
     * The handler and runnable are created lazily on the first finished send and then reused, so
     * each later post queues the same Runnable again rather than creating a new one.
     */
    Handler handlerSacarUiFeedConexion;
    Runnable runnableSacarUiFeedConexion;

    public static boolean isInicioPrimeraVez() {
        return inicioPrimeraVez;
    }

    public static void setInicioPrimeraVez(boolean inicioPrimeraVez) {
        MainActivity.inicioPrimeraVez = inicioPrimeraVez;
    }

    /**
     * Read from the "playStore" preference in onCreate, which rateApp writes; when true, the demo
     * timer stops the promotional messages right after the welcome one.
     */
    private boolean fueAlPlayStore;
    /**
     * Parent rubros as returned by Tablas, with a synthetic favourites rubro inserted at index 0
     * by rubros_a_dibujar so that tab 0 is favourites.
     */
    private static ArrayList<Rubro> rubrosADibujar;
    private static Carta carta;
    /**
     * Static so that a recreated activity can reach the previous helper; Loading replaces it, and
     * onCreate rebinds an existing one to the new instance through setMain.
     */
    private static DatabaseHelper myDbHelper;

    /**
     * Created once per process; a new activity instance reuses it and only calls setMain, so its
     * timers and queues survive rotation.
     */
    private static Conexion conexion;
    private static boolean exigirComensales = false;

    /**
     * Set true when the login activity is opened and cleared once lists are confirmed loaded on
     * return; sigueConElOnCreate uses it together with rotandoPantalla to skip a full Loading.
     */
    private static boolean desde_subactivity = false;
    /**
     * Set in onCreate from whether the FragmentManager already holds the "fragmentTab" fragment,
     * which is the case when the system recreates the activity, for example after a rotation.
     */
    private static boolean rotandoPantalla = false;
    /**
     * Compared with Constants.REINICIAR_APP in Loading and abrirIngreso; cancelarInicio sets it to
     * Constants.RECHAZO_CON_MSJ together with a message.
     */
    private static int rechazoInicio = 0;
    private static String mensajeRechazoInicio = "";

    public static ArrayList<Rubro> getRubrosADibujar() {
        return rubrosADibujar;
    }

    public static void setRubrosADibujar(ArrayList<Rubro> rubrosADibujar) {
        MainActivity.rubrosADibujar = rubrosADibujar;
    }

    public static Carta getCarta() {
        return carta;
    }

    public static void setCarta(Carta carta) {
        MainActivity.carta = carta;
    }

    public static void setMyDbHelper(DatabaseHelper myDbHelper) {
        MainActivity.myDbHelper = myDbHelper;
    }

    public static String getIpaAsignar() {
        return ipaAsignar;
    }

    public static void setIpaAsignar(String ipaAsignar) {
        MainActivity.ipaAsignar = ipaAsignar;
    }

    public static Conexion getConexion() {
        return conexion;
    }

    public static void setConexion(Conexion conexion) {
        MainActivity.conexion = conexion;
    }

    public static boolean isExigirComensales() {
        return exigirComensales;
    }

    public static void setExigirComensales(boolean exigirComensales) {
        MainActivity.exigirComensales = exigirComensales;
    }

    public static boolean isConJornadaIniciada() {
        return conJornadaIniciada;
    }

    public static void setConJornadaIniciada(boolean conJornadaIniciada) {
        MainActivity.conJornadaIniciada = conJornadaIniciada;
    }

    public static boolean isSeActualizoLaApp() {
        return seActualizoLaApp;
    }

    public static void setSeActualizoLaApp(boolean seActualizoLaApp) {
        MainActivity.seActualizoLaApp = seActualizoLaApp;
    }

    public static String getMensajeRechazoInicio() {
        return mensajeRechazoInicio;
    }

    public static void setMensajeRechazoInicio(String mensajeRechazoInicio) {
        MainActivity.mensajeRechazoInicio = mensajeRechazoInicio;
    }

    public static int getRechazoInicio() {
        return rechazoInicio;
    }

    public static void setRechazoInicio(int rechazoInicio) {
        MainActivity.rechazoInicio = rechazoInicio;
    }


    public static boolean isDesde_subactivity() {
        return desde_subactivity;
    }

    public static void setRotandoPantalla(boolean rotandoPantalla) {
        MainActivity.rotandoPantalla = rotandoPantalla;
    }

    /**
     * Builds the detail text attached to analytics events: network name plus tablet id, or "NULL"
     * before the tablet record is loaded.
     */
    public String redYTablet() {
        if (Tablas.getTablet() != null) {
            return ConexionDHCP.nombreRed + " - ID: " + Tablas.getTablet().getIdtablet();
        } else {
            return "NULL";
        }
    }

    public String idTablet() {
        if (Tablas.getTablet() != null) {
            return " ID: " + Tablas.getTablet().getIdtablet();
        } else {
            return "NULL";
        }
    }

    /**
     * Computed once in onCreate; because a rotation recreates the activity, the value always
     * matches the current instance's layout.
     */
    public boolean isOrientacionLandscape() {
        return orientacionLandscape;
    }

    /**
     * Configured means both a loaded tablet record and ConexionDHCP reporting a configured
     * connection; the demo-mode menus use it to choose between offering to leave demo mode and
     * offering to connect.
     */
    public boolean isTabletConfigurada() {
        return Tablas.getTablet() != null && ConexionDHCP.isConfigurada();
    }

    public DatabaseHelper getMyDbHelper() {
        return myDbHelper;
    }

    /**
     * The dialogs are created in cargaViews, so they stay null until inicio_del_main has run;
     * callers such as notificar check for null first.
     */
    public DialogLogEnPantalla dialogLogs;
    public DialogMesasAtendidas dialogMesasAtendidas;
    public DialogNotificaciones dialogNotificaciones;
    public DialogGridMesas dialogGridMesas;
    public DialogSearch dialogSearch;
    public FrameLayout framePedidoFragment;
    public FrameLayout frameTabsFragment;
    public FloatingActionButton floatingPedido;
    private Button buttonNotificaciones, buttonTotalAtendidas;
    private TextView textViewVersion, textViewBarraSinConexion;
    private ImageView imageViewPopApp;
    private ImageView imageViewNotificaciones;
    private ImageView imageViewSearch;
    public Typeface RobotoRegular;
    public Typeface RobotoCRegular;

    public Typeface RobotoCLight;
    public Typeface RobotoCBold;

    public Context context;
    public NotificationManager notificationmanager;

    public String color_tabstrip;
    public String color_tabs;
    public String color_botones;
    public String color_azul;
    public  String color_verde;
    public String color_amarillo;
    private static FragmentManager manager;

    /**
     * With a locale that uses comma grouping, 1234.567 formats as "1,234.57": at most two
     * decimals, rounded with the DecimalFormat default HALF_EVEN mode, and no trailing zeros.
     */
    public DecimalFormat df = new DecimalFormat("#,###.##");

    public int cant_favoritos_elegidos = 0;
    private boolean orientacionLandscape = false;
    /**
     * True only in portrait while the order panel replaces the tabs; the floating button and
     * onBackPressed read it to decide between showing the order, sending it, or going back.
     */
    public boolean viendoPedido = false;

    /**
     * dateFormat stamps analytics detail strings; the other two formats are created here but not
     * read in this class.
     */
    private SimpleDateFormat dateFormat, dateFormatSimple, dateFormaRaro;
    private Snackbar snackSinConexion, snackPermiso;
    private AlertDialog dialogAlertas;

    SlidingTabsBasicFragment fragmentTabs;
    private PedidoFragment fragmentPedido;


    public boolean isRotandoPantalla() {
        return rotandoPantalla;
    }

    public PedidoFragment getFragmentPedido() {
        return fragmentPedido;
    }


    /* Gestion options menu: */

    private MenuItem menuTablet, menuUsuario, menuLiberarMesa, menuExigirComensales, menuConfigDelivery, menuConfirmarEnvios, menuValidarWifi, menuDesconectar, menuAgruparItems;
    private NavigationView navigationView;

    /**
     * Visible while sends are pending; its label shows the pending count through
     * runOnUiActualizarBotonReenviar and it is hidden again when a send result arrives.
     */
    private AppCompatButton buttonReenviarBarra;

    private AppCompatButton buttonAlertBarra;


    /**
     * times_demo counts timer ticks between queued demo notifications, with -1 meaning idle;
     * timesMensajePopApp counts ticks for the promotional messages, with a negative value meaning
     * stopped.
     */
    public int times_demo = 0;
    public int timesMensajePopApp = 0;


    /**
     * Starts the repeating demo tick. Each run checks timer_demo_ejecutando, advances the two
     * counters, and reposts itself with Constants.TIEMPO_TIMER_DEMO as the delay, so the loop
     * continues until the flag is cleared.
     */
    private void timer_demo() {
        timerHandlerDemo = new Handler();
        timerRunnableDemo = new Runnable() {
            @Override
            public void run() {
                // Clearing timer_demo_ejecutando (onDestroy, borrarListasParaConectarse) stops the
                // loop on the next tick, because this branch is the only place that reposts.
                if (timer_demo_ejecutando) {
                    // Trace from 0: the first tick posts the welcome order, then the increment
                    // makes it 1; the tick that finds 40 posts the first message and the tick that
                    // finds 80 posts the second. Each message is skipped if an identical one is
                    // already stored.
                    if (timesMensajePopApp >= 0) {
                        if (timesMensajePopApp == 80) {
                            if (!Tablas.hayNotificacionDePopApp(getString(R.string.mensaje_popapp_2))) {
                                Notificacion notificacion = new Notificacion(0, R.mipmap.iconoapp, getString(R.string.titulo_mensaje), getString(R.string.mensaje_popapp_2), "", false, -5);
                                notificar(notificacion.getIcono(), notificacion.getTitulo(), notificacion.getDescripcion(), notificacion.getIdOrden());
                            }
                            // Setting -2 here, followed by the increment below, leaves -1; -1
                            // fails the >= 0 check on every later tick, so the counter stops for
                            // good.
                            timesMensajePopApp = -2;
                        } else if (timesMensajePopApp == 40) {
                            if (!Tablas.hayNotificacionDePopApp(getString(R.string.mensaje_popapp))) {
                                Notificacion notificacion = new Notificacion(0, R.mipmap.iconoapp, getString(R.string.titulo_mensaje), getString(R.string.mensaje_popapp), "", false, -5);
                                notificar(notificacion.getIcono(), notificacion.getTitulo(), notificacion.getDescripcion(), notificacion.getIdOrden());
                            }
                        } else if (timesMensajePopApp == 0) {
                            // The fake welcome order is only posted into an empty notification
                            // list, so a restart with stored notifications does not add another
                            // one.
                            if (Tablas.getNotificaciones().size() == 0) {
                                String pedidoFicticio = armaPedidoFicticio();
                                Notificacion notificacion = new Notificacion(0, R.mipmap.iconoapp, getString(R.string.bienvenido), pedidoFicticio, "", false, -6);
                                notificar(notificacion.getIcono(), notificacion.getTitulo(), notificacion.getDescripcion(), notificacion.getIdOrden());
                            }
                            // When the user has already visited the store page, the same -2 trick
                            // stops the counter after the welcome tick, so neither promotional
                            // message is posted.
                            if (fueAlPlayStore) {
                                timesMensajePopApp = -2;
                            }
                        }
                        timesMensajePopApp++;
                    }
                    // times_demo stays at -1 until other code sets it to 0. It then climbs one per
                    // tick, and at 5 the oldest queued demo notification is handled; the counter
                    // restarts from 0 while items remain, or returns to -1 when the queue is
                    // empty. At 5 with an empty queue it stays at 5 and checks again on each tick.
                    if (times_demo == 5) {
                        if (Tablas.getNotificacionesDemo().size() > 0) {
                            Notificacion notificacion = Tablas.getNotificacionesDemo().get(0);
                            procesaNotificacion(notificacion);
                            Tablas.getNotificacionesDemo().remove(0);
                            if (Tablas.getNotificacionesDemo().size() == 0) {
                                times_demo = -1;
                            } else {
                                times_demo = 0;
                            }
                        }
                    } else if (times_demo >= 0) {
                        times_demo++;
                    }
                    // The delay is counted from the end of this run, so ticks drift by the time
                    // each run takes.
                    timerHandlerDemo.postDelayed(this, Constants.TIEMPO_TIMER_DEMO);
                } else {
                    timerHandlerDemo.removeCallbacks(this);
                }
            }
        };

        // Con esto logra una demora de 2 segundos desde el oncreate hasta el primer run()
        timerHandlerDemo.postDelayed(timerRunnableDemo, Constants.TIEMPO_TIMER_DEMO);
    }

    /**
     * Builds the text of a fake incoming order: a random table number followed by three lines,
     * each with a quantity of 1 or 2 and a random dish name. Random.nextInt throws for a bound of
     * 0, so it needs at least one table and one dish loaded.
     */
    private String armaPedidoFicticio() {
        if (random == null) {
            random = new Random();
        }
        String texto = "";
        int indiceMesa = random.nextInt(Tablas.getMesas().size());
        texto = getString(R.string.mensaje_pedido) + " " + Tablas.getMesas().get(indiceMesa).getNummesa();
        // Dishes are drawn independently, so the same dish can appear on more than one of the
        // three lines.
        for (int indice = 0; indice < 3; indice++) {
            int cantidad = random.nextInt(2) + 1;
            Comida comida = Tablas.getComidas().get(random.nextInt(Tablas.getComidas().size()));
            texto += "\n* " + cantidad + " " + comida.getNombrecomida();
        }
        return texto;
    }

    /**
     * Advances a demo order according to the notification title. A closed order is only charged
     * for a "closed" title; an open order moves from to-prepare to preparing, or from preparing to
     * ready. A missing order or any other title does nothing.
     */
    private void procesaNotificacion(Notificacion notificacion) {
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(notificacion.getIdOrden());
        if (ordenAux != null) {
            if (ordenAux.getEstado().equals(Constants.Estado.Cerrado)) {
                if (notificacion.getTitulo().equals(getString(R.string.estado_cerrado))) {
                    cobrarPedidoDemo(ordenAux);
                }
            } else {
                if (notificacion.getTitulo().equals(getString(R.string.estado_preparando))) {
                    cambioEstadoPedidoDemo(ordenAux, Constants.Estado.PorPreparar, Constants.Estado.Preparando, notificacion.getIcono(), getString(R.string.estado_preparando));
                } else if (notificacion.getTitulo().equals(getString(R.string.estado_listo))) {
                    cambioEstadoPedidoDemo(ordenAux, Constants.Estado.Preparando, Constants.Estado.Listo, notificacion.getIcono(), getString(R.string.estado_listo));
                }
            }
        }
    }

    /**
     * Simulates charging: deletes the order from the database, starts a fresh order if this one is
     * on screen, removes it from Tablas, refreshes the table lists and counters, and posts a
     * "charged" notification with order id 0.
     */
    private void cobrarPedidoDemo(OrdenAux ordenAux) {
        DatabaseHelper.deleteOrdenAux(ordenAux);
        // Assumes the order fragment and its current order exist; the ids are compared as values,
        // so this runs when the charged order is the one being edited.
        if (fragmentPedido.getPedido().getIdorden() == ordenAux.getIdorden()) {
            fragmentPedido.nuevo_pedido();
        }
        Tablas.elimina_orden_por_idOrdenAux(ordenAux.getIdorden());
        actualiza_adapters_mesas();
        actualiza_total_mesas_atendidas();
        notificar(R.drawable.notif_cobrado, getString(R.string.pedido_cobrado_mesa) + ordenAux.getMesa(), "", 0);
    }

    /**
     * Moves a demo order's items from estadoInicial to estadoFinal, lists the moved items in one
     * notification, and refreshes the screen when that order is open. Nothing is announced or
     * persisted when no item moved.
     */
    private void cambioEstadoPedidoDemo(OrdenAux ordenAux, Constants.Estado estadoInicial, Constants.Estado estadoFinal, int icono, String bandeja) {
        ArrayList<OrdenItemAux> ordenItemAuxsEstadoActualizado = ordenAux.actualizaEstadoItemsDemo(estadoInicial, estadoFinal);
        actualiza_adapters_mesas();
        if (ordenItemAuxsEstadoActualizado.size() > 0) {
            // Runs before the sent-item count is overwritten further down: if the open order has
            // more lines than were sent, those unsent lines are checked against the server copy
            // first.
            if (fragmentPedido.getPedido().getIdorden() == ordenAux.getIdorden() && fragmentPedido.getPedido().getPedido().size() > fragmentPedido.getCantidad_items_enviados()) {
                fragmentPedido.verifica_modificacion_pedido();
            }
            String mensaje = "";
            for (int indice = 0; indice < ordenItemAuxsEstadoActualizado.size(); indice++) {
                OrdenItemAux ordenItemAux = ordenItemAuxsEstadoActualizado.get(indice);
                Fraccion fraccion = ordenItemAux.getFraccion();
                if (!mensaje.equals("")) {
                    mensaje += "\n";
                }
                // The message gets one "* quantity name" line per moved item, joined with
                // newlines, for example "* 2 Pizza\n* 1 Beer".
                mensaje += "* " + ordenItemAux.getCantidad() + " " + fraccion.getNombreComidaComp();
            }
            // Equal lines are merged only when an order becomes ready, and only while the setting
            // keeps VERSION_SIN_AGRUPAR_NI_SORTEAR false.
            if (estadoFinal.equals(Constants.Estado.Listo)) {
                if (!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR) {
                    Tablas.agrupa_items(ordenAux.getPedido());
                }
            }
            if (fragmentPedido.getPedido().getIdorden() == ordenAux.getIdorden()) {
                // After the state change every line counts as sent, so the sent count is set to
                // the full list size before the adapter redraws.
                fragmentPedido.setCantidad_items_enviados(fragmentPedido.getPedido().getPedido().size());
                fragmentPedido.getPedidoAdapter().notifyDataSetChanged();
                fragmentPedido.actualiza_total_mesa_boton();
            }
            // The order state is recomputed from its items and then stored as the enum ordinal, so
            // reordering Constants.Estado would change the meaning of stored rows.
            ordenAux.actualizaEstado();
            DatabaseHelper.updateEstadoOrdenAux(ordenAux.getIdorden(), ordenAux.getEstado().ordinal());
            notificar(icono, bandeja + " " + getString(R.string.mesa) + " " + ordenAux.getMesa(), mensaje, ordenAux.getIdorden());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ClassFabric is started before the layout is inflated, so analytics calls made during the
        // rest of onCreate have it ready.
        super.onCreate(savedInstanceState);
        ClassFabric.inicioFabric(this);
        setContentView(R.layout.activity_main_activityy);
        SharedPrefsGAM.inicioSharedPrefs(this);
        // dateFormat's leading space lets it be appended directly after the network text in
        // analytics strings.
        dateFormat = new SimpleDateFormat(" dd/MM HH:mm:ss");
        dateFormatSimple = new SimpleDateFormat("MMddHHmmss");
        dateFormaRaro = new SimpleDateFormat("dd.MM.yyyy - HH.mm");

        // Only a helper left over from a previous instance exists here; it is rebound to this
        // activity before any callback can reach the old one.
        if (getMyDbHelper() != null) {
            getMyDbHelper().setMain(this);
        }
        // The tab fragment is added with the "fragmentTab" tag, so finding it at this point means
        // the FragmentManager restored it and the screen is being recreated rather than opened
        // fresh.
        setRotandoPantalla(getSupportFragmentManager().findFragmentByTag("fragmentTab") != null);
        orientacionLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if(orientacionLandscape){
            ClassFabric.registraEventoAnalytics("Orientacion", "Orientacion","Landscape");
        } else{
            ClassFabric.registraEventoAnalytics("Orientacion", "Orientacion","Portrait");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.dummy_content, R.string.dummy_content);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        menuTablet = navigationView.getMenu().findItem(R.id.nav_tablet);
        menuUsuario = navigationView.getMenu().findItem(R.id.nav_usuario);
        menuLiberarMesa = navigationView.getMenu().findItem(R.id.nav_liberar);
        menuExigirComensales = navigationView.getMenu().findItem(R.id.nav_exigir_comensales);
        menuConfigDelivery = navigationView.getMenu().findItem(R.id.nav_defecto_delivery);
        menuConfirmarEnvios = navigationView.getMenu().findItem(R.id.nav_dialog_confirmar);
        menuValidarWifi = navigationView.getMenu().findItem(R.id.nav_validar_conexion_wifi);
        menuAgruparItems = navigationView.getMenu().findItem(R.id.nav_agrupar_items);
        menuDesconectar = navigationView.getMenu().findItem(R.id.nav_desconectar);
        // The header view at index 0 holds the logo image that also anchors the developer popup
        // menu in OptionMenuOpen.
        imageViewPopApp = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageViewPopApp);
        // Typefaces and colours must be loaded before cargaViews applies them later in
        // inicio_del_main.
        cargaStatics();
        ConexionDHCP.leeIpServidor("");
        fueAlPlayStore = SharedPrefGAMR.leeSharedBool("playStore", false, this);
        Constants.setLiberarMesaDesdeTablet(SharedPrefGAMR.leeSharedBool("liberarMesa", false, this));
        setExigirComensales(SharedPrefGAMR.leeSharedBool("exigirComensales", false, this));

        Constants.setLiberarMesaDesdeTablet(SharedPrefGAMR.leeSharedBool("liberarMesa", false, this));
        Constants.setActualizoAFullUdp(SharedPrefGAMR.leeSharedBool(Constants.getKeyActualizoFullUdp(), false, this));

        if (getConexion() == null) {
            setConexion(new Conexion(this));
        } else {
            getConexion().setMain(this);
        }

        // An empty stored MAC is normalised to "0" and written back, so later reads get the same
        // default as a missing key.
        Conexion.setVersionApiServidor(SharedPrefGAMR.leeSharedInt("versionServidor", 0, this));
        Conexion.setDirMacServidor(SharedPrefGAMR.leeSharedString("macServidor", "0", this));
        if (Conexion.getDirMacServidor().equals("")) {
            Conexion.setDirMacServidor("0");
            SharedPrefGAMR.escribeSharedString("macServidor", Conexion.getDirMacServidor(), this);
        }

        Conexion.setReportesEnBd(SharedPrefGAMR.leeSharedBool("reportesBD", Conexion.isValorDefectoReporteBd(), this));
        Conexion.setReportesPorInternet(SharedPrefGAMR.leeSharedBool("reportesInternet", Conexion.isValorDefectoReporteInternet(), this));
        // Marks that this instance came through onCreate; inicio_del_main clears it on its first
        // non-login pass.
        reporteOnCreate = true;


        // Start-up continues here only with storage permission. Otherwise it resumes from
        // onRequestPermissionsResult once the user grants it, and stays stalled while the snackbar
        // asks again.
        if (permisoGranted()) {
            sigueConElOnCreate();
        }


    }

    /**
     * A fresh start runs the full Loading. A return from the login screen or a recreation after
     * rotation skips the reload when the static lists are still in memory, and falls back to
     * Loading when the process lost them.
     */
    private void sigueConElOnCreate() {
        if (!isDesde_subactivity() && !isRotandoPantalla()) {
            Loading(true);
        } else {
            if (Tablas.listasCargadas()) {
                setDesde_subactivity(false);
                actualizarAFullUDP();
                inicio_del_main(false);
            } else {
                ClassFabric.registraEventoAnalyticsNuevo("Analytics F",
                        "Listas no estan cargadas", redYTablet() + dateFormat.format(Calendar.getInstance().getTime()));
                Loading(true);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the Statics reference pointing at the instance in the foreground, which matters
        // after rotation creates a new instance.
        Statics.setMainActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage permission request is handled; a grant resumes the start-up that
        // onCreate held back, and a denial shows the persistent snackbar again.
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (snackPermiso != null) {
                        snackPermiso.dismiss();
                    }
                    sigueConElOnCreate();
                } else {
                    snackPermiso = showSnackbar();
                }
        }
    }


    /**
     * Full start-up. It opens the database or creates it, applies upgrades, loads the tables, then
     * either opens the login screen or goes straight to inicio_del_main. The parameter only
     * decides whether abrirIngreso actually starts the login activity.
     */
    public void Loading(boolean pedir_contrasena) {


        Boolean actualizaciones = false;
        boolean jornadaIniciada = false;
        String ultimoMozo = "";

        // A new helper replaces any previous one; checkDataBase decides between opening the
        // existing file and building it with actualizaBD.
        setMyDbHelper(new DatabaseHelper(this));
        if (getMyDbHelper().checkDataBase()) {
            getMyDbHelper().openDataBase();
        } else {
            getMyDbHelper().actualizaBD();
        }

        // Upgrades run only when the helper reports a newer schema, and their result marks that
        // the app was updated for the rest of this method.
        if(getMyDbHelper().isNuevaVersionDisponible()){
            actualizaciones=getMyDbHelper().actualizacionesBD();
        }

        try {
            cargaTablas();
            actualizarAFullUDP();

            // When an upgrade ran during a waiter's session, the session is dropped so the waiter
            // logs in again, and jornadaIniciada passes on that a working day was under way.
            if (actualizaciones && Tablas.getMozoActual() != null) {
                Tablas.setMozoActual(null);
                jornadaIniciada = true;
            }

            // On a restart request the previous waiter is passed to the login screen so it can be
            // preselected.
            if (getRechazoInicio() == Constants.REINICIAR_APP) {
                ultimoMozo = Tablas.getMozoAnterior();
            }
            // A NullPointerException here, when no tablet row loaded, lands in the catch below
            // like any other load failure.
            setInicioPrimeraVez(Tablas.getTablet().getIdtablet() == 0);
            rubros_a_dibujar();
            // actualizarAFullUDP above may just have set this flag. With no waiter logged in there
            // is no session to end, so the flag is only reported and cleared here instead of
            // producing the disconnect dialog later.
            if (SharedPrefGAMR.leeSharedBool("tabletDesconectada", false, this) && Tablas.getMozoActual() == null) {
                if (Constants.MODO_DESARROLLADOR) {
                    muestraAlertError("Tablet desconectada");
                }
                ClassFabric.registraEventoConexion("Crashes3",
                        "Tablet Desconectada true, Mozo null", redYTablet() + dateFormat.format(Calendar.getInstance().getTime()));
                SharedPrefGAMR.escribeSharedBool("tabletDesconectada", false, this);
            }

            // The login screen opens while a connection attempt is marked as in progress, or when
            // nobody is logged in outside the offline test mode; otherwise the logged-in waiter
            // goes straight to the main UI without messaging the server.
            if (SharedPrefGAMR.leeSharedBool("conectandose", false, this) || (Tablas.getMozoActual() == null && !Constants.isProbandoPopappSinConexion())) {
                setSeActualizoLaApp(actualizaciones);
                setConJornadaIniciada(jornadaIniciada);
                abrirIngreso(pedir_contrasena, ultimoMozo);
            } else {
                inicio_del_main(false);
            }
        } catch (Exception e) {
            // Any failure while loading is treated as a corrupt local state: the database file is
            // dropped, the device is unconfigured, and the activity finishes with
            // RESULT_FIRST_USER so the user must reconnect from the server.
            getMyDbHelper().close();
            deleteDatabase(DatabaseHelper.getDbName());
            ConexionDHCP.desconfigurarDispositivo(this);
            SingleToast.show(this, "Conectar nuevamente desde VISIBLE en la Compu", Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, 0);
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    /**
     * One-time migration guarded by a stored flag: the server IP and network name move from the
     * tablet row into the DHCP statics and shared prefs. The flag is persisted, so later starts
     * skip it, and the device is marked as disconnected so the user reconnects under the new
     * scheme.
     */
    private void actualizarAFullUDP() {
        if (!Constants.isActualizoAFullUdp()) {
            String ipServidor = Tablas.getTablet().getIpServidor();
            String nombre = Tablas.getTablet().getNombreRed();
            ConexionDHCP.ipServidor = ipServidor;
            SharedPrefsGAM.escribeSharedString("KEY_IPSERVIDOR", ipServidor);
            ConexionDHCP.nombreRed = nombre;
            SharedPrefsGAM.escribeSharedString("KEY_NOMBRERED", nombre);
            Constants.setActualizoAFullUdp(true);
            SharedPrefGAMR.escribeSharedBool(Constants.getKeyActualizoFullUdp(), true, this);
            SharedPrefGAMR.escribeSharedBool("tabletDesconectada", true, this);
        }
    }


    /*
    Metodos para Main Activity.class
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The order is parked in static Statics fields, not in the Bundle, so it keeps the same
        // object rather than a serialised copy; onRestoreInstanceState reads it back.
        if (fragmentPedido != null && fragmentPedido.getPedido() != null) {
            Statics.setPedido(fragmentPedido.getPedido());
            Statics.setMesaAsignada(fragmentPedido.getMesaAsignada());
            Statics.setCantItemsEnviados(fragmentPedido.getCantidad_items_enviados());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (fragmentPedido != null) {
            // -1 is the "nothing saved" sentinel for the table and the sent count, so only values
            // actually saved are applied.
            if (Statics.getPedido() != null) {
                fragmentPedido.setPedido(Statics.getPedido());
            }
            if (Statics.getMesaAsignada() != -1) {
                fragmentPedido.setMesaAsignada(Statics.getMesaAsignada());
            }
            if (Statics.getCantItemsEnviados() != -1) {
                fragmentPedido.setCantidad_items_enviados(Statics.getCantItemsEnviados());
            }
            // The holders are reset right after use, so a later restore without a matching save
            // cannot apply stale data.
            Statics.setPedido(null);
            Statics.setMesaAsignada(-1);
            Statics.setCantItemsEnviados(-1);
            fragmentPedido.actualiza_mesa();
        }
    }

    /**
     * Leaves demo mode, marks the database as online and flags a return from a sub-activity before
     * optionally starting the login screen; with pedir_contrasena false only the flags change.
     */
    private void abrirIngreso(boolean pedir_contrasena, String ultimoMozo) {
        Constants.setProbandoPopappSinConexion(false);
        DatabaseHelper.updateSinConexion(0);
        setDesde_subactivity(true);
        if (pedir_contrasena) {
            Intent intent = new Intent(this, Ingreso.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The login screen learns whether this is a restart and which waiter to preselect; its
            // result arrives in onActivityResult under REQUEST_CODE_INGRESO.
            intent.putExtra("reiniciar", getRechazoInicio() == Constants.REINICIAR_APP);
            intent.putExtra("mozo", ultimoMozo);
            Statics.setMainActivity(this);
            startActivityForResult(intent, REQUEST_CODE_INGRESO);
        }
    }

    /**
     * Title and body show the same text; the dialog is kept in dialogAlertas, which later alerts
     * overwrite.
     */
    private void muestraAlertError(String texto) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(texto);
        alert.setMessage(texto);
        alert.setIcon(R.mipmap.ic_alerta);
        alert.setNeutralButton(getString(R.string.aceptar), null);
        dialogAlertas = alert.create();
        dialogAlertas.show();
    }


    /**
     * Loads the tables in dependency order: tables after sectors, the parent-rubro links after
     * rubros, and the pruning of dishes without portions before sorting. Any exception stops the
     * load and goes on to Loading, whose recovery path handles it.
     */
    private void cargaTablas() {
        try {
            // The version info is read before the lists, which start with sectors and tables;
            // carga_lista_mesas then builds the derived table list from both.
            ClassFireVersion.setFireVersion(ClassFireVersion.getFireVersionBD(this));
            Tablas.setSectores(getMyDbHelper().getSectoresList());
            Tablas.setMesas(getMyDbHelper().getMesasList());
            Tablas.carga_lista_mesas();

            Tablas.setMozos(getMyDbHelper().getMozosList());
            Tablas.setRubros(getMyDbHelper().getRubrosList());
            Tablas.carga_rubro_en_lista_rubropadre();

            Tablas.setTablet(getMyDbHelper().getTablet());
            Tablas.setComidas(getMyDbHelper().getComidasList());
            Tablas.setFracciones(getMyDbHelper().getFraccionesList());
            // Dishes without portions are dropped before sorting, and only dishes left afterwards
            // can keep a rubro in the pruning below.
            Tablas.borra_comidas_sin_fracciones();
            Collections.sort(Tablas.getFracciones());
            Tablas.setItemsAux(getMyDbHelper().getItemsAuxList());
            Tablas.setClientes(getMyDbHelper().getClientesList());
            Tablas.setOrdenesAux(getMyDbHelper().getOrdenesAuxList());
            Tablas.setNotificaciones(getMyDbHelper().getNotificacionesList());
            Tablas.actualiza_comidas_favoritas_por_ventas(this);
            Collections.sort(Tablas.getComidas());
            Tablas.setReportes(getMyDbHelper().getReportesList());
            // Builds a set of rubro codes that have dishes, then removes the others. Example:
            // dishes in rubros 3 and 5 and rubros 3, 4 and 5 loaded leaves 3 and 5. Removal goes
            // through the Iterator, which avoids a ConcurrentModificationException.
            if (Tablas.getRubros() != null && Tablas.getComidas() != null) {
                HashMap<Object, Boolean> map = new HashMap<>();
                for (Comida comida : Tablas.getComidas()) {
                    map.put(comida.getRubro().getCodrubro(), true);
                }
                // Quita los rubros que no tienen comidas
                Boolean tieneComidas;
                Iterator<Rubro> iterator = Tablas.getRubros().iterator();
                while (iterator.hasNext()) {
                    tieneComidas = map.get(iterator.next().getCodrubro());
                    if (tieneComidas == null || !tieneComidas) {
                        iterator.remove();
                    }
                }
            }

        } catch (Exception e) {
            // Wrapping the failure lets Loading's catch handle it with the same reset path as any
            // other error.
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills instance fields used across the screen: context, the notification manager, the static
     * fragment manager that dialogs use, four typefaces loaded from assets, colour strings, and
     * the tab text size. A non-numeric tabs_size string makes parseFloat throw.
     */
    private void cargaStatics() {
        context = this;
        notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager = getSupportFragmentManager();
        RobotoCBold = Typeface.createFromAsset(getAssets(), "RobotoCondensedBold.ttf");
        RobotoCLight = Typeface.createFromAsset(getAssets(), "RobotoCondensedLight.ttf");
        RobotoCRegular = Typeface.createFromAsset(getAssets(), "RobotoCondensedRegular.ttf");
        RobotoRegular = Typeface.createFromAsset(getAssets(), "RobotoRegular.ttf");
        color_botones = getResources().getString(R.string.color_botones);
        color_tabstrip = getResources().getString(R.string.color_tabstrip);
        color_tabs = getResources().getString(R.string.color_tabs_viejo);
        color_azul = getResources().getString(R.string.color_azul);
        color_verde = getResources().getString(R.string.color_verde);
        color_amarillo = getResources().getString(R.string.color_amarillo);
        Constants.setTabsSize(Float.parseFloat(getString(R.string.tabs_size)));
    }

    /**
     * Leaves offline mode: cancels system notifications, clears the session and the message
     * counters, empties the queue, orders, clients and notifications in the database and in
     * memory, removes the in-use entry, then ends the process.
     */
    public void cierre_app_modo_sin_conexion() {
        if(notificationmanager!=null){
            notificationmanager.cancelAll();
        }

        DatabaseHelper.updateMozoActualSinConexionTablet(0, 0);

        DatabaseHelper.updateContReceptor(0);
        DatabaseHelper.updateContRespuesta(0);
        DatabaseHelper.updateContEnvio(0);
        DatabaseHelper.updateUltimaRespuesta("0");
        DatabaseHelper.deleteVaciaCola();
        DatabaseHelper.deleteVaciaOrdenAux();
        DatabaseHelper.deleteVaciaCliente();
        DatabaseHelper.deleteVaciaNotificaciones();

        Tablas.borrar_tablas();
        File f = new File(context.getExternalFilesDir(null), ARCHIVO_APP_EN_USO);
        if (f.isDirectory()) {
            if (!f.delete()) {
                Log.i("ERROR", "NO SE BORROOOO EL ARCHIV");
            }
        }
        cierreApp();
    }

    /**
     * finish is followed immediately by killing the process, so the static state is discarded and
     * the next launch starts from onCreate with empty statics.
     */
    public void cierreApp() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onDestroy() {
        // In demo mode only the demo timer is running; the catch covers a timer that was never
        // started, where the handler is still null. Online, the connection's own timer is stopped.
        if (Constants.isProbandoPopappSinConexion()) {
            try {
                timer_demo_ejecutando = false;
                timerHandlerDemo.removeCallbacks(timerRunnableDemo);
            } catch (Exception e) {

            }
        } else {
            getConexion().pararTimer();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK from login opens the main UI and sends the start message. RESULT_FIRST_USER closes
        // the app unless it came from the payment app. Any other result shows "app not found" for
        // the payment request and leaves offline mode for the others.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_INGRESO) {
                inicio_del_main(true);
            }
        } else if (resultCode == RESULT_FIRST_USER) {
            if (requestCode != REQUEST_CODE_MC) {
                cierreApp();
            }
        } else {
            if (requestCode == REQUEST_CODE_MC) {
                SingleToast.show(this, "No se encontró la app de Multicaja", Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, Color.RED);
            } else {
                cierre_app_modo_sin_conexion();
            }
        }
    }

    /**
     * Builds the main UI after the lists are loaded. It binds views and drawer labels, then either
     * shows the server-disconnect dialog or starts the connection (or demo timer) and attaches or
     * recovers the two fragments. The argument is true only when returning from login.
     */
    private void inicio_del_main(boolean enviar_mensaje_inicio_tablet) {
        cargaViews();
        cargar_datos_barra();

        if (!enviar_mensaje_inicio_tablet) {
            if (reporteOnCreate) {
                reporteOnCreate = false;
            }
        }

        // A pending server-side disconnect takes priority: the dialog is shown and no fragment is
        // attached on this pass.
        if (SharedPrefGAMR.leeSharedBool("tabletDesconectada", false, this)) {
            tabletDesconectadaDesdeServidor();
        } else {
            if (SharedPrefGAMR.leeSharedBool("cerrandoSesion", false, this)) {
                progressCerrandoSesion();
            }

            // Online, a normal start sends inicioApp, while a return from login only checks for an
            // app update. Demo mode shows the offline bar and starts the demo timer.
            if (!Constants.isProbandoPopappSinConexion()) {
                if (!enviar_mensaje_inicio_tablet) {
                    getConexion().inicioApp(false);
                } else {
                    notificacionHayActualizacion();
                }
            } else {
                actualizaSinConexionBarra(false);
                app_funcionando_sin_conexion();
            }
            // On recreation the FragmentManager has already re-added the fragments, so only the
            // references are recovered by tag; adding them again would duplicate them.
            if (!isRotandoPantalla()) {
                cargaFragmentTabs();
                cargaFragmentPedido();
            } else {
                if (fragmentTabs == null) {
                    fragmentTabs = (SlidingTabsBasicFragment) getSupportFragmentManager().findFragmentByTag("fragmentTab");
                }
                if (fragmentPedido == null) {
                    fragmentPedido = (PedidoFragment) getSupportFragmentManager().findFragmentByTag("fragmentPedido");
                }
            }
            // From here on fragmentPedido must be non-null. In landscape both panels are visible,
            // so the order panel hides its back button.
            fragmentPedido.oculta_backButton(orientacionLandscape);
            if (fragmentPedido.getPedido() == null) {
                fragmentPedido.crear_pedido();
            }
            viendoPedido = false;
        }

        // Orientation is released to the user's setting only after the fragments are in place.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Posts an update notice: with a stored version above 39 only when the downloaded APK, named
     * after the push id, exists in the Downloads folder; with an older version but a server API
     * above 21, a store update notice. Any exception is logged to analytics instead of stopping
     * start-up.
     */
    private void notificacionHayActualizacion() {
        try {
            if (ClassFireVersion.getFireVersion().getVersion() > 39 || LibreriaConexion.getVersionApiServidor() > 21) {
                if (ClassFireVersion.getFireVersion().getVersion() > 39) {
                    String linkVer = ClassFireVersion.getFireVersion().getPushIdFire();
                    File apkNueva = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), linkVer + ".apk");
                    if (apkNueva.exists()) {
                        Notificacion notificacion = new Notificacion(0, R.mipmap.iconoapp, getString(R.string.hay_actualizacion), getString(R.string.mensaje_hay_actualizacion), "", false, -6);
                        notificar(notificacion.getIcono(), notificacion.getTitulo(), notificacion.getDescripcion(), notificacion.getIdOrden());
                    }

                } else {
                    Notificacion notificacion = new Notificacion(0, R.mipmap.iconoapp, getString(R.string.hay_actualizacion), getString(R.string.mensaje_actualizacion_playstore), "", false, -6);
                    notificar(notificacion.getIcono(), notificacion.getTitulo(), notificacion.getDescripcion(), notificacion.getIdOrden());
                }
            }
        } catch (Exception e) {
            ClassFabric.registraEventoAnalyticsNuevo("Analytics F", "Excepcion Notificación Actualización", redYTablet() + dateFormat.format(Calendar.getInstance().getTime())+ " - "+ e.getMessage());
        }
    }

    /**
     * Binds the toolbar and bar views and creates the dialogs, so it must run before anything that
     * shows a dialog or touches these views. Listeners go to this activity, except the floating
     * button, which uses SingleClickListener.
     */
    private void cargaViews() {
        dialogGridMesas = new DialogGridMesas();
        dialogMesasAtendidas = new DialogMesasAtendidas();
        dialogNotificaciones = new DialogNotificaciones();
        dialogLogs = new DialogLogEnPantalla();
        framePedidoFragment = (FrameLayout) findViewById(R.id.pedido_fragment);
        frameTabsFragment = (FrameLayout) findViewById(R.id.sample_content_fragment);

        floatingPedido = (FloatingActionButton) findViewById(R.id.fabpedido);
        buttonNotificaciones = (Button) findViewById(R.id.notificacionesActionBar);
        buttonTotalAtendidas = (Button) findViewById(R.id.total_mesas);
        textViewVersion = (TextView) findViewById(R.id.textViewVersionActionBar);
        TextView textViewConexion = (TextView) findViewById(R.id.conexion);
        ImageView imageViewFavoritos = (ImageView) findViewById(R.id.favoritos);
        imageViewSearch = (ImageView) findViewById(R.id.button_search);
        textViewBarraSinConexion = (TextView) findViewById(R.id.barraRoja);
        imageViewNotificaciones = (ImageView) findViewById(R.id.imageViewNotificaciones);

        textViewConexion.setTypeface(RobotoCBold);
        textViewVersion.setTypeface(RobotoCLight);
        buttonTotalAtendidas.setTypeface(RobotoCBold);
        buttonNotificaciones.setTypeface(RobotoCBold);

        // The same drawer item disconnects when online and offers to connect to a server in demo
        // mode; onNavigationItemSelected branches the same way.
        if (!Constants.isProbandoPopappSinConexion()) {
            menuDesconectar.setTitle(getString(R.string.desconectar_dispositivo));
            menuDesconectar.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            menuDesconectar.setTitle(getString(R.string.conectar_con_servidor));
            menuDesconectar.setIcon(R.mipmap.ic_servidor);
        }

        ImageView imageViewLogoToolBar = (ImageView) findViewById(R.id.imageViewLogoToolBar);


        textViewBarraSinConexion.setOnClickListener(this);


        imageViewPopApp.setOnClickListener(this);
        buttonNotificaciones.setOnClickListener(this);
        buttonNotificaciones.setOnLongClickListener(this);
        buttonTotalAtendidas.setOnClickListener(this);
        imageViewFavoritos.setOnClickListener(this);
        imageViewSearch.setOnClickListener(this);
        imageViewNotificaciones.setOnClickListener(this);
        imageViewNotificaciones.setOnLongClickListener(this);
        floatingPedido.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View v) {
                // In portrait the first tap slides the order panel in; once it is visible, or
                // always in landscape, the tap sends the order.
                if (orientacionLandscape == false && viendoPedido == false) {
                    mostrarPedidoPortrait();
                } else {
                    fragmentPedido.EnviarOnClick(floatingPedido);
                }
            }

        });

        imageViewLogoToolBar.setOnClickListener(this);

        // Landscape shows tabs and order side by side without the floating button; portrait shows
        // only the tabs and uses the button to reach the order.
        if (orientacionLandscape) {
            frameTabsFragment.setVisibility(View.VISIBLE);
            framePedidoFragment.setVisibility(View.VISIBLE);
            floatingPedido.setVisibility(View.GONE);
        } else {
            framePedidoFragment.setVisibility(View.GONE);
            frameTabsFragment.setVisibility(View.VISIBLE);
            floatingPedido.setVisibility(View.VISIBLE);
        }

        progressUIFeedbackConexion = (ProgressBar) findViewById(R.id.progressUIFeedbackConexion);
        imageUiFeedConexion = (AppCompatImageView) findViewById(R.id.imageUiFeedConexion);
        mensajeUIFeedConexion = (AppCompatTextView) findViewById(R.id.mensajeUIFeedConexion);
        relativeUiFeedConexion = (RelativeLayout) findViewById(R.id.relativeUiFeedConexion);

        buttonReenviarBarra = (AppCompatButton) findViewById(R.id.buttonReenviarBarra);
        buttonAlertBarra = (AppCompatButton) findViewById(R.id.buttonAlertBarra);

        buttonReenviarBarra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before resending, the resend timer is checked and restarted if it has stalled,
                // so the retry has something to run it.
                revisarTimerFuncionando(false);
                if (!WifiConfig.isConnectedToWifi(MainActivity.this)) {
                    ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, MainActivity.this, false);
                } else {
                    getConexion().reenvioMensaje(MainActivity.this, null);
                }

            }
        });

        buttonAlertBarra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without Wi-Fi the user is sent to the server IP dialog; with Wi-Fi the choice is
                // between the restart dialog when the connection reports the server as down and
                // the troubleshooting questions otherwise.
                if (!WifiConfig.isConnectedToWifi(MainActivity.this)) {
                    ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, MainActivity.this, false);
                } else {
                    if (getConexion().servidorCaido()) {
                        showDialogReboot();
                    } else {
                        showAlertProblemaConexion();
                    }
                }
            }
        });

        // The bar starts from the connection library's last known state instead of waiting for the
        // next change.
        actualizaSinConexionBarra(LibreriaConexion.isHayConexionConWifi());
    }

    /**
     * Restarts the resend timer when its last tick is more than 6000 ms old. Example: last tick at
     * T and now T+7000 restarts it, while now T+4000 is left alone. A tick time of 0 means no tick
     * yet, and demo mode has no timer, so both are skipped.
     */
    private void revisarTimerFuncionando(boolean mostrarToast) {
        if (!Constants.isProbandoPopappSinConexion() && LibreriaConexion.getTimeDesdeUltimoTick() != 0) {
            if (Calendar.getInstance().getTimeInMillis() - LibreriaConexion.getTimeDesdeUltimoTick() > 6000) {
                getConexion().createStartTimer(this, null);
                if (mostrarToast) {
                    showToast("Reenviador reiniciado");
                }
            } else {
                if (mostrarToast) {
                    showToast("Reenviador OK");
                }
            }
        }
    }

    public boolean timer_demo_ejecutando = false;

    Handler timerHandlerDemo;
    Runnable timerRunnableDemo;

    /**
     * Created on first use by the fake-order and order-generator code.
     */
    private Random random = null;

    /**
     * Starts demo mode with an empty queue of demo notifications, times_demo idle at -1 and the
     * message counter at 0, so the first tick posts the welcome order. An unconfigured tablet also
     * has its server options hidden.
     */
    private void app_funcionando_sin_conexion() {
        Tablas.setNotificacionesDemo(new ArrayList<Notificacion>());
        times_demo = -1;
        timer_demo_ejecutando = true;
        timesMensajePopApp = 0;
        timer_demo();
        if (!isTabletConfigurada()) {
            ocultaMuestraOpcionesNavDraw(false);

        }
    }


    /**
     * Shows or hides the server-related drawer items together; the help item always takes the
     * opposite visibility, so it appears only while the others are hidden.
     */
    private void ocultaMuestraOpcionesNavDraw(boolean mostrar) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        MenuItem item;
        item = menu.findItem(R.id.nav_usuario);
        item.setVisible(mostrar);
        item = menu.findItem(R.id.nav_tablet);
        item.setVisible(mostrar);
        item = menu.findItem(R.id.nav_sectores);
        item.setVisible(mostrar);
        item = menu.findItem(R.id.nav_liberar);
        item.setVisible(mostrar);
        item = menu.findItem(R.id.nav_version);
        item.setVisible(mostrar);
        item = menu.findItem(R.id.nav_soporte);
        item.setVisible(mostrar);
        item = menu.findItem(R.id.nav_ayuda);
        item.setVisible(!mostrar);
    }

    @Override
    public void onBackPressed() {
        // Back closes, in this order: the open drawer, the portrait order panel, a non-first tab
        // in demo mode; only then does it ask to exit.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (viendoPedido) {
            ocultarPedidoPortrait();
        } else if (Constants.isProbandoPopappSinConexion() && fragmentTabs.getPosition() > 0) {
            fragmentTabs.deselige();
        } else {
            String texto = getString(R.string.pregunta_salir);
            // Online, the exit question adds a warning about losing the connection, and a yes only
            // finishes the activity; in demo mode a yes runs the full offline shutdown.
            if (!Constants.isProbandoPopappSinConexion()) {
                texto += getString(R.string.mensaje_perdida_de_conexion);
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.atencion));
            alert.setMessage(texto);
            alert.setIcon(R.mipmap.ic_alerta);
            alert.setNeutralButton(getString(R.string.no), null);
            alert.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Constants.isProbandoPopappSinConexion()) {
                        cierre_app_modo_sin_conexion();
                    } else {
                        finish();
                    }
                }
            });
            dialogAlertas = alert.create();
            dialogAlertas.show();
        }
    }

    /**
     * Index 0 holds a synthetic favourites rubro, matching FavoritosOnclick selecting tab 0.
     */
    public void rubros_a_dibujar() {
        setRubrosADibujar(Tablas.getRubrosPadres());
        getRubrosADibujar().add(0, new Rubro(0, getString(R.string.favoritos), "-1", 0, 0, 0));
    }

    /**
     * Stamps the notification with the current time, stores it, and puts it at index 0 so the
     * newest comes first. The open list redraws on the UI thread, because callers can be on
     * connection threads. The unseen badge is updated and a sound and vibration are played.
     */
    public void notificar(int icono, String bandeja, String mensaje, int idordenaux) {
        SimpleDateFormat formatFecha = new SimpleDateFormat("HH:mm:ss");
        String hora = formatFecha.format(Calendar.getInstance().getTime());
        Notificacion notificacion = new Notificacion(0, icono, bandeja, mensaje, hora, false, idordenaux);
        DatabaseHelper.insertNotificacion(notificacion);
        Tablas.getNotificaciones().add(0, notificacion);
        if (dialogNotificaciones != null && dialogNotificaciones.getNotificacionesAdapter() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogNotificaciones.getNotificacionesAdapter().notifyDataSetChanged();
                }
            });
        }

        actualiza_total_notificaciones_sin_ver();
        notificacionSoloSonido();
    }

    /**
     * Plays the default notification sound and vibrates for 500 ms; it uses the application
     * context so the ringtone is not tied to this activity.
     */
    private void notificacionSoloSonido() {
        Uri notif = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notif);
        ringtone.play();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }


    public void PopAppOnClick(View v) {
        Intent irAWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sitio-app.example"));
        startActivity(irAWeb);
    }

    /**
     * Both panels animate at the same time; visibility is switched right away and the animations
     * only draw the transition.
     */
    public void mostrarPedidoPortrait() {
        Animation entrada = AnimationUtils.loadAnimation(context, R.anim.frame_entrada);
        Animation salida = AnimationUtils.loadAnimation(context, R.anim.frame_salida_izquierda);
        viendoPedido = true;
        frameTabsFragment.startAnimation(salida);
        framePedidoFragment.startAnimation(entrada);
        frameTabsFragment.setVisibility(View.GONE);
        framePedidoFragment.setVisibility(View.VISIBLE);
        fragmentPedido.actualiza_total_mesa_boton();
    }

    public void ocultarPedidoPortrait() {
        Animation entrada = AnimationUtils.loadAnimation(context, R.anim.frame_entrada_izquierda);
        Animation salida = AnimationUtils.loadAnimation(context, R.anim.frame_salida);
        viendoPedido = false;
        framePedidoFragment.startAnimation(salida);
        frameTabsFragment.startAnimation(entrada);
        frameTabsFragment.setVisibility(View.VISIBLE);
        framePedidoFragment.setVisibility(View.GONE);
        floatingPedido.setImageResource(R.mipmap.ic_pedido);
        // The floating button is brought back with a zoom only if other code had made it
        // INVISIBLE.
        if (floatingPedido.getVisibility() == View.INVISIBLE) {
            floatingPedido.setVisibility(View.VISIBLE);
            Animation zoom_in = AnimationUtils.loadAnimation(context, R.anim.entrada);
            floatingPedido.startAnimation(zoom_in);
        }

    }


    /* Administracion de los fragments de la UI */
    private void cargaFragmentTabs() {
        // When the tagged fragment already exists it is re-committed with replace under the same
        // tag; otherwise a new one is added. Either way a single "fragmentTab" stays in the
        // container.
        if (getSupportFragmentManager().findFragmentByTag("fragmentTab") != null) {
            if (fragmentTabs == null) {
                fragmentTabs = (SlidingTabsBasicFragment) getSupportFragmentManager().findFragmentByTag("fragmentTab");
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.sample_content_fragment, fragmentTabs, "fragmentTab");
            fragmentTransaction.commit();
        } else {
            if (fragmentTabs == null) {
                fragmentTabs = new SlidingTabsBasicFragment();
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sample_content_fragment, fragmentTabs, "fragmentTab")
                    .commit();
        }

    }

    /**
     * Detaches both fragments before going back to login, so a later inicio_del_main adds them
     * again from scratch.
     */
    private void quitaFragmentTabsYPedido() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragmentTabs);
        ft.remove(fragmentPedido);
        ft.commit();
    }

    private void cargaFragmentPedido() {
        // Same pattern as the tab fragment, under the "fragmentPedido" tag in the order container.
        if (getSupportFragmentManager().findFragmentByTag("fragmentPedido") != null) {
            if (fragmentPedido == null) {
                fragmentPedido = (PedidoFragment) getSupportFragmentManager().findFragmentByTag("fragmentPedido");
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.pedido_fragment, fragmentPedido, "fragmentPedido");
            fragmentTransaction.commit();
        } else {
            if (fragmentPedido == null) {
                fragmentPedido = PedidoFragment.newInstance();
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pedido_fragment, fragmentPedido, "fragmentPedido")
                    .commit();
        }


    }


    /**
     * Runs on the UI thread because connection callbacks call it. Adapters of dialogs that were
     * never opened are null and skipped, and any exception from a dialog in a bad state is
     * swallowed.
     */
    public void actualiza_adapters_mesas() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DialogGridMesas.getMesasAdapter() != null) {
                        DialogGridMesas.getMesasAdapter().notifyDataSetChanged();
                    }
                    if (DialogMesasAtendidas.getMesasAdapter() != null) {
                        DialogMesasAtendidas.getMesasAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public void revisaYActualizaDialogCliente() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (fragmentPedido != null) {
                        fragmentPedido.revisaYActualizaDialogCliente();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The badge shows how many orders are held in Tablas and zooms in on each update; with none it
     * becomes INVISIBLE and keeps its space.
     */
    public void actualiza_total_mesas_atendidas() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (buttonTotalAtendidas != null) {
                    if (Tablas.getOrdenesAux().size() > 0) {
                        buttonTotalAtendidas.setVisibility(View.VISIBLE);
                        buttonTotalAtendidas.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
                        int total = Tablas.getOrdenesAux().size();
                        buttonTotalAtendidas.setText(getString(R.string.atendidas) + " " + total);
                    } else {
                        buttonTotalAtendidas.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The count shown is Tablas.getNotificacionesSinVer; the badge is GONE when there are no
     * notifications or none unseen.
     */
    public void actualiza_total_notificaciones_sin_ver() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (buttonNotificaciones != null) {
                    if (Tablas.getNotificaciones().size() > 0) {
                        int total = Tablas.getNotificacionesSinVer();
                        if (total > 0) {
                            buttonNotificaciones.setVisibility(View.VISIBLE);
                            buttonNotificaciones.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
                            buttonNotificaciones.setText(String.valueOf(total));
                        } else {
                            buttonNotificaciones.setVisibility(View.GONE);
                        }
                    } else {
                        buttonNotificaciones.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.barraRoja:
                // The help dialog opens only when mensajeDeFalloDeConexion did not already ask for
                // the server IP because of a subnet mismatch.
                if (!mensajeDeFalloDeConexion()) {
                    showAlertProblemaConexion();
                }
                break;
            // Toggling developer mode by taps: logo, logo, favourites, logo, logo, favourites,
            // logo. The counter goes 1, 2, 3, 4, 5, 6 and reaches 7 on the last logo tap; a wrong
            // view at any step sets it back to 0.
            case R.id.imageViewLogoToolBar:
                // Secuencia de toques entre logo y favoritos que activa el modo desarrollador
                if (activandoModoDesarrollador2 == 2 || activandoModoDesarrollador2 == 5) {
                    // At 2 or 5 only a favourites tap may advance the sequence, so a logo tap here
                    // starts it again.
                    activandoModoDesarrollador2 = 0;
                } else {
                    activandoModoDesarrollador2++;
                    if (activandoModoDesarrollador2 == 7) {
                        Constants.MODO_DESARROLLADOR = true;
                        cargar_datos_barra();
                        SingleToast.show(this, getString(R.string.desarrollador_activado), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.YELLOW);
                    }
                }
                // Once developer mode is on, each logo tap opens the developer popup menu.
                if (Constants.MODO_DESARROLLADOR) {
                    OptionMenuOpen();
                }


                break;
            case R.id.notificacionesActionBar:
                ClassFabric.registraEventoAnalytics("Notificaciones", "Cantidad de Notificaciones","" +Tablas.getNotificaciones().size());
                ClassFabric.registraEventoAnalytics("Notificaciones", "Cant Notif No Vistas","" +Tablas.getNotificacionesSinVer());
                // The badge button opens the list through the bell image, so the tap animation
                // plays on the bell rather than on the badge.
                NotificacionesOnClick(imageViewNotificaciones);
                break;
            case R.id.imageViewNotificaciones:
                ClassFabric.registraEventoAnalytics("Notificaciones", "Cantidad de Notificaciones","" +Tablas.getNotificaciones().size());
                ClassFabric.registraEventoAnalytics("Notificaciones", "Cant Notif No Vistas","" +Tablas.getNotificacionesSinVer());
                NotificacionesOnClick(view);
                break;
            case R.id.total_mesas:
                ClassFabric.registraEventoAnalytics("Mesas Atendidas", "App Bar","Mesas Atendidas");

                AtendidasOnclick(view);
                break;
            case R.id.favoritos:
                // Favourites advances the sequence only at steps 2 and 5 and resets it at any
                // other step; the tap still selects the favourites tab.
                if (activandoModoDesarrollador2 == 2 || activandoModoDesarrollador2 == 5) {
                    activandoModoDesarrollador2++;
                } else {
                    activandoModoDesarrollador2 = 0;
                }
                ClassFabric.registraEventoAnalytics("Favoritos", "App Bar","Favoritos");
                FavoritosOnclick(view);
                break;
            case R.id.button_search:
                SearchOnClick(view);
                break;
            case R.id.imageViewPopApp:
                PopAppOnClick(view);
                break;
        }
    }

    /**
     * Progress through the developer-mode tap sequence described in onClick.
     */
    private int activandoModoDesarrollador2 = 0;

    /**
     * Offered in demo mode on a tablet that was never configured; the only action leads to the
     * login screen.
     */
    private void alertConectarConServidor() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.titulo_servidor));
        alert.setMessage(getString(R.string.mensaje_conectarse));
        alert.setIcon(R.mipmap.ic_alerta);
        alert.setPositiveButton(getString(R.string.conectar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                aIngresoParaConectarse();
            }
        });
        dialogAlertas = alert.create();
        dialogAlertas.show();
    }

    /**
     * Offered in demo mode on a configured tablet: leave the app with the offline shutdown, or go
     * to login to connect.
     */
    private void alertSalirModoSinConexion() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.modo_demo));
        alert.setMessage(getString(R.string.mensaje_salir_modo_demo));
        alert.setIcon(R.mipmap.ic_alerta);
        alert.setNegativeButton(getString(R.string.cancelar), null);
        alert.setNeutralButton(getString(R.string.salir), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cierre_app_modo_sin_conexion();
            }
        });
        alert.setPositiveButton(getString(R.string.conectar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                aIngresoParaConectarse();
            }
        });
        dialogAlertas = alert.create();
        dialogAlertas.show();
    }

    /**
     * Clears demo data and fragments, brings back the server options, then opens login; the order
     * matters because login returns to inicio_del_main, which adds fresh fragments.
     */
    public void aIngresoParaConectarse() {
        borrarListasParaConectarse();
        ocultaMuestraOpcionesNavDraw(true);
        abrirIngreso(true, "");
    }

    private void borrarListasParaConectarse() {
        try {
            // The timer is stopped before the lists are emptied so a late tick cannot read them;
            // the catch covers a timer that was never created.
            timer_demo_ejecutando = false;

            timerHandlerDemo.removeCallbacks(timerRunnableDemo);

        } catch (Exception e) {

        }
        Tablas.getNotificacionesDemo().clear();

        DatabaseHelper.updateMozoActualSinConexionTablet(0, 0);
        DatabaseHelper.updateContReceptor(0);
        DatabaseHelper.updateContRespuesta(0);
        DatabaseHelper.updateContEnvio(0);
        DatabaseHelper.updateUltimaRespuesta("0");
        DatabaseHelper.deleteVaciaCola();

        DatabaseHelper.deleteVaciaOrdenAux();

        DatabaseHelper.deleteVaciaNotificaciones();

        // Empties the in-memory lists the same way as the stored tables. Clients are kept here,
        // unlike in the offline shutdown.
        Tablas.setItemsAux(new ArrayList<>());
        Tablas.setOrdenesAux(new ArrayList<>());
        Tablas.setNotificaciones(new ArrayList<>());
        quitaFragmentTabsYPedido();
    }

    /**
     * Shows the notification list, unless there are none. A hidden dialog is dismissed first so
     * the fragment can be shown again; both calls swallow state exceptions.
     */
    public void NotificacionesOnClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
        if (Tablas.getNotificaciones().size() > 0) {
            if (!dialogNotificaciones.isVisible()) {
                try {
                    dialogNotificaciones.dismiss();
                } catch (Exception e) {
                }
                try {
                    dialogNotificaciones.show(manager, "dialogNotificaciones");
                } catch (Exception e) {

                }
            }
        } else {
            SingleToast.show(this, getString(R.string.no_hay_notificaciones), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
        }
    }


    /**
     * Refreshes the drawer labels from the current state and reloads the four stored settings
     * through the update methods with leer = true. It runs on the UI thread, and the two badge
     * updates after it post themselves.
     */
    public void cargar_datos_barra() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* ID TABLET */
                if (Tablas.getTablet().getIdtablet() != 0) {
                    menuTablet.setTitle(getString(R.string.dispositivo_n) + " " + Tablas.getTablet().getIdtablet());
                } else /* NO HAY TABLET */ {

                    menuTablet.setTitle(getString(R.string.sin_conexionn));
                }

            /* NOMBRE USUARIO */
                Mozo mozo_act = Tablas.getMozoActual();
                if (!Constants.isProbandoPopappSinConexion()) {
                    if (mozo_act != null) {

                        menuUsuario.setTitle(mozo_act.getNommozo());
                    } else /* NO HAY USUARIO */ {

                        menuUsuario.setTitle(getString(R.string.usuario));
                    }
                } else {
                    menuUsuario.setTitle(getString(R.string.usuario));
                }
                // These calls read SharedPreferences into Constants, so this method is also where
                // settings are loaded for the waiter who just logged in.
                updateConfigDelivery(true);
                updateConfigAgruparItems(true);
                updateDialogConfirmarParaEnvios(true);
                updateDialogValidarWifi(true);
                // The version line with the current time appears only in developer mode.
                if (Constants.MODO_DESARROLLADOR) {
                    textViewVersion.setVisibility(View.VISIBLE);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                    String version = getString(R.string.version) + " - " + currentDateandTime;

                    textViewVersion.setText(version);
                } else {
                    textViewVersion.setVisibility(View.GONE);
                }
                String valorLiberarMesa = "NO";
                if (Constants.isLiberarMesaDesdeTablet()) {
                    valorLiberarMesa = "SI";
                }
                menuLiberarMesa.setTitle("Liberar Mesa: " + valorLiberarMesa);

                String valorExigirComensales = "SI";
                if (isExigirComensales()) {
                    valorExigirComensales = "SI";
                } else {
                    valorExigirComensales = "NO";
                }
                menuExigirComensales.setTitle("Exigir comensales: " + valorExigirComensales);
            }
        });

        actualiza_total_mesas_atendidas();
        actualiza_total_notificaciones_sin_ver();

    }


    /**
     * REQUEST_CODE_INGRESO tags the login screen and REQUEST_CODE_MC the external payment app;
     * onActivityResult tells them apart by these codes.
     */
    public final int REQUEST_CODE_INGRESO = 2;
    public final int REQUEST_CODE_MC = 100;

    /**
     * Reads or writes the confirm-before-send setting. A logged-in waiter gets a key with the
     * waiter's DNI appended; without one a shared key is used. The drawer title is updated in both
     * cases.
     */
    private void updateDialogConfirmarParaEnvios(boolean leer) {
        Mozo mozo_act = Tablas.getMozoActual();
        if (leer) {
            if (mozo_act != null) {
                Constants.confirmarEnvios = SharedPrefGAMR.leeSharedBool("confirmarEnviosMozo" + mozo_act.getDnimozo(), false, this);
            } else {
                Constants.confirmarEnvios = SharedPrefGAMR.leeSharedBool("confirmarEnvios", false, this);
            }
        } else {
            if (mozo_act != null) {
                SharedPrefGAMR.escribeSharedBool("confirmarEnviosMozo" + mozo_act.getDnimozo(), Constants.confirmarEnvios, this);
            } else {
                SharedPrefGAMR.escribeSharedBool("confirmarEnvios", Constants.confirmarEnvios, this);
            }
        }
        String valor = "NO";
        if (Constants.confirmarEnvios) {
            valor = "SI";
        }
        menuConfirmarEnvios.setTitle("Confirmar envíos: " + valor);
    }

    /**
     * Unlike the other settings, Wi-Fi validation defaults to on when nothing is stored yet.
     */
    private void updateDialogValidarWifi(boolean leer) {
        if (leer) {
            Constants.validarConexionWIFI = SharedPrefGAMR.leeSharedBool("validarWifi", true, this);
        } else {
            SharedPrefGAMR.escribeSharedBool("validarWifi", Constants.validarConexionWIFI, this);
        }
        String valor = "NO";
        if (Constants.validarConexionWIFI) {
            valor = "SI";
        }
        menuValidarWifi.setTitle(getString(R.string.validar_conectado_a_wifi) + ": " + valor);
    }


    /**
     * The stored key "agrupar_y_sortear" holds the VERSION_SIN_AGRUPAR_NI_SORTEAR flag, so a
     * stored true means no grouping and the menu shows "NO".
     */
    private void updateConfigAgruparItems(boolean leer) {
        if (leer) {
            Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR = SharedPrefGAMR.leeSharedBool("agrupar_y_sortear", false, this);
        } else {
            SharedPrefGAMR.escribeSharedBool("agrupar_y_sortear", Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR, this);
        }
        String valor = "NO";
        if (!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR) {
            valor = "SI";
        }
        if (menuAgruparItems != null) {
            menuAgruparItems.setTitle("Agrupar Items: " + valor+" ...");
        }
    }

    /**
     * Reads or writes the delivery settings, keyed per waiter DNI when someone is logged in. The
     * default type is stored as an int: 1 MESA, 2 DELIVERY, 3 EXPRESS, with any other value read
     * as NINGUNO.
     */
    private void updateConfigDelivery(boolean leer) {
        Mozo mozo_act = Tablas.getMozoActual();
        if (leer) {
            int por_defecto;
            if (mozo_act != null) {
                Constants.delivery = SharedPrefGAMR.leeSharedBool("deliveryMozo" + mozo_act.getDnimozo(), false, this);
                por_defecto = SharedPrefGAMR.leeSharedInt("porDefectoMozo" + mozo_act.getDnimozo(), 1, this);
                Constants.setElegirEl1erClienteEnExpress(SharedPrefGAMR.leeSharedBool("elegirEl1erClienteEnExpress" + mozo_act.getDnimozo(), false, this));
            } else {
                Constants.delivery = SharedPrefGAMR.leeSharedBool("delivery", false, this);
                por_defecto = SharedPrefGAMR.leeSharedInt("porDefecto", 1, this);
                Constants.setElegirEl1erClienteEnExpress(SharedPrefGAMR.leeSharedBool("elegirEl1erClienteEnExpress", false, this));
            }

            // With nothing stored the read default of 1 makes MESA the default order type.
            if (por_defecto == 1) {
                Constants.setPorDefecto(Constants.PorDefecto.MESA);
            } else if (por_defecto == 2) {
                Constants.setPorDefecto(Constants.PorDefecto.DELIVERY);
            } else if (por_defecto == 3) {
                Constants.setPorDefecto(Constants.PorDefecto.EXPRESS);
            } else {
                Constants.setPorDefecto(Constants.PorDefecto.NINGUNO);
            }


        } else {
            // NINGUNO falls through every branch and is stored as 0, which reads back as NINGUNO.
            int por_defecto = 0;

            if (Constants.getPorDefecto().equals(Constants.PorDefecto.MESA)) {
                por_defecto = 1;
            } else if (Constants.getPorDefecto().equals(Constants.PorDefecto.DELIVERY)) {
                por_defecto = 2;
            } else if (Constants.getPorDefecto().equals(Constants.PorDefecto.EXPRESS)) {
                por_defecto = 3;
            }

            if (mozo_act != null) {
                SharedPrefGAMR.escribeSharedBool("deliveryMozo" + mozo_act.getDnimozo(), Constants.delivery, this);
                SharedPrefGAMR.escribeSharedInt("porDefectoMozo" + mozo_act.getDnimozo(), por_defecto, this);
                SharedPrefGAMR.escribeSharedBool("elegirEl1erClienteEnExpress" + mozo_act.getDnimozo(), Constants.isElegirEl1erClienteEnExpress(), this);
            } else {
                SharedPrefGAMR.escribeSharedBool("delivery", Constants.delivery, this);
                SharedPrefGAMR.escribeSharedInt("porDefecto", por_defecto, this);
                SharedPrefGAMR.escribeSharedBool("elegirEl1erClienteEnExpress", Constants.isElegirEl1erClienteEnExpress(), this);
            }
        }

        // The default type is added to the label only while delivery is enabled, for example "SI
        // (EXPRESS)"; NINGUNO adds nothing.
        String valor = "NO";
        if (Constants.delivery) {
            valor = "SI";
            if (Constants.getPorDefecto().equals(Constants.PorDefecto.MESA)) {
                valor += " (MESA)";
            } else if (Constants.getPorDefecto().equals(Constants.PorDefecto.DELIVERY)) {
                valor += " (DELIVERY)";
            } else if (Constants.getPorDefecto().equals(Constants.PorDefecto.EXPRESS)) {
                valor += " (EXPRESS)";
            }
        }
        menuConfigDelivery.setTitle("Deliv. o Express: " + valor);

        // The order button's total may depend on the delivery choice, so it is redrawn after any
        // change.
        if (fragmentPedido != null) {
            fragmentPedido.actualiza_total_mesa_boton();
        }
    }


    /**
     * Returns true only when storage write permission is already granted. Otherwise it either
     * explains through a snackbar when the system asks for a rationale or requests the permission
     * directly; the result comes back in onRequestPermissionsResult.
     */
    private boolean permisoGranted() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                snackPermiso = showSnackbar();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * The snackbar stays until dismissed and its action asks for the permission again, so a user
     * who declined can still grant it.
     */
    private Snackbar showSnackbar() {
        Snackbar snackbar = Snackbar.make(navigationView, "Se necesita el permiso para escribir en la base de datos", Snackbar.LENGTH_INDEFINITE).setAction("DAR PERMISO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
            }
        });
        snackbar.show();
        return snackbar;
    }

    /**
     * Usable from any thread; the toast is always shown on the UI thread.
     */
    public void showToast(final String texto) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleToast.show(context, texto, Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
            }
        });
    }


    /**
     * Shows or hides the red no-connection bar and its snackbar on the UI thread. Online, the bar
     * text explains the cause: no Wi-Fi, a tablet outside the server's subnet, or a generic
     * message. In demo mode the snackbar explains the demo instead.
     */
    public void actualizaSinConexionBarra(final boolean hayConexion) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hayConexion) {
                    if (!Constants.isProbandoPopappSinConexion()) {
                        try {
                            // dismiss on a snackbar that was never created throws; the catch makes
                            // that case a no-op.
                            snackSinConexion.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    try {
                        textViewBarraSinConexion.setVisibility(View.GONE);
                    } catch (Exception e) {
                        ClassFabric.registraEventoConexion("Crashes3", "Barra sin conexion", redYTablet() + dateFormat.format(Calendar.getInstance().getTime()));

                    }
                } else {
                    String texto = getString(R.string.sin_conexion);
                    if (!Constants.isProbandoPopappSinConexion()) {
                        if (!WifiConfig.isConnectedToWifi(MainActivity.this)) {
                            texto = getString(R.string.sin_conexion_wifi);
                        } else if (!ConexionDHCP.dirIPEnMismaSubred(ConexionDHCP.ipServidor, WifiConfig.obtieneIpTablet(MainActivity.this))) {
                            texto = getString(R.string.sin_conexion_wifi_red_mal);
                        }
                        // The snackbar anchors to the notifications button, so it can only be
                        // built after cargaViews; a null button is reported to analytics instead.
                        if (buttonNotificaciones == null) {
                            ClassFabric.registraEventoConexion("Crashes3", "Button notificaciones null", redYTablet() + dateFormat.format(Calendar.getInstance().getTime()));
                        } else {
                            // A new snackbar is built only when none is showing, so repeated
                            // connection losses do not stack them.
                            if (snackSinConexion == null || !snackSinConexion.isShown()) {
                                snackSinConexion = Snackbar.make(buttonNotificaciones, getString(R.string.problema_en_conexion), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ayuda), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!mensajeDeFalloDeConexion()) {
                                            showAlertProblemaConexion();
                                        }
                                    }
                                });
                                snackSinConexion.setActionTextColor(Color.YELLOW);
                                snackSinConexion.show();
                            }
                        }
                    } else {
                        snackSinConexion = Snackbar.make(buttonNotificaciones, getString(R.string.mensaje_demo), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ayuda), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In demo mode its help action leads to the leave-demo dialog only
                                // on a configured tablet.
                                if (isTabletConfigurada()) {
                                    alertSalirModoSinConexion();
                                }
                            }
                        });
                        snackSinConexion.setActionTextColor(Color.YELLOW);
                        snackSinConexion.show();
                    }
                    try {
                        textViewBarraSinConexion.setVisibility(View.VISIBLE);
                        textViewBarraSinConexion.setText(texto);
                    } catch (Exception e) {
                        ClassFabric.registraEventoConexion("Crashes3", "Barra sin conexion", redYTablet() + dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }
            }

        });
    }

    /**
     * Opening the table grid directly clears the flag that sends an order from the grid, and
     * clears the selected client, before the dialog appears.
     */
    public void MesasOnclick(View v) {
        ClassFabric.registraEventoAnalytics("Elegir Mesa", "Elegir Mesa","Antes de armar pedido");
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
        if (fragmentPedido != null) {
            fragmentPedido.setEnviar_pedido_desde_mesas(false);
            fragmentPedido.limpiaCliente();
        }
        showDialogGridMesas();
    }

    /**
     * Synchronized with showDialogGridMesas on this activity; with no orders a toast is shown
     * instead of an empty dialog.
     */
    public synchronized void AtendidasOnclick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));

        if (Tablas.getOrdenesAux().size() > 0) {
            fragmentPedido.setEnviar_pedido_desde_mesas(false);
            if (!dialogMesasAtendidas.isVisible()) {
                try {
                    dialogMesasAtendidas.dismiss();
                } catch (Exception e) {
                }
                dialogMesasAtendidas.show(manager, "dialogMesasAtendidas");
            }
        } else {
            SingleToast.show(context, getString(R.string.no_hay_mesas_atendidas), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
        }
    }

    public void FavoritosOnclick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
        fragmentTabs.eligeTab(0);
    }

    public void SearchOnClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
        // The search dialog is created once and reused, and shown only when it is not already
        // visible.
        if (dialogSearch == null) {
            dialogSearch = new DialogSearch();
        }
        if (!dialogSearch.isVisible()) {
            showDialogSearch();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_cerrar_sesion) {
            ClassFabric.registraEventoAnalytics("Cerrar Sesion", "Nav-Drawer","Cerrar Sesion");

            opcion_cierre_jornada();
        } else if (id == R.id.nav_desconectar) {
            // In demo mode this item connects or leaves depending on whether the tablet is
            // configured; online it asks to disconnect the device.
            if (Constants.isProbandoPopappSinConexion()) {
                if (isTabletConfigurada()) {
                    alertSalirModoSinConexion();
                } else {
                    alertConectarConServidor();
                }
            } else {
                ClassFabric.registraEventoAnalytics("Desconectar Dispositivo", "Nav-Drawer","Desconectar Dispositivo");
                opcion_protocolo_emergencia();
            }
        } else if (id == R.id.nav_sectores) {
            ClassFabric.registraEventoAnalytics("Sectores", "Nav-Drawer","Sectores");
            showDialogSectores();
        } else if (id == R.id.nav_calif) {
            ClassFabric.registraEventoAnalytics("Calificar", "Nav-Drawer","Calificar");
            rateApp("Rate Navigation");
        } else if (id == R.id.nav_soporte) {
            ClassFabric.registraEventoAnalytics("Soporte", "Soporte","Soporte");
            showDialogTarjeta();
        } else if (id == R.id.nav_liberar) {
            opcionLiberarMesa();
        } else if (id == R.id.nav_exigir_comensales) {
            opcionLiberarMesa();
        } else if (id == R.id.nav_version) {
            if (Constants.MODO_DESARROLLADOR) {
                showDialogPanico();
            }
        } else if (id == R.id.nav_defecto_delivery) {
            showAlertConfigDelivery();
        } else if (id == R.id.nav_dialog_confirmar) {
            // Toggles the setting in memory and then persists it with leer = false, which also
            // updates the drawer label.
            Constants.confirmarEnvios = !Constants.confirmarEnvios;
            updateDialogConfirmarParaEnvios(false);
            String valor = Constants.confirmarEnvios ? "SI" : "NO";
            SingleToast.show(this, "Confirmar Envios: " + valor, Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
        } else if (id == R.id.nav_agrupar_items) {
            showAlertConfigAgruparItems();
        } else if (id == R.id.nav_serv) {
            // When DHCP is not in full mode the user first gets an explanation, whose OK button
            // starts the same search.
            if (!ConexionDHCP.isConexionDHCPFull) {
                mensajeExplicacionServidorVisible();
            } else {
                buscarServidor();
            }
        } else if (id == R.id.nav_config_manual) {
            ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, this, false);
        } else if (id == R.id.nav_desconfigurar) {
            showAlertDesconfigurarDispositivo();
        } else if (id == R.id.nav_validar_conexion_wifi) {
            Constants.validarConexionWIFI = !Constants.validarConexionWIFI;
            updateDialogValidarWifi(false);
            String valor = Constants.validarConexionWIFI ? "SI" : "NO";
            SingleToast.show(this, getString(R.string.validar_conectado_a_wifi) + ": " + valor, Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
        } else if (id == R.id.nav_revisar_server) {
            SingleToast.show(this, "Revisando funcionamiento server", Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
            getConexion().revisarServer(Constants.TEST_CONEXION);
        } else if (id == R.id.nav_revisar_timer) {
            SingleToast.show(this, "Revisando funcionamiento reenviador", Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
            revisarTimerFuncionando(true);
        }

        // The drawer closes after every item, including ids that match no branch, and the item is
        // reported as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The progress dialog goes up before the search starts; configuraDatosServidor or
     * mensajeDeFalloDeConexion closes it when the search ends.
     */
    private void buscarServidor() {
        progressBuscandoServidor();
        ConexionDHCP.buscarServidor(null, this);
    }

    private void mensajeExplicacionServidorVisible() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.atencion));
        builder.setIcon(R.mipmap.ic_alerta);
        builder.setMessage(getString(R.string.mensaje_servidor_visible));
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buscarServidor();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Edits the grouping setting with a switch whose checked state is the inverse of
     * VERSION_SIN_AGRUPAR_NI_SORTEAR; OK writes the inverse back and persists it.
     */
    private void showAlertConfigAgruparItems() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Agrupar Items");
        builder.setMessage("Al agrupar items, todos los productos al hacer un pedido del mismo nombre se unirán,\n\nen cambio si NO, cada item es un renglón separado, incluso si son idénticos");

        LinearLayoutCompat layout = new LinearLayoutCompat(this);
        layout.setOrientation(LinearLayoutCompat.VERTICAL);
        final SwitchCompat switchAgruparItems = new SwitchCompat(this);
        switchAgruparItems.setText("Agrupar Items");
        switchAgruparItems.setChecked(Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR == false);
        switchAgruparItems.setPadding(5, 8, 5, 8);

        layout.addView(switchAgruparItems);
        layout.setPadding(16, 8, 16, 8);
        builder.setView(layout);

        builder.setNeutralButton(getString(R.string.cancelar), null);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR = !switchAgruparItems.isChecked();
                updateConfigAgruparItems(false);
                if (!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR) {
                    SingleToast.show(MainActivity.this, "Agrupar Items: SI", Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                } else {
                    SingleToast.show(MainActivity.this, "Agrupar Items: NO", Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                }
            }
        });
        builder.show();
    }

    /**
     * Builds a form in code: a switch that enables delivery, radio buttons for the default order
     * type, and a checkbox used only with EXPRESS. OK copies the choices into Constants and
     * persists them through updateConfigDelivery.
     */
    private void showAlertConfigDelivery() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Pedidos Delivery o Express");

        LinearLayoutCompat layout = new LinearLayoutCompat(this);
        layout.setOrientation(LinearLayoutCompat.VERTICAL);
        final SwitchCompat switchDeliv = new SwitchCompat(this);
        final RadioGroup radioGroup = new RadioGroup(this);
        switchDeliv.setText("Permitir pedidos delivery y express");
        switchDeliv.setChecked(Constants.delivery);
        switchDeliv.setPadding(5, 8, 5, 8);
        // The radio buttons follow the switch, so a default type cannot be picked while delivery
        // is off.
        switchDeliv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    radioGroup.getChildAt(i).setEnabled(isChecked);
                }
            }
        });
        layout.addView(switchDeliv);

        AppCompatTextView textViewPorDefecto = new AppCompatTextView(this);
        textViewPorDefecto.setText("Tipo de pedido por defecto cuando no hay elegido mesa o cliente, e intento enviar el pedido");
        layout.addView(textViewPorDefecto);

        final RadioButton radioButtonNinguno = new RadioButton(this);
        radioButtonNinguno.setText("NINGUNO");
        radioGroup.addView(radioButtonNinguno);

        final RadioButton radioButtonMESA = new RadioButton(this);
        radioButtonMESA.setText("MESA");
        radioGroup.addView(radioButtonMESA);

        final RadioButton radioButtonDELIVERY = new RadioButton(this);
        radioButtonDELIVERY.setText("DELIVERY");
        radioGroup.addView(radioButtonDELIVERY);

        final RadioButton radioButtonEXPRESS = new RadioButton(this);
        radioButtonEXPRESS.setText("EXPRESS");
        radioGroup.addView(radioButtonEXPRESS);

        final AppCompatCheckBox elegir1erClienteCheckbox = new AppCompatCheckBox(this);
        elegir1erClienteCheckbox.setText("Elegir el Primer cliente al enviar el pedido express");
        // The checkbox starts enabled only when EXPRESS is the default, and then follows the
        // EXPRESS radio button.
        elegir1erClienteCheckbox.setEnabled(Constants.getPorDefecto().equals(Constants.PorDefecto.EXPRESS));
        elegir1erClienteCheckbox.setChecked(Constants.isElegirEl1erClienteEnExpress());
        elegir1erClienteCheckbox.setPadding(16, 0, 0, 0);


        radioButtonNinguno.setChecked(Constants.getPorDefecto().equals(Constants.PorDefecto.NINGUNO));
        radioButtonMESA.setChecked(Constants.getPorDefecto().equals(Constants.PorDefecto.MESA));
        radioButtonDELIVERY.setChecked(Constants.getPorDefecto().equals(Constants.PorDefecto.DELIVERY));
        radioButtonEXPRESS.setChecked(Constants.getPorDefecto().equals(Constants.PorDefecto.EXPRESS));
        radioButtonEXPRESS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                elegir1erClienteCheckbox.setEnabled(isChecked);
            }
        });
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(switchDeliv.isChecked());
        }
        layout.setPadding(16, 8, 16, 8);
        layout.addView(radioGroup);
        layout.addView(elegir1erClienteCheckbox);
        builder.setView(layout);

        builder.setNeutralButton(getString(R.string.cancelar), null);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With delivery switched off the stored default type is left as it was; only the
                // checkbox value is always copied.
                Constants.delivery = switchDeliv.isChecked();
                if (Constants.delivery) {
                    if (radioButtonDELIVERY.isChecked()) {
                        Constants.setPorDefecto(Constants.PorDefecto.DELIVERY);
                    } else if (radioButtonMESA.isChecked()) {
                        Constants.setPorDefecto(Constants.PorDefecto.MESA);
                    } else if (radioButtonEXPRESS.isChecked()) {
                        Constants.setPorDefecto(Constants.PorDefecto.EXPRESS);
                    } else {
                        Constants.setPorDefecto(Constants.PorDefecto.NINGUNO);
                    }
                }

                Constants.setElegirEl1erClienteEnExpress(elegir1erClienteCheckbox.isChecked());

                updateConfigDelivery(false);
            }
        });
        builder.show();
    }


    /**
     * Records the store visit so later starts skip the promotional messages, and sets the message
     * counter to -2 at once so the running demo timer stops them too. The store page opens through
     * a market URI built from the package name.
     */
    public void rateApp(String source) {
        boolean addedKey = SharedPrefGAMR.escribeSharedBool("playStore", true, this);
        if (!addedKey) {
            ClassFabric.registraEventoConexion("ERROR SHAREDPREFS", "NO SE ESCRIBIO", "linea 1212 \"playStore\", true");
        }
        timesMensajePopApp = -2;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Outside developer mode the popup menu opens only when the typed text equals a fixed string;
     * other text shows an "incorrect" toast.
     */
    private void snackOptionsClick() {
        if (Constants.MODO_DESARROLLADOR) {
            OptionMenuOpen();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.contrasena));
            final EditText editTextContrasena = new EditText(this);
            editTextContrasena.setHint(getString(R.string.contrasena));
            alert.setView(editTextContrasena);
            alert.setIcon(R.mipmap.ic_alerta);
            alert.setNeutralButton(getString(R.string.cancelar), null);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (editTextContrasena.getText().toString().equals("CLAVE_MENU")) {
                        OptionMenuOpen();
                    } else {
                        SingleToast.show(MainActivity.this, getString(R.string.incorrecto), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                    }
                }
            });
            dialogAlertas = alert.create();
            dialogAlertas.show();
        }
    }


    /**
     * The popup anchors to the drawer-header logo; its items are handled in onMenuItemClick.
     */
    public void OptionMenuOpen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            PopupMenu popup = new PopupMenu(this, imageViewPopApp);
            popup.setOnMenuItemClickListener(this);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.main_principal, popup.getMenu());

            popup.show();
        } else {
            SingleToast.show(this, getString(R.string.version_incompatible), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.CYAN);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pagina_tallydev:
                opcion_pagina();
                break;
            case R.id.cambioidtablet:
                opcion_cambio_idtablet();
                break;
            case R.id.copiarBD:
                opcion_copiar_BD();
                break;
            case R.id.generador:
                opcion_generador_ordenes();
                break;
            case R.id.liberar:
                opcionLiberarMesa();
                break;
            case R.id.reinicio:
                opcion_reinicio_conexion();
                break;
            case R.id.tiempoHeartBeat:
                opcionTiempoHeartBeat();
                break;
            case R.id.desarrollador:
                opcion_modo_desarrollador();
                break;
        }
        return true;
    }

    /**
     * Edits the connection heartbeat wait through a numeric field prefilled with the current
     * value; OK applies the parsed number.
     */
    private void opcionTiempoHeartBeat() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("TIEMPO_ESPERA_HEARTBEAT");
        final EditText editTextTiempo = new EditText(this);
        editTextTiempo.setHint("por def 24");
        editTextTiempo.setText("" + Conexion.getTiempoEsperaHeartbeat());
        editTextTiempo.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(editTextTiempo);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Conexion.setTiempoEsperaHeartbeat(Integer.parseInt(editTextTiempo.getText().toString()));
                } catch (NumberFormatException e) {
                    // An empty or too long number keeps the current period.
                }
            }
        });
        alert.setNeutralButton("CANCLEAR", null);
        alert.show();
    }

    private void opcion_pagina() {
        Intent irAWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pagina-pruebas.example/index.html"));
        startActivity(irAWeb);
    }

    /**
     * These settings are controlled by the server, so the option only says so.
     */
    private void opcionLiberarMesa() {
        SingleToast.show(this, "Esta opción se cambia desde el servidor", Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, 0);
    }

    /**
     * Online it asks to confirm and then runs the connection's disconnect handling; in demo mode
     * it asks to exit and runs the offline shutdown.
     */
    private void opcion_protocolo_emergencia() {
        if (!Constants.isProbandoPopappSinConexion()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.desconectar_dispositivo));
            alert.setIcon(R.mipmap.ic_alerta);
            alert.setMessage(getString(R.string.mensaje_1_desconectar));
            alert.setNeutralButton(getString(R.string.cancelar), null);
            alert.setPositiveButton(getString(R.string.desconectar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getConexion().recibeRespuestaDesconectarse();
                }
            });
            dialogAlertas = alert.create();
            dialogAlertas.show();
        } else {
            String texto = getString(R.string.pregunta_salir);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.atencion));
            alert.setMessage(texto);
            alert.setIcon(R.mipmap.ic_alerta);
            alert.setNeutralButton(getString(R.string.no), null);
            alert.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cierre_app_modo_sin_conexion();
                }
            });
            alert.create().show();
        }

    }

    /**
     * Shows a field for an error report before disconnecting; the confirm button does not read
     * what was typed.
     */
    private void confirmaSolicitudDesconectarDispositivo() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.atencion));
        final EditText editTextReporte = new EditText(this);
        editTextReporte.setHint("Reportar error");
        alert.setView(editTextReporte);
        alert.setIcon(R.mipmap.ic_alerta);
        alert.setMessage(getString(R.string.mensaje_2_desconectar));
        alert.setNeutralButton(getString(R.string.cancelar), null);
        alert.setPositiveButton(getString(R.string.desconectar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getConexion().recibeRespuestaDesconectarse();
            }
        });
        dialogAlertas = alert.create();
        dialogAlertas.show();
    }

    /**
     * Outside developer mode the order generator is guarded by the same fixed-string check as the
     * other developer options.
     */
    private void opcion_generador_ordenes() {
        if (Constants.MODO_DESARROLLADOR) {
            generar_ordenes();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.contrasena));
            final EditText editTextContrasena = new EditText(this);
            editTextContrasena.setHint(getString(R.string.contrasena));
            alert.setView(editTextContrasena);
            alert.setIcon(R.mipmap.ic_alerta);
            alert.setNeutralButton(getString(R.string.cancelar), null);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (editTextContrasena.getText().toString().equals("CLAVE_MENU")) {
                        generar_ordenes();
                    } else {
                        SingleToast.show(MainActivity.this, getString(R.string.incorrecto), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                    }
                }
            });
            dialogAlertas = alert.create();
            dialogAlertas.show();
        }
    }


    /**
     * Range of table numbers for the test order generator; 0 means not entered, and both are reset
     * after each attempt.
     */
    int mesaDesde = 0;
    int mesaHasta = 0;

    /**
     * On the first call both ends are 0: the "to" dialog and then the "from" dialog open, with
     * "from" on top, and this same call fails the check and shows the review toast. Entering both
     * values lets the "to" dialog call generar_ordenes again, and that call creates the orders.
     */
    private void generar_ordenes() {
        if (mesaHasta == 0) {
            ingresar_mesa(getString(R.string.mesa_hasta));
        }
        if (mesaDesde == 0) {
            ingresar_mesa(getString(R.string.mesa_desde));
        }
        // Needs 0 < from < to <= number of tables; for example from 2 and to 5 creates orders for
        // tables 2, 3, 4 and 5.
        if (mesaDesde > 0 && mesaHasta > 0 && mesaDesde < mesaHasta && mesaHasta <= Tablas.getMesas().size()) {
            if (random == null) {
                random = new Random();
            }

            for (int indice = mesaDesde; indice <= mesaHasta; indice++) {
                Mesa mesa = Tablas.busca_mesa_por_numero(DialogGridMesas.getMesas(), indice);
                OrdenAux ordenAux = null;
                if (mesa != null) {
                    // Only tables in the grid with no open order get one, so running the generator
                    // twice does not duplicate orders.
                    if (Tablas.busca_orden_por_mesa(indice) == null) {
                        int idorden = Tablas.busca_nuevo_idorden();
                        Mozo mozo_actual = Tablas.getMozoActual();
                        // Each order gets 1 to 5 random portions, each with quantity 1 to 5;
                        // quantity 5 marks a line as a starter and quantity 2 adds a test note
                        // that includes the portion index.
                        int cantidad_items = random.nextInt(5) + 1;
                        ordenAux = new OrdenAux(idorden, indice, mozo_actual, Constants.Estado.PorPreparar, false, new ArrayList<OrdenItemAux>(), "0", 0, null, 0.0F, 0.0F);
                        for (int indice2 = 0; indice2 < cantidad_items; indice2++) {
                            int codigofraccion = random.nextInt(Tablas.getFracciones().size());
                            int cant = random.nextInt(5) + 1;
                            Fraccion fraccion = Tablas.getFracciones().get(codigofraccion);
                            OrdenItemAux ordenItemAux = new OrdenItemAux(Tablas.getUltimoIdItem(), 0, fraccion, cant, Constants.Estado.Atencion, idorden, "0", fraccion.getPrecio());

                            ordenItemAux.setEntrada(cant == 5);

                            if (cant == 2) {
                                ordenItemAux.setObservacion(getString(R.string.observacion_de_prueba) + " " + codigofraccion);
                            }
                            ordenAux.getPedido().add(ordenItemAux);
                        }

                        // Each generated order is stored in memory and in the database, then sent
                        // to the server like a real new order.
                        Tablas.getOrdenesAux().add(ordenAux);
                        DatabaseHelper.insertOrdenAux(ordenAux);
                        String mensaje = getConexion().mensajeSolicitudNuevoPedido(ordenAux);
                        getConexion().protocoloEnvioSolicitudSync(mensaje);
                    }
                }
            }
            actualiza_total_mesas_atendidas();
            mesaDesde = 0;
            mesaHasta = 0;
        } else {
            mesaDesde = 0;
            mesaHasta = 0;
            SingleToast.show(this, getString(R.string.revise_datos_ingresados), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.CYAN);
        }
    }

    /**
     * Reads one end of the range; the dialog title tells which one. A non-numeric or out-of-range
     * value, or a "to" not above "from", resets both ends and shows an error toast.
     */
    private void ingresar_mesa(final String mesaNumero) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(mesaNumero);
        final EditText editTextMesa = new EditText(this);
        editTextMesa.setHint(mesaNumero);
        alert.setView(editTextMesa);
        alert.setIcon(R.mipmap.icono_mesas);
        alert.setNeutralButton(getString(R.string.cancelar), null);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    int num = Integer.parseInt(editTextMesa.getText().toString());
                    if (num > 0 && num <= Tablas.getMesas().size()) {
                        if (mesaNumero.equals(getString(R.string.mesa_desde))) {
                            mesaDesde = num;
                        } else {
                            if (mesaDesde != 0 && num > mesaDesde) {
                                mesaHasta = num;
                                generar_ordenes();
                            } else {
                                throw new Exception();
                            }
                        }
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    mesaDesde = 0;
                    mesaHasta = 0;
                    SingleToast.show(MainActivity.this, getString(R.string.datos_incorrectos), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                }
            }
        });
        dialogAlertas = alert.create();
        dialogAlertas.show();
    }

    /**
     * Developer mode switches off right away but needs a fixed text to switch on; both paths
     * refresh the drawer so the version line follows.
     */
    private void opcion_modo_desarrollador() {
        if (Constants.MODO_DESARROLLADOR) {
            Constants.MODO_DESARROLLADOR = false;
            cargar_datos_barra();
            SingleToast.show(this, getString(R.string.desarrollador_desactivado), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.YELLOW);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.contrasena));
            final EditText editTextContrasena = new EditText(this);
            editTextContrasena.setHint(getString(R.string.contrasena));
            alert.setView(editTextContrasena);
            alert.setIcon(R.mipmap.ic_alerta);
            alert.setNeutralButton(getString(R.string.cancelar), null);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (editTextContrasena.getText().toString().equals("CLAVE_DESARROLLADOR")) {
                        Constants.MODO_DESARROLLADOR = true;
                        cargar_datos_barra();
                        SingleToast.show(MainActivity.this, getString(R.string.desarrollador_activado), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.YELLOW);
                    } else {
                        SingleToast.show(MainActivity.this, getString(R.string.incorrecto), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                    }
                }
            });
            dialogAlertas = alert.create();
            dialogAlertas.show();
        }
    }

    /**
     * Static so other screens can abort the start-up: it records a rejection with a message and
     * runs the connection's disconnect handling.
     */
    public static void cancelarInicio() {
        setRechazoInicio(Constants.RECHAZO_CON_MSJ);
        setMensajeRechazoInicio("Inicio cancelado");
        getConexion().recibeRespuestaDesconectarse();
    }


    private void opcion_reinicio_wifi() {
        if (isTabletConfigurada()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.atencion));
            alert.setMessage(getString(R.string.reiniciar_wifi));
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setNeutralButton(getString(R.string.no), null);
            alert.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty reply from the connection means the IP is unchanged and is shown as
                    // a success message.
                    String respuesta = getConexion().verifica_cambio_de_ip_tablet(context);
                    if (respuesta.equals("")) {
                        respuesta = getString(R.string.dispositivo_config_correctamente);
                    }
                    SingleToast.show(context, respuesta, Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                }
            });
            Dialog dialogCambioIP = alert.create();
            dialogCambioIP.show();
        } else {
            SingleToast.show(context, getString(R.string.red_wifi_no_configurada), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
        }
    }

    private void opcion_servidor_no_funciona() {
        showDialogPanico();
    }


    /**
     * Asks before restarting Wi-Fi on the named network; an empty name shows nothing.
     */
    private void opcion_reiniciar_wifi(final String ssid) {
        if (!ssid.equals("")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.atencion));
            alert.setIcon(R.mipmap.ic_alerta);
            alert.setMessage(getString(R.string.pregunta_reiniciar_wifi) + "\n" + ssid);
            alert.setNeutralButton(getString(R.string.cancelar), null);
            alert.setPositiveButton(getString(R.string.confirma), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WifiConfig.apagaYPrendeWifi(MainActivity.this.context);
                    SingleToast.show(MainActivity.this.context, getString(R.string.conectando_a_wifi), Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, 0);
                }
            });
            dialogAlertas = alert.create();
            dialogAlertas.show();
        }
    }

    private void opcion_reinicio_conexion() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.atencion));
        alert.setIcon(R.mipmap.ic_alerta);
        alert.setMessage(getString(R.string.pregunta_reiniciar_conexion));
        alert.setNeutralButton(getString(R.string.cancelar), null);
        alert.setPositiveButton(getString(R.string.confirma), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getConexion().protocoloReinicioConexion();
            }
        });
        dialogAlertas = alert.create();
        dialogAlertas.show();
    }

    /**
     * Online, a progress dialog opens behind the confirmation. No only closes it; yes checks Wi-Fi
     * again, marks the close as in progress in prefs and asks the server to end the session. In
     * demo mode it only offers to exit.
     */
    private void opcion_cierre_jornada() {
        if (!Constants.isProbandoPopappSinConexion()) {
            if (valida_datos_para_cerrar_jornada()) {
                String mensaje_explicacion = "";
                if (Tablas.getOrdenesAux().size() > 0) {
                    mensaje_explicacion = getString(R.string.todavia_hay_pedidos);
                }
                progressCerrandoSesion();
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.atencion));
                alert.setMessage(getString(R.string.pregunta_cerrar_sesion) + " " + mensaje_explicacion);
                // The confirmation cannot be dismissed by tapping outside, so the progress dialog
                // behind it is always closed or kept on purpose.
                alert.setCancelable(false);
                alert.setIcon(R.mipmap.ic_alerta);
                alert.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            progress.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
                alert.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (valida_datos_para_cerrar_jornada()) {
                            // The "cerrandoSesion" flag lets inicio_del_main bring the progress
                            // dialog back if the activity restarts before the server replies.
                            boolean addedKey = SharedPrefGAMR.escribeSharedBool("cerrandoSesion", true, MainActivity.this);
                            if (!addedKey) {
                                ClassFabric.registraEventoConexion("ERROR SHAREDPREFS", "NO SE ESCRIBIO", "linea 1674 Constants.EN_PROCESO_DE_CIERRE, true");
                            }
                            getConexion().envioSolicitudDesconectarse();
                        } else {
                            try {
                                progress.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                alert.create().show();
            }
        } else {
            String texto = getString(R.string.pregunta_salir);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.atencion));
            alert.setMessage(texto);
            alert.setIcon(R.mipmap.ic_alerta);
            alert.setNeutralButton(getString(R.string.no), null);
            alert.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cierre_app_modo_sin_conexion();
                }
            });
            alert.create().show();
        }
    }

    /**
     * Uses the shared static progress; the force button runs the disconnect handling without
     * waiting for the server, and a failed show is reported to analytics.
     */
    private void progressCerrandoSesion() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress = new ProgressDialog(context);
                progress.setTitle(getString(R.string.cerrando_sesion));
                progress.setMessage(getString(R.string.por_favor_espere));
                progress.setCancelable(false);

                progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.forzar_cierre), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClassFabric.registraEventoConexion("Viejos Reg Conexión F", "Cierre Sesión Forzado", "Cierre Sesión Forzado");
                        getConexion().recibeRespuestaDesconectarse();
                    }
                });
                try {
                    progress.show();
                } catch (Exception e) {
                    ClassFabric.registraEventoConexion("Error", "Error Show Progress Conectando Ingreso", "Error");
                }
            }
        });
    }

    /**
     * Developer mode and a running price update skip the check; otherwise closing the session
     * requires Wi-Fi, and a toast tells the user when it is missing.
     */
    private boolean valida_datos_para_cerrar_jornada() {
        if (Constants.MODO_DESARROLLADOR) {
            return true;
        }
        if (Tablas.isActualizandoPrecios()) {
            return true;
        }
        if (!WifiConfig.isConnectedToWifi(this)) {
            SingleToast.show(this, getString(R.string.debe_estar_conectado_a_wifi), Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, 0);
            return false;
        } else {
            return true;
        }
    }

    private void opcion_cambio_idtablet() {
        if (Constants.MODO_DESARROLLADOR) {
            showDialogTablet();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.contrasena));
            final EditText editTextContrasena = new EditText(this);
            editTextContrasena.setHint(getString(R.string.contrasena));
            alert.setView(editTextContrasena);
            alert.setIcon(R.mipmap.ic_alerta);
            alert.setNeutralButton(getString(R.string.cancelar), null);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (editTextContrasena.getText().toString().equals("CLAVE_MENU")) {
                        showDialogTablet();
                    } else {
                        SingleToast.show(MainActivity.this, getString(R.string.incorrecto), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                    }
                }
            });
            dialogAlertas = alert.create();
            dialogAlertas.show();
        }
    }

    private void opcion_copiar_BD() {
        if (Constants.MODO_DESARROLLADOR) {
            obtenerCopiaBD("CopiaAndroid.db");
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.contrasena));
            final EditText editTextContrasena = new EditText(this);
            editTextContrasena.setHint(getString(R.string.contrasena));
            alert.setView(editTextContrasena);
            alert.setIcon(R.mipmap.ic_alerta);
            alert.setNeutralButton(getString(R.string.cancelar), null);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (editTextContrasena.getText().toString().equals("CLAVE_MENU")) {
                        obtenerCopiaBD("CopiaAndroid.db");
                    } else {
                        SingleToast.show(MainActivity.this, getString(R.string.incorrecto), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                    }
                }
            });
            dialogAlertas = alert.create();
            dialogAlertas.show();
        }
    }

    /**
     * Copies the database file into a "Log" folder under external files in 1024-byte blocks.
     * Errors are swallowed, so a failed copy leaves a partial file or none, and both streams are
     * closed in finally.
     */
    private void obtenerCopiaBD(String nombre) {
        InputStream entrada = null;
        OutputStream salida = null;
        byte[] bloque = new byte[1024];
        try {

            File carpeta = new File(context.getExternalFilesDir(null), "Log");
            carpeta.mkdirs();

            //añadimos la base creada en la aplicación
            entrada = new FileInputStream(DatabaseHelper.getDbPath() + DatabaseHelper.getDbName());
            //establecemos el flujo de salida de la base de datos
            salida = new FileOutputStream(new File(carpeta, nombre));
            int len;
            // read returns -1 at end of file; len holds the bytes of each block, so the last,
            // shorter block is written without stale bytes.
            while ((len = entrada.read(bloque)) > 0) {
                //escribimos en el buffer
                salida.write(bloque, 0, len);
            }
            salida.flush();

        } catch (Exception e) {

        } finally {
            //cerramos en buffer
            if (salida != null) try {
                salida.close();
            } catch (Exception e) {
            }
            //cerramos la base de datos
            if (entrada != null) try {
                entrada.close();
            } catch (Exception e) {
            }

        }

    }

    private void showDialogTarjeta() {
        new DialogTarjeta().show(manager, "dialogTarjeta");
    }


    private void showDialogPanico() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Prueba estas soluciones");
        builder.setMessage("1. Acércate al router\n\n2. Comprueba si otros dispositivos funcionan correctamente\n\n3. Cerrá la app y el sistema en la pc y volve a abrirlos\n\n4. Desconecta el dispositivo manualmente desde la opción en el menú desplegable");
        builder.setIcon(R.mipmap.ic_alerta);
        builder.setPositiveButton("CONTINUAR", null);

        dialogAlertas = builder.create();
        dialogAlertas.show();
    }

    /**
     * The log dialog exists only after cargaViews and opens only in developer mode.
     */
    private void showDialogLogs() {
        if (Constants.MODO_DESARROLLADOR) {
            if (dialogLogs != null) {
                dialogLogs.show(manager, "dialogLogs");
            }
        } else {
            SingleToast.show(this, "Debe estar activado el modo desarrollador", Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.YELLOW);
        }
    }

    public void showDialogDescripcion() {
        new DialogDescripcion().show(manager, "dialogDescripcion");
    }

    /**
     * A previous search fragment with the same tag is removed in the same transaction that shows
     * the new one, so two never stack.
     */
    public void showDialogSearch() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogSearch");
        if (prev != null) {
            ft.remove(prev);
        }
        dialogSearch.show(ft, "dialogSearch");
    }

    private void showDialogTablet() {
        new DialogTablet().show(manager, "dialogTablet");
    }

    private void showDialogSectores() {
        new DialogElegirSectores().show(manager, "dialogElegirSectores");
    }

    /**
     * Online it asks the server for free tables before showing the grid so the list can refresh
     * while open; a hidden instance is dismissed first and state exceptions are swallowed.
     */
    public synchronized void showDialogGridMesas() {
        if (!Constants.isProbandoPopappSinConexion()) {
            getConexion().envioSolicitudMesasDisponibles();
        }
        if (dialogGridMesas != null && !dialogGridMesas.isVisible()) {
            try {
                dialogGridMesas.dismiss();
            } catch (Exception e) {
            }
            try {
                dialogGridMesas.show(manager, "dialogGridMesas");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the payment request for the order, sends it through the connection queue and tells
     * the user it is on its way.
     */
    public synchronized void enviarPedidoAMC(OrdenAux ordenAux) {
        String mensaje = getConexion().mensajeSolicitudConbrarMulticaja(ordenAux);
        getConexion().protocoloEnvioSolicitudSync(mensaje);
        Toast.makeText(this, "Enviando pedido a multicaja...", Toast.LENGTH_LONG).show();
    }


    /* Interface - Conexión */

    public OrdenAux getOrdenAux() {
        // Returns null before the order fragment exists, so connection code can call it during
        // start-up.
        if (fragmentPedido != null) {
            return fragmentPedido.getPedido();
        }
        return null;
    }


    /**
     * These callbacks are called from connection threads and switch to the UI thread; they assume
     * fragmentPedido exists.
     */
    public void nuevoPedido() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentPedido.crear_pedido();
                fragmentPedido.actualiza_mesa();
            }
        });
    }


    /**
     * Loads a server order into the fragment as fully sent: table 0 and a sent count equal to its
     * number of lines.
     */
    public void actualizaDatosPedido(final OrdenAux ordenAux) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentPedido.setPedido(ordenAux);
                fragmentPedido.setMesaAsignada(0);
                fragmentPedido.setCantidad_items_enviados(ordenAux.getPedido().size());
                fragmentPedido.actualiza_mesa();
            }
        });
    }

    /**
     * The toast also becomes the text of the send-feedback bar as a result, removing the oldest
     * pending send.
     */
    public void toastShow(final String texto, final int duration, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleToast.show(context, texto, duration, R.dimen.texto_row_pedido_tipos, color);
                updateUIFeedConexionEnvioTrue(true, false, texto, color);
            }
        });
    }


    /**
     * Delegates to the fragment with the fixed argument "1".
     */
    public String pedidoNuevo() {
        return fragmentPedido.pedidoNuevo("1");
    }

    public String mensajePedidoDeCuenta(OrdenAux ordenAux) {
        return getConexion().mensajeSolicitudPedirCuenta(ordenAux);
    }

    public String mensajeClienteNuevo(Cliente cliente) {
        return getConexion().mensajeSolicitudClienteNuevo(cliente);
    }

    public String mensajeLiberarMesa(OrdenAux ordenAux) {
        return getConexion().mensajeSolicitudLiberarMesa(ordenAux);
    }

    public String mensajePedidoNuevo(OrdenAux ordenAux) {
        return getConexion().mensajeSolicitudNuevoPedido(ordenAux);
    }

    public String mensajePedidoNuevoDelivery(OrdenAux ordenAux, boolean esExpress, String idTaxi) {
        return getConexion().mensajeSolicitudNuevoPedidoDelivery(ordenAux, esExpress, idTaxi);
    }

    public String mensajeAgregarAlPedido(OrdenAux ordenAux, ArrayList<OrdenItemAux> items_pedidos, int mesaAsignada) {
        return getConexion().mensajeSolicitudAgregaAlPedido(ordenAux, items_pedidos, mesaAsignada);
    }

    /**
     * All outgoing messages go through the connection's synchronous send protocol.
     */
    public void enviarMensajePorProtocolo(String mensaje) {
        getConexion().protocoloEnvioSolicitudSync(mensaje);
    }

    public void revisarServer(final String mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getConexion().revisarServer(mensaje);
            }
        });
    }


    /* Interface - Conexión - De pedido ya abierto */
    public void actualizaMesa() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentPedido.actualiza_mesa();
            }
        });
    }

    public void actualiza_total_mesa_boton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentPedido.actualiza_total_mesa_boton();
            }
        });
    }


    /**
     * Installs a new adapter for the chosen order, so the list shows that order, and counts all
     * its lines as sent.
     */
    public void cierrePedidoElegido(final OrdenAux pedidoElegido) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentPedido.setCantidad_items_enviados(pedidoElegido.getPedido().size());
                fragmentPedido.setPedidoAdapter(new PedidoFragment.NuevoPedidoAdapter(MainActivity.this, fragmentPedido, pedidoElegido));
                fragmentPedido.getLista_pedido().setAdapter(fragmentPedido.getPedidoAdapter());
                fragmentPedido.actualiza_total_mesa_boton();
            }
        });
    }

    /**
     * Like cierrePedidoElegido, but also makes the order the fragment's current order.
     */
    public void modificacionPedido(final OrdenAux ordenAux) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentPedido.setCantidad_items_enviados(ordenAux.getPedido().size());
                fragmentPedido.setPedido(ordenAux);
                fragmentPedido.setPedidoAdapter(new PedidoFragment.NuevoPedidoAdapter(MainActivity.this, fragmentPedido, ordenAux));
                fragmentPedido.getLista_pedido().setAdapter(fragmentPedido.getPedidoAdapter());
                fragmentPedido.actualiza_total_mesa_boton();
            }
        });
    }

    public void falloPedido() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentPedido.nuevo_pedido();
            }
        });
    }

    /**
     * Counts every line as sent and redraws; it assumes the adapter already exists, unlike
     * actualizaLista.
     */
    public void cambioEstado(final OrdenAux ordenActualizda) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentPedido.setCantidad_items_enviados(ordenActualizda.getPedido().size());
                fragmentPedido.getPedidoAdapter().notifyDataSetChanged();
                fragmentPedido.actualiza_total_mesa_boton();
            }
        });
    }


    public void actualizaLista() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragmentPedido.getPedidoAdapter() != null) {
                    fragmentPedido.getPedidoAdapter().notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * The dialog cannot be cancelled, so the user must acknowledge it; OK clears the stored flag
     * and ends the session locally.
     */
    public void tabletDesconectadaDesdeServidor() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setTitle(getString(R.string.atencion));
                alert.setMessage(getString(R.string.mensaje_dispositivo_desconectado));
                alert.setCancelable(false);
                alert.setIcon(R.mipmap.ic_alerta);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean addedKey = SharedPrefGAMR.escribeSharedBool("tabletDesconectada", false, MainActivity.this);
                        if (!addedKey) {
                            ClassFabric.registraEventoConexion("ERROR SHAREDPREFS", "NO SE ESCRIBIO", "linea 2109 Constants.TABLET_DESCONECTADA_DESDE_SERVIDOR, false");
                        }
                        getConexion().recibeRespuestaDesconectarse();
                    }
                });
                dialogAlertas = alert.create();
                dialogAlertas.show();
            }
        });
    }

    /**
     * When the log dialog is open, the entry is added on the UI thread together with the redraw so
     * the adapter never sees a change it was not told about; otherwise it is added directly.
     */
    public void actualizaListaLogs(final LogEnPantalla log) {
        if (dialogLogs != null && dialogLogs.isVisible()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tablas.getLogs().add(0, log);
                    dialogLogs.actualizaLista();
                }
            });
        } else {
            Tablas.getLogs().add(0, log);
        }
    }

    /**
     * In developer mode a long press opens the logs, otherwise the notification list. Returning
     * false leaves the event unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (Constants.MODO_DESARROLLADOR) {
            showDialogLogs();
        } else {
            ClassFabric.registraEventoAnalytics("Notificaciones", "Cantidad de Notificaciones","" +Tablas.getNotificaciones().size());
            ClassFabric.registraEventoAnalytics("Notificaciones", "Cant Notif No Vistas","" +Tablas.getNotificacionesSinVer());
            NotificacionesOnClick(imageViewNotificaciones);
        }
        return false;
    }

    public void seleccionaCliente(Cliente cliente, boolean editable) {
        if (fragmentPedido != null) {
            fragmentPedido.selectClient(cliente, editable);
        }
    }

    public void seleccionaMozo(Mozo mozo, boolean editable) {
        if (fragmentPedido != null) {
            fragmentPedido.selectMozo(mozo, editable);
        }
    }

    /**
     * Passes a modifier choice to the tabs fragment; fragmentTabs must already be attached.
     */
    public void selectModifier(Modifier modifier, VariantGroup group) {
        fragmentTabs.selectModifier(modifier, group);
    }


    private boolean reporteOnCreate;


    /**
     * Skipped while finishing, so a late connection callback does not touch views being torn down.
     */
    public void runOnUiMostrarBotonAlertaConexion() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (buttonAlertBarra != null) {
                        TallyMethods.changeVisibilityView(buttonAlertBarra, View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The resend label shows the number of pending sends, for example "(3)" after the retry text.
     */
    public void runOnUiActualizarBotonReenviar(final int cantidadEnvios) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (buttonReenviarBarra != null) {
                        TallyMethods.changeVisibilityView(buttonReenviarBarra, View.VISIBLE);
                        buttonReenviarBarra.setText(getString(R.string.reintentar) + "(" + cantidadEnvios + ")");
                    }
                }
            });
        }
    }


    /*
    REINICIO
     */

    private AlertDialog alertReboot = null;

    /**
     * Offers to restart the app; a second call does nothing while the dialog is already up.
     */
    private void showDialogReboot() {
        if (alertReboot != null && alertReboot.isShowing()) {
            return;
        }
        AlertDialog.Builder ventana = new AlertDialog.Builder(this);
        ventana.setTitle("Problema de Conexión");
        ventana.setCancelable(false);
        // The warning depends on unsent lines: a sent count that differs from the order size means
        // the current order would be lost.
        if (fragmentPedido != null && fragmentPedido.getPedido() != null && fragmentPedido.getPedido().getPedido() != null && fragmentPedido.getCantidad_items_enviados() != fragmentPedido.getPedido().getPedido().size()) {
            ventana.setMessage("Es necesario reiniciar la app, se perdera el pedido actual");

        } else {
            ventana.setMessage("Es necesario reiniciar la app, no se perderan datos");
        }
        ventana.setPositiveButton("REINICIAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                triggerRebirth(MainActivity.this);
            }
        });
        ventana.setNegativeButton("CANCELAR", null);
        // No se muestra el dialogo si la activity se esta cerrando
        if (!isFinishing()) {
            alertReboot = ventana.show();
        }
    }

    /**
     * Starts a fresh MainActivity in a new task, finishes the caller when it is an activity, then
     * exits the JVM so every static field starts empty.
     */
    public static void triggerRebirth(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).finish();
        }
        Runtime.getRuntime().exit(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // context is refreshed here as well as in cargaStatics, then pending sends are reloaded
        // for the feedback bar.
        context = this;
        leeListaDeEnviosDeSharedPrefs();

    }


    /**
     * In-memory copy of pending send messages, oldest first, mirrored in prefs as a count key plus
     * one key per index.
     */
    ArrayList<String> envios = new ArrayList<>();

    /**
     * Reloads the list only when it is empty: "keyListaEnviosUiFeed" holds the count and
     * "keyListaEnviosUiFeed0" onward hold the entries, a missing entry reading as " enviando...".
     * With entries, the first is shown as in progress without being stored again.
     */
    public void leeListaDeEnviosDeSharedPrefs() {
        if (envios == null || envios.size() == 0) {
            int cantidadEnvios = SharedPrefGAMR.leeSharedInt("keyListaEnviosUiFeed", 0, this);
            if (envios == null) {
                envios = new ArrayList<>();
            }
            envios.clear();
            for (int indice = 0; indice < cantidadEnvios; indice++) {
                String item = SharedPrefGAMR.leeSharedString("keyListaEnviosUiFeed" + indice, " enviando...", this);
                envios.add(item);
            }
        }
        if (envios.size() > 0) {
            updateUIFeedConexionEnvioTrue(false, true, envios.get(0), 0);
        }
    }

    public void borraListaDeEnvios() {
        SharedPrefGAMR.escribeSharedInt("keyListaEnviosUiFeed", 0, this);
        envios.clear();
        if (relativeUiFeedConexion != null) {
            TallyMethods.changeVisibilityView(relativeUiFeedConexion, View.GONE);
        }
    }


    RelativeLayout relativeUiFeedConexion;
    ProgressBar progressUIFeedbackConexion;
    AppCompatImageView imageUiFeedConexion;
    AppCompatTextView mensajeUIFeedConexion;

    /**
     * Updates the send-feedback bar on the UI thread. envio true shows a spinner and, when asked,
     * appends the message to the pending list and prefs. envio false shows the result icon by
     * colour, removes the oldest pending message when asked, and schedules a check 3 s later.
     */
    public void updateUIFeedConexionEnvioTrue(final boolean agregarAlSharedPreference, final boolean envio, final String rsp, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar views are bound in cargaViews; calls made before that are ignored.
                if (relativeUiFeedConexion == null) {
                    return;
                }
                TallyMethods.changeVisibilityView(relativeUiFeedConexion, View.VISIBLE);

                if (envio) {
                    if (agregarAlSharedPreference) {
                        // The new entry takes the index equal to the old size. Example: with 2
                        // entries the count becomes 3 and the text goes under
                        // "keyListaEnviosUiFeed2".
                        SharedPrefGAMR.escribeSharedInt("keyListaEnviosUiFeed", envios.size() + 1, MainActivity.this);

                        SharedPrefGAMR.escribeSharedString("keyListaEnviosUiFeed" + (envios.size()), rsp, MainActivity.this);

                        envios.add(rsp);
                    }


                    TallyMethods.changeVisibilityView(progressUIFeedbackConexion, View.VISIBLE);
                    TallyMethods.changeVisibilityView(imageUiFeedConexion, View.GONE);
                    TallyMethods.changeVisibilityView(buttonReenviarBarra, View.VISIBLE);

                } else {
                    if (agregarAlSharedPreference) {
                        // Example: [a, b, c] becomes [b, c] with count 2, keys 0 and 1 rewritten
                        // as b and c; the old key 2 is left but lies beyond the count.
                        if (envios.size() > 0) {
                            // The removed entry is the first one; the entries left move down one
                            // index, as the reload reads indexes 0 to count-1.
                            SharedPrefGAMR.escribeSharedInt("keyListaEnviosUiFeed", envios.size() - 1, MainActivity.this);
                            envios.remove(0);
                            for (int indice = 0; indice < envios.size(); indice++) {
                                SharedPrefGAMR.escribeSharedString("keyListaEnviosUiFeed" + indice, envios.get(indice), MainActivity.this);
                            }
                        }
                    }
                    TallyMethods.changeVisibilityView(progressUIFeedbackConexion, View.GONE);
                    TallyMethods.changeVisibilityView(imageUiFeedConexion, View.VISIBLE);

                    // Red shows a warning, green a tick, and any other colour a yellow warning.
                    if (color == Color.RED) {
                        imageUiFeedConexion.setImageResource(R.drawable.ic_warn_red);
                    } else if (color == Color.GREEN) {
                        imageUiFeedConexion.setImageResource(R.drawable.ic_tick_ok);
                    } else {
                        imageUiFeedConexion.setImageResource(R.drawable.ic_warn_yellow);
                    }


                    TallyMethods.changeVisibilityView(buttonReenviarBarra, View.GONE);
                    TallyMethods.changeVisibilityView(buttonAlertBarra, View.GONE);

                    // The same runnable is posted each time; after 3 s it hides the bar when
                    // nothing is pending, or shows the next pending message as in progress.
                    if (handlerSacarUiFeedConexion == null) {
                        handlerSacarUiFeedConexion = new Handler();
                    }

                    if (runnableSacarUiFeedConexion == null) {
                        runnableSacarUiFeedConexion = new Runnable() {
                            @Override
                            public void run() {
                                if (envios.size() == 0) {
                                    TallyMethods.changeVisibilityView(relativeUiFeedConexion, View.GONE);
                                } else {
                                    updateUIFeedConexionEnvioTrue(false, true, envios.get(0), 0);
                                }

                            }
                        };
                    }

                    handlerSacarUiFeedConexion.postDelayed(runnableSacarUiFeedConexion, 3000);

                }
                mensajeUIFeedConexion.setText(rsp);
                // Colour 0 means no colour was given, and the text falls back to white.
                if (color == 0) {
                    mensajeUIFeedConexion.setTextColor(Color.WHITE);
                } else {
                    mensajeUIFeedConexion.setTextColor(color);
                }

            }

        });
    }

    public static void setDesde_subactivity(boolean desde_subactivity) {
        MainActivity.desde_subactivity = desde_subactivity;
    }


    /**
     * Called when a server search finds an IP. A new address is stored in the DHCP statics and
     * prefs together with the current network name, and the send queue is checked again; the same
     * address only produces a toast.
     */
    public void configuraDatosServidor(final String ip) {
        cerrarProgressBuscando();
        String mensaje = "";
        if (!ConexionDHCP.ipServidor.equals(ip)) {
            mensaje = "Nueva ip server: " + ip;
            ConexionDHCP.ipServidor = ip;
            ConexionDHCP.nombreRed = WifiConfig.obtieneNombreRed(this);
            SharedPrefGAMR.escribeSharedString("KEY_IPSERVIDOR", ConexionDHCP.ipServidor, this);
            SharedPrefGAMR.escribeSharedString("KEY_NOMBRERED", ConexionDHCP.nombreRed, this);
            llamarAlPaso1();
        } else {
            mensaje = "La IP es la misma";
        }

        final String finalMensaje = mensaje;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleToast.show(MainActivity.this, finalMensaje, Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, 0);
            }
        });
    }

    private void progressBuscandoServidor() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress = new ProgressDialog(MainActivity.this);
                progress.setTitle(getString(R.string.titulo_progress_conectando));
                progress.setMessage(getString(R.string.mensaje_progress_conectando));
                progress.setCancelable(false);
                progress.show();
            }
        });
    }

    private void cerrarProgressBuscando() {
        try {
            progress.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Ends a failed search: closes the progress dialog, shows the alert button, and opens the IP
     * dialog when the tablet's IP is not in the server's subnet. It returns true only in that
     * case, so callers skip their own help dialog.
     */
    public boolean mensajeDeFalloDeConexion() {
        boolean pedirConfigurar = false;
        cerrarProgressBuscando();


        TallyMethods.changeVisibilityView(buttonAlertBarra, View.VISIBLE);

        if (!ConexionDHCP.dirIPEnMismaSubred(ConexionDHCP.ipServidor, WifiConfig.obtieneIpTablet(MainActivity.this))) {
            ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, this, true);
            pedirConfigurar = true;
        }

        return pedirConfigurar;
    }

    /**
     * A two-level help dialog asking whether the server shows the connection as working. Yes leads
     * to fixes with a close-session option, no leads to IP setup, and each second level has a back
     * button that reopens this question.
     */
    private void showAlertProblemaConexion() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("En Popapp manager dice \"Conexión (" + ConexionDHCP.ipServidor + ")\" en verde?");
        alert.setIcon(R.mipmap.ic_alerta);
        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setMessage("Prueba las siguientes soluciones:\n\n1- Reiniciar Popapp Manager (en el botón de jornada)\n2- Apagar y prender el router\n3- Cerrar sesión y volver a abrir");
                alert.setIcon(R.mipmap.ic_alerta);
                alert.setPositiveButton("CERRAR SESIÓN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        opcion_cierre_jornada();
                    }
                });
                alert.setNeutralButton("<—", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAlertProblemaConexion();
                    }
                });
                alert.show();
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setMessage("Si La IP en Manager NO es:" + ConexionDHCP.ipServidor + "\n, entonces Configura la IP correctamente");
                alert.setIcon(R.mipmap.ic_alerta);
                alert.setPositiveButton("CONFIGURAR IP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, MainActivity.this, false);
                    }
                });
                alert.setNeutralButton("<—", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAlertProblemaConexion();
                    }
                });
                alert.show();
            }
        });
        alert.setNeutralButton("CANCELAR", null);
        alert.show();
    }

    /**
     * Confirms before unconfiguring the device, warning that unsent data is lost.
     */
    private void showAlertDesconfigurarDispositivo() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("La informacion que no se haya enviado al servidor se perderá");
        alert.setIcon(R.mipmap.ic_alerta);
        alert.setPositiveButton("DESCONFIGURAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConexionDHCP.desconfigurarDispositivo(MainActivity.this);
            }
        });
        alert.setNegativeButton("CANCELAR", null);
        alert.show();
    }

    /* conexiones ambientes */

    public void llamarAlPaso1() {
        getConexion().verificaColaDeEnvios();
    }

    /**
     * Both of these only forward to the connection object.
     */
    public void desconfigurado() {
        getConexion().recibeRespuestaDesconectarse();
    }

    /*chequear alta servidor */

    public void altaServidor(boolean hacerDelay) {
        // The call is posted from the UI thread so the Handler binds to the main looper; with
        // hacerDelay the UDP server registration starts 3000 ms later, otherwise at once.
        final int finalDelay;
        if (hacerDelay) {
            finalDelay = 3000;
        } else {
            finalDelay = 0;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getConexion().altaServidorMensajesUDP(true,MainActivity.this);
                    }
                }, finalDelay);

            }
        });
    }

    /**
     * Opens or builds the database like the start of Loading, without loading any table.
     */
    public void iniciarBDDeEmergencia(MainActivity mainDeEmergencia) {
        setMyDbHelper(new DatabaseHelper(this));
        if (getMyDbHelper().checkDataBase()) {
            getMyDbHelper().openDataBase();
        } else {
            getMyDbHelper().actualizaBD();
        }
    }


    /* Metodos para abrir la app de Multicaja */



    public void abreAppMCPrincipal() {
        // Opens another installed app's activity by explicit component with an origin extra; a
        // missing app is only logged. A reply arrives in onActivityResult under REQUEST_CODE_MC.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ComponentName compName = new ComponentName("cl.multicaja.alimentacion", "cl.multicaja.alimentacion.ui.MainActivity");
                    intent.setComponent(compName);
                    Bundle bundle = new Bundle();
                    bundle.putString("ATTR_ORIGIN", "ORIGIN_PLACEHOLDER");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_MC);
                } catch (Exception e) {
                    Log.i("Error no hay activity", e.toString());
                }
            }
        });
    }

    /**
     * Opens the other app's point-of-sale activity with a partner id and the order id as extras.
     */
    public void abreAppMC(final String idOrden) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ComponentName compName = new ComponentName("cl.multicaja.alimentacion", "cl.multicaja.alimentacion.ui.PosActivity");
                    intent.setComponent(compName);
                    Bundle bundle = new Bundle();
                    bundle.putString("ATTR_ID_PARTNER", "PARTNER_ID_PLACEHOLDER");
                    bundle.putString("ATTR_ID_PARTNER_ORDER", idOrden);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_MC);
                } catch (Exception e) {
                    Log.i("Error no hay activity", e.toString());
                }
            }
        });
    }

    /**
     * Builds the same intent as abreAppMC for the given order.
     */
    public void abreAppCocina(final String idOrden) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ComponentName compName = new ComponentName("cl.multicaja.alimentacion", "cl.multicaja.alimentacion.ui.PosActivity");
                    intent.setComponent(compName);
                    Bundle bundle = new Bundle();
                    bundle.putString("ATTR_ID_PARTNER", "PARTNER_ID_PLACEHOLDER");
                    bundle.putString("ATTR_ID_PARTNER_ORDER", idOrden);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_MC);
                } catch (Exception e) {
                    Log.i("Error no hay activity", e.toString());
                }
            }
        });
    }


    /**
     * Starts the other app through its launch intent and finishes this activity right after; when
     * no launch intent exists a toast says so.
     */
    public void abreAppMCPorPaquete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("cl.multicaja.alimentacion");

                    if (intent != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ATTR_ORIGIN", "ORIGIN_PLACEHOLDER");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE_MC);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), " launch Intent not available", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.i("Error no hay activity", e.toString());
                }
            }
        });
    }


}
