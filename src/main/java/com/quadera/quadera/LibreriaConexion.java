/*
 * Runs a tablet's side of a request and acknowledgement protocol with a server on the local Wi-Fi.
 * Outgoing requests are kept in a send queue, held both in `Tablas.getTablet()` and in the
 * database, and only the head is sent, as a UDP datagram to port 4444 on
 * `ConexionDHCP.ipServidor`. Replies and server requests arrive on a UDP listener at port 4445, on
 * a TCP listener at 2222, and files on a TCP listener at 3333. A UI-thread Handler fires every
 * TIEMPO_TIMER_IP ms to check for IP changes, resend the queue head and count heartbeat ticks.
 * Incoming text is split on `|` and dispatched by operation code and by comparing its id with the
 * receiver or response counters. Most state is static and is read and written from the timer,
 * listener and sender threads.
 */
package com.quadera.quadera;

import android.content.Context;
import android.os.Handler;

import com.quadera.quadera.modelo.ClassFabric;
import com.quadera.quadera.tallyutil.SharedPrefGAMR;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Abstract base whose send, receive and timer logic relies on callbacks it calls but does not
 * define here, such as recibeMensajeRespuesta, recibeMensajeSolicitud, recibeArchivoBD,
 * actualizaLog, actualizaSinConexionBarra, showToast and getContext.
 */
public abstract class LibreriaConexion implements CallbacksDeConexion {

    /**
     * Protocol operation codes placed in the second field of control messages;
     * evalua_operacion_a_ejecutar treats codes 0–5 as replies to protocol requests and 6–9 as
     * protocol requests, so MSJ_HEARTBEAT_SERVIDOR (7) falls in the request range.
     */
    static final int MSJ_HEARTBEAT = 1;
    static final int MSJ_REINICIO_CONEXION = 2;
    private static final int MSJ_CAMBIO_IP = 3;
    static final int MSJ_HEARTBEAT_SERVIDOR = 7;

    static final int VERSION_API = 21;
    static final int VERSION_MINIMA_COMPATIBLE = 16;

    /**
     * Keys for values read from and written to SharedPreferences; TAG_CONFIG_CONEXION selects
     * between fixed-IP reconfiguration (1) and DHCP handling in verifica_cambio_de_ip_tablet.
     */
    static final String TAG_CONFIG_CONEXION = "configConexion";
    static final String TAG_REPORTES_INTERNET = "reportesInternet";
    static final String TAG_REPORTES_BD = "reportesBD";
    static final String TAG_MAC_SERVIDOR = "macServidor";
    static final String TAG_VERSION_SERVIDOR = "versionServidor";

    /**
     * Each TCP message connection gets a single read into a buffer of this size, so at most 1000
     * bytes of one message are evaluated.
     */
    private static final int CANTIDAD_DE_BYTES_QUE_LEE = 1000; // de 1 kb
    /**
     * Size of the UDP receive buffer; DatagramSocket.receive discards the part of a larger
     * datagram that does not fit.
     */
    private static final int CANTIDAD_DE_BYTES_QUE_LEE_UDP = 5000; // de 5 kb
    /**
     * Local port the TCP message listener binds to.
     */
    private static final int PUERTO_SERVIDOR_MENSAJES = 2222;
    public static final int PUERTO_ENVIAR_MENSAJE = 2222;
    /**
     * Local port the file listener binds to.
     */
    private static final int PUERTO_SERVIDOR_ARCHIVO = 3333;
    /**
     * Capacity of the buffer a received file is read into; the written file holds at most this
     * many bytes minus the 4 trailing bytes that are dropped.
     */
    private static final int FILE_SIZE = 10485760; //lo fijo a 10 mb
    public static final int TIEMPO_MAXIMO_TIMEOUT = 15000;
    public static final int TIEMPO_MINIMO_TIMEOUT = 4500;
    /**
     * Period of the timer tick that drives IP checks, queue resends and heartbeat counting.
     */
    public static final int TIEMPO_TIMER_IP = 5000;
    public static final int TIEMPO_SLEEP = 2000;

    /**
     * Messages received while a drop is suspected (drop counter at 1); cleared once the drop is
     * confirmed in verificaCaida.
     */
    private static ArrayList<String> MENSAJES_RECIBIDOS_EN_REENVIO = new ArrayList<>();
    /**
     * Last known Wi-Fi state; verifica_cambio_de_ip_tablet acts only when the freshly computed
     * state differs from this one.
     */
    private static boolean HAY_CONEXION_CON_WIFI = true;
    /**
     * When true, a confirmed drop also queues a connection-restart message at the head of the send
     * queue.
     */
    private static boolean PROTOCOLO_FUNCIONANDO_ACTIVADO = false;
    /**
     * Becomes false when verificaCaida confirms a drop and true again on the next acknowledged
     * reply, which also clears the no-connection bar.
     */
    private static boolean PROTOCOLO_FUNCIONANDO = true;
    public static final boolean HEARTBEAT_ACTIVADO = true;
    /**
     * Cleared when a heartbeat request is queued; heartBeat only queues a new one when it is true,
     * so it must be set back through setMensajeHeartbeatEnviado in between.
     */
    private static boolean MENSAJE_HEARTBEAT_ENVIADO = false;

    /**
     * Ticks between heartbeat attempts: with 4, heartBeat counts 1, 2, 3, 4 and fires on the fifth
     * tick, about every 25 s at a 5000 ms period, unless a send or a reply resets the counter.
     */
    private static int TIEMPO_ESPERA_HEARTBEAT = 4;
    private int times_heart_beat = 0;
    /**
     * Threshold of drop-detection ticks; see verificaCaida for how the counter reaches and passes
     * it.
     */
    private static final int TIEMPO_ESPERA_VERIFICA_CAIDA = 2;
    private int times_verifica_caida = 0;
    private int times_verificadas_conexion = 0;

    /**
     * Wall-clock time in ms of the start of the latest timer tick.
     */
    private static long timeDesdeUltimoTick = 0;

    /**
     * Guards createStartTimer/pararTimer; pararTimer also makes a tick that is already running
     * remove itself instead of re-posting.
     */
    private static boolean timerEstaEnEjecucion = false;
    private static boolean pararTimer = false;

    /**
     * Read timeout applied to each accepted file socket; it grows by AUMENTO_ARCHIVO_TIMEOUT after
     * each failed transfer and shrinks back to ARCHIVO_TIMEOUT after a successful one.
     */
    private int timeout = ARCHIVO_TIMEOUT;

    private static final int AUMENTO_ARCHIVO_TIMEOUT = 1000;
    private static final int ARCHIVO_TIMEOUT = 10000;

    private static int times_que_espera_respuesta = -2;

    public static final int TIEMPO_ESPERA_RESPUESTA = 0;
    public static final int TIEMPO_ESPERA_SERVIDOR_NO_ESCUCHA = 2;
    public static final int TIEMPO_ESPERA_ENVIO_PARA_VERIFICAR_SERVIDOR_ESCUCHANDO = 3;

    public static final int COD_HEARTBEAT = -1;
    public static final int COD_OK_HEARTBEAT = 1;

    /**
     * Set to -1 just before a queued request is handed to the sender thread, and to -2 once it has
     * gone out or when the queue is empty; new requests only start a send while it is -2.
     */
    private static int esEnvioORespuesta = -2; //-1 envio, -2 respuesta
    /**
     * Set when a control message was pushed to the queue head while another send was already
     * pending (-1); the next socketClienteUDP call then resends the head instead of its own
     * payload.
     */
    private boolean mensajeUrgente = false;

    //VARIABLES LEIDAS POR CONFIGURACION
    private static String MOTIVO_SIN_CONEXION = "";
    /**
     * Configuration values filled through the setters below; the reporting flags and server data
     * are kept here for other code to read.
     */
    private static boolean HAY_CONEXION = true;
    private static int mensajesEvaluados = 0;
    private static boolean REPORTES_POR_INTERNET;
    private static boolean REPORTES_EN_BD;
    private static String DIR_MAC_SERVIDOR = "0";
    private static int VERSION_API_SERVIDOR;

    private static boolean testingServerUDP = false;
    public static final int CANT_VECES_A_ESPERAR_PARA_REINICIAR_WIFI = 3;

    private static boolean VALOR_DEFECTO_REPORTE_INTERNET;
    private static boolean VALOR_DEFECTO_REPORTE_BD;

    private static estadoServerUDP comprobacionServerUDP = estadoServerUDP.TODO_OK;
    enum estadoServerUDP{TODO_OK, EN_COMPROBACION, FUNCIONANDO_AFTER_TEST}

    /**
     * Set by the baja* methods before closing a socket so that the resulting exception in the
     * listener thread is seen as deliberate and does not restart the listener.
     */
    private static boolean cerrarServerSocketMensajesTCP = false;
    private static boolean cerrarServerSocketMensajesUDP = false;
    private static boolean cerrarServerSocketArchivo = false;
    /**
     * Count of non-restart alta* calls since the last baja*; only the first one of these starts a
     * listener thread.
     */
    private int cantVecesTCP;
    private int cantVecesUDP;
    private int cantVecesArchivo;

    public static final int COD_REINICIO_CONEXION = 6;
    public static final int COD_OK_REINICIO_CONEXION = 27;

    /**
     * Listener sockets kept static so baja* can close them from another thread and unblock
     * accept/receive.
     */
    private static ServerSocket serverSocketMensajesTCP;
    private static ServerSocket serverSocketArchivo;
    private static DatagramSocket datagramSocketUDP;

    /**
     * Handler bound to the UI thread's Looper and the self-reposting tick it runs.
     */
    private static Handler timerHandler;
    private static Runnable timerRunnable;

    /**
     * While true, in-order requests from the server are accepted into the counters check but not
     * passed to recibeMensajeSolicitud.
     */
    boolean enProcesoDeDesconexion = false;

    // Valor por defecto del tipo de conexion.
    static int VALOR_DEFECTO_CONFIG_CONEXION = 1;

    /**
     * Thresholds on consecutive unanswered requests: the 3rd starts a background server test, the
     * 4th restarts the listener if the test got no answer, and the 5th and later show the
     * connection alert.
     */
    private int cantidadIntentosParaTestearServer = 3;
    private int cantidadIntentosParaLevantarServer = 4;
    private int contadorIntentosEnviarMsgAServer;
    private int cantidadIntentosParaMostrarAlerta = 5;

    private static boolean isPararTimer() {
        return pararTimer;
    }

    private static void setPararTimer(boolean pararTimer) {
        LibreriaConexion.pararTimer = pararTimer;
    }

    static boolean isTimerEstaEnEjecucion() {
        return timerEstaEnEjecucion;
    }

    private static void setTimerEstaEnEjecucion(boolean timerEstaEnEjecucion) {
        LibreriaConexion.timerEstaEnEjecucion = timerEstaEnEjecucion;
    }

    static long getTimeDesdeUltimoTick() {
        return timeDesdeUltimoTick;
    }

    private static void setTimeDesdeUltimoTick(long timeDesdeUltimoTick) {
        LibreriaConexion.timeDesdeUltimoTick = timeDesdeUltimoTick;
    }

    static int getTiempoEsperaHeartbeat() {
        return TIEMPO_ESPERA_HEARTBEAT;
    }

    static void setTiempoEsperaHeartbeat(int tiempoEsperaHeartbeat) {
        TIEMPO_ESPERA_HEARTBEAT = tiempoEsperaHeartbeat;
    }

    private static boolean isMensajeHeartbeatEnviado() {
        return MENSAJE_HEARTBEAT_ENVIADO;
    }

    static void setMensajeHeartbeatEnviado(boolean mensajeHeartbeatEnviado) {
        MENSAJE_HEARTBEAT_ENVIADO = mensajeHeartbeatEnviado;
    }

    private static boolean isProtocoloFuncionando() {
        return PROTOCOLO_FUNCIONANDO;
    }

    private static void setProtocoloFuncionando(boolean protocoloFuncionando) {
        PROTOCOLO_FUNCIONANDO = protocoloFuncionando;
    }

    private static boolean isProtocoloFuncionandoActivado() {
        return PROTOCOLO_FUNCIONANDO_ACTIVADO;
    }

    public static void setProtocoloFuncionandoActivado(boolean protocoloFuncionandoActivado) {
        PROTOCOLO_FUNCIONANDO_ACTIVADO = protocoloFuncionandoActivado;
    }

    static boolean isHayConexionConWifi() {
        return HAY_CONEXION_CON_WIFI;
    }

    private static void setHayConexionConWifi(boolean hayConexionConWifi) {
        HAY_CONEXION_CON_WIFI = hayConexionConWifi;
    }

    private static ArrayList<String> getMensajesRecibidosEnReenvio() {
        return MENSAJES_RECIBIDOS_EN_REENVIO;
    }

    public static void setMensajesRecibidosEnReenvio(ArrayList<String> mensajesRecibidosEnReenvio) {
        MENSAJES_RECIBIDOS_EN_REENVIO = mensajesRecibidosEnReenvio;
    }

    static String getMotivoSinConexion() {
        return MOTIVO_SIN_CONEXION;
    }

    static void setMotivoSinConexion(String motivoSinConexion) {
        MOTIVO_SIN_CONEXION = motivoSinConexion;
    }

    static boolean isHayConexion() {
        return HAY_CONEXION;
    }

    static void setHayConexion(boolean hayConexion) {
        HAY_CONEXION = hayConexion;
    }

    private static int getMensajesEvaluados() {
        return mensajesEvaluados;
    }

    private static void setMensajesEvaluados(int mensajesEvaluados) {
        LibreriaConexion.mensajesEvaluados = mensajesEvaluados;
    }

    static boolean isReportesPorInternet() {
        return REPORTES_POR_INTERNET;
    }

    static void setReportesPorInternet(boolean reportesPorInternet) {
        REPORTES_POR_INTERNET = reportesPorInternet;
    }

    static boolean isReportesEnBd() {
        return REPORTES_EN_BD;
    }

    static void setReportesEnBd(boolean reportesEnBd) {
        REPORTES_EN_BD = reportesEnBd;
    }

    static int getValorDefectoConfigConexion() {
        return VALOR_DEFECTO_CONFIG_CONEXION;
    }

    public static void setValorDefectoConfigConexion(int valorDefectoConfigConexion) {
        VALOR_DEFECTO_CONFIG_CONEXION = valorDefectoConfigConexion;
    }

    static boolean isValorDefectoReporteInternet() {
        return VALOR_DEFECTO_REPORTE_INTERNET;
    }

    public static void setValorDefectoReporteInternet(boolean valorDefectoReporteInternet) {
        VALOR_DEFECTO_REPORTE_INTERNET = valorDefectoReporteInternet;
    }

    static boolean isValorDefectoReporteBd() {
        return VALOR_DEFECTO_REPORTE_BD;
    }

    public static void setValorDefectoReporteBd(boolean valorDefectoReporteBd) {
        VALOR_DEFECTO_REPORTE_BD = valorDefectoReporteBd;
    }

    static String getDirMacServidor() {
        return DIR_MAC_SERVIDOR;
    }

    static void setDirMacServidor(String dirMacServidor) {
        DIR_MAC_SERVIDOR = dirMacServidor;
    }

    static int getVersionApiServidor() {
        return VERSION_API_SERVIDOR;
    }

    static void setVersionApiServidor(int versionApiServidor) {
        VERSION_API_SERVIDOR = versionApiServidor;
    }

    /**
     * Label of network name and tablet id used in connection event logs; "NULL" when no tablet is
     * loaded.
     */
    private String redYTablet() {
        if (Tablas.getTablet() != null) {
            return ConexionDHCP.nombreRed + " - ID: " + Tablas.getTablet().getIdtablet();
        }
        return "NULL";
    }

    /**
     * Network name with a leading space, appended to event names so events can be grouped per
     * network.
     */
    String nomRed() {
        if (Tablas.getTablet() != null) {
            return " " + ConexionDHCP.nombreRed;
        }
        return "NULL";
    }

    String idTablet() {
        if (Tablas.getTablet() != null) {
            return "ID: " + Tablas.getTablet().getIdtablet();
        }
        return "NULL";
    }

    /**
     * Starts the periodic tick: each run records its start time, then either unschedules itself
     * when a stop was requested or, unless the "tabletDesconectada" preference is set, checks the
     * IP and, on Wi-Fi, resends the queue head and advances the heartbeat count. The first tick
     * runs 1 s after the Handler is created.
     */
    void createStartTimer(final MainActivity mainActivity, final Ingreso ingreso) {
        setTimerEstaEnEjecucion(true);
        setPararTimer(false);
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                setTimeDesdeUltimoTick(Calendar.getInstance().getTimeInMillis());
                boolean tabletDesconectada = SharedPrefGAMR.leeSharedBool("tabletDesconectada", false, mainActivity);
                // A stop request takes effect here even if the runnable was already dequeued when
                // pararTimer removed callbacks.
                if (isPararTimer()) {
                    timerHandler.removeCallbacks(this);
                    setTimerEstaEnEjecucion(false);
                } else {
                    if (!tabletDesconectada) {
                        cambioIp();
                        if (WifiConfig.isConnectedToWifi(mainActivity)) {
                            reenvioMensaje(mainActivity, ingreso);
                            heartBeat();
                        }
                    }
                    // Re-posting at the end keeps one pending tick at a time; the gap between
                    // ticks is TIEMPO_TIMER_IP plus the time this run took.
                    timerHandler.postDelayed(this, TIEMPO_TIMER_IP);
                }
            }
        };
        // El Handler se crea en el hilo de la UI
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // new Handler() binds to the Looper of the calling thread, so it must be created
                // inside runOnUiThread for the ticks to run on the UI thread.
                timerHandler = new Handler();
                timerHandler.postDelayed(timerRunnable, 1000);
            }
        });
    }

    /**
     * Stops the tick only when one is running; the flag stops a tick in progress and
     * removeCallbacks drops the pending one. Exceptions, such as a Handler not yet created, are
     * ignored.
     */
    void pararTimer() {
        try {
            if (isTimerEstaEnEjecucion()) {
                setPararTimer(true);
                setTimerEstaEnEjecucion(false);
                timerHandler.removeCallbacks(timerRunnable);
            }
        } catch (Exception e) {
        }
    }

    /*
    * Alta y baja de los servidores.
    * cantVeces* evita levantar de nuevo un servidor ya levantado, salvo que sea un reinicio.*/
    void altaServidorMensajesTCP(final boolean isReiniciarServer) {
        // The close flag is cleared first so that a later unexpected failure of this listener
        // triggers a restart. Example: first call gives cantVecesTCP 1 and starts the thread, a
        // second call gives 2 and returns, while a restart call (true) always starts a new thread.
        cerrarServerSocketMensajesTCP = false;
        if (!isReiniciarServer) {
            cantVecesTCP++;
        }
        if (!isReiniciarServer && cantVecesTCP > 1)
        {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                servidorMensajesTCP();
            }
        }).start();
    }

    /**
     * Same start-once rule as the TCP message listener, for the file listener on
     * PUERTO_SERVIDOR_ARCHIVO.
     */
    void altaServidorArchivos(final boolean isReiniciarServer) {
        cerrarServerSocketArchivo = false;
        if( !isReiniciarServer) {
            cantVecesArchivo++;
        }
        if (!isReiniciarServer && cantVecesArchivo > 1)
        {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                sevidorArchivos();
            }
        }).start();
    }

    /**
     * Closes both message listeners; setting the close flags before close() lets their threads
     * tell this shutdown from a failure, and zeroing the counters lets the next non-restart alta*
     * call start them again.
     */
    void bajaServidorMensajes() {
        cerrarServerSocketMensajesTCP = true;
        cerrarServerSocketMensajesUDP = true;
        if (serverSocketMensajesTCP != null) {
            try {
                cantVecesTCP = 0;
                serverSocketMensajesTCP.close();
            } catch (IOException ex) {
            }
        }

        if(datagramSocketUDP != null) {
            cantVecesUDP = 0;
            datagramSocketUDP.close();
        }
    }

    /**
     * Closes the file listener, flagged as deliberate, and resets its start counter.
     */
    void bajaServidorArchivos() {
        cerrarServerSocketArchivo = true;
        if (serverSocketArchivo != null) {
            try {
                cantVecesArchivo = 0;
                serverSocketArchivo.close();
            } catch (IOException ex) {
            }
        }
    }


    /**
     * Called on each tick while on Wi-Fi: if anything is queued it marks a send pending, resends
     * the head (it leaves the queue only on acknowledgement) and counts one more drop-detection
     * tick; an empty queue marks the sender idle. It needs a loaded tablet.
     */
    synchronized void reenvioMensaje(final MainActivity mainActivity, final Ingreso ingreso) {

        if (Tablas.getTablet().getCola_de_envios().size()> 0) {
            esEnvioORespuesta = -1;
            enviarMensaje(Tablas.getTablet().getCola_de_envios().get(0).getMensajeCompleto());
            verificaCaida( mainActivity, ingreso);
        } else {
            esEnvioORespuesta = -2;
        }

    }

    /**
     * Counts ticks with unacknowledged queued messages. The counter goes 0→1→2; on the tick it
     * equals 2 the drop is handled once and it moves to 3, and from then it keeps rising without
     * repeating the handling until a reply resets it to 0 or Wi-Fi is lost.
     */
    private void verificaCaida(MainActivity mainActivity ,final Ingreso ingreso) {
        // Si la caida se detecto 2 veces se busca de nuevo el servidor y se reinicia la conexion.
        if (isHayConexionConWifi()) {
            if (times_verifica_caida != TIEMPO_ESPERA_VERIFICA_CAIDA) {
                try {
                    times_verifica_caida = times_verifica_caida + 1;

                } catch (Exception e) {
                }

            } else {
                try {
                    // Vacio los mensajes recibidos en reenvio y marco el protocolo como caido
                    getMensajesRecibidosEnReenvio().clear();
                    // Messages held during the suspicion window are discarded once the drop is
                    // confirmed.
                    setProtocoloFuncionando(false);

                    // With the login screen present, the server search is restarted only while the
                    // "conectandose" preference is set and DHCP mode is full; otherwise the main
                    // activity restarts the search itself.
                    if (ingreso != null) {
                        if(SharedPrefGAMR.leeSharedBool("conectandose", false, ingreso)) {
                            if(ConexionDHCP.isConexionDHCPFull) {
                                ingreso.cierraProgress();
                                MainActivity.cancelarInicio();
                                ingreso.buscarServidor();
                            }
                        }
                    } else {
                        if(mainActivity != null) {
                            if( ConexionDHCP.isConexionDHCPFull) {
                                ConexionDHCP.buscarServidor(null, mainActivity);
                            }
                        }
                    }

                    // Optionally queues a restart message at the head so the counters on both
                    // sides start again.
                    if (isProtocoloFuncionandoActivado()) {
                        protocoloReinicioConexion();
                    }

                    times_verifica_caida = times_verifica_caida + 1;

                } catch (Exception e) {
                }
            }
        } else {
            // Without Wi-Fi, no drop is counted; counting restarts from 0 when Wi-Fi returns.
            times_verifica_caida = 0;
        }
    }

    /**
     * Skipped on first start, when there is no stored tablet IP to compare with yet.
     */
    private void cambioIp() {
        if (!MainActivity.isInicioPrimeraVez()){
            verifica_cambio_de_ip_tablet(getContext());
        }
    }

    /**
     * Heartbeat tick counter: on reaching the configured wait it queues a heartbeat request if the
     * previous one was answered, and restarts counting either way.
     */
    private void heartBeat() {
        if (times_heart_beat >= getTiempoEsperaHeartbeat()) {
            // Envia el MSJ HEARTBEAT para verificar que
            // el servidor responde.
            if (isMensajeHeartbeatEnviado()) {
                envioSolicitudMensajeHeartBeat();
            }
            times_heart_beat = 0;
        } else {
            times_heart_beat = times_heart_beat + 1;
        }
    }

    /**
     * Compares the current Wi-Fi IP with the stored tablet IP and returns a reason text, empty
     * when connected and unchanged. A changed IP in the server subnet is handled by mode: fixed
     * mode asks WifiConfig to restore the stored address, DHCP mode adopts the new one. Only a
     * change in the Wi-Fi state updates the bar and logs events.
     */
    String verifica_cambio_de_ip_tablet(final Context con) {
        boolean hayConexionConWifi = false;
        Tablet tabletTemp = Tablas.getTablet();
        String motivoSinConexion = "";

        if (WifiConfig.isConnectedToWifi(con)) {
            String ip_tablet_temp = WifiConfig.obtieneIpTablet(con);

            // An IP outside the server's subnet counts as being on the wrong network, even when
            // Wi-Fi is connected.
            if (ConexionDHCP.dirIPEnMismaSubred(ConexionDHCP.ipServidor, ip_tablet_temp)) {

                // Only an unchanged IP counts as connected; during reconfiguration or DHCP change
                // this tick reports no Wi-Fi connection.
                if (tabletTemp.getIptablet().equals(ip_tablet_temp)) {
                    hayConexionConWifi = true;
                } else {
                    if (tipoConexion(con) == 1) {
                        WifiConfig.protocolo_cambio_de_ip(con, tabletTemp.getIptablet(), tabletTemp.getPuerta_enlace(), tabletTemp.getSubred());
                        motivoSinConexion = getContext().getString(R.string.reconfigurando);
                    } else {
                        cambioIpDHCP(tabletTemp, ip_tablet_temp);
                    }
                }
            } else {
                motivoSinConexion = getContext().getString(R.string.mensaje_revise_red_wifi);
            }
        } else {
            motivoSinConexion = getContext().getString(R.string.mensaje_no_conectado);
        }

        if (isHayConexionConWifi() != hayConexionConWifi) {
            setHayConexionConWifi(hayConexionConWifi);

            if (hayConexionConWifi) {
                actualizaSinConexionBarra(hayConexionConWifi, "");
                // On reconnection the sender is marked idle so verificaColaDeEnvios can send the
                // queue head right away.
                esEnvioORespuesta = -2; // se pone en respuesta para poder enviar
                verificaColaDeEnvios();
            } else {
                actualizaSinConexionBarra(hayConexionConWifi, "Sin Conexion con wifi");
                ClassFabric.registraEventoConexion("Viejos Reg Conexión F","Perdida de conexión con wifi", motivoSinConexion );
                ClassFabric.registraEventoConexion("Viejos Reg Conexión F" + nomRed(),"Perdida de conexión con wifi", idTablet() + " - " + motivoSinConexion );
            }
        }
        return  motivoSinConexion;
    }

    /**
     * Cambio de IP para DHCP.
     * @param tabletTemp
     * @param ip
     */
    private void cambioIpDHCP(Tablet tabletTemp, String ip) {
        tabletTemp.setIptablet(ip);
        DatabaseHelper.updateIpTablet(tabletTemp.getIptablet());
        protocoloCambioIp();
    }

    /**
     * Levanta el tipo de conexion guardado en la configuracion.
     * @param con
     * @return
     */
    private int tipoConexion(Context con) {
        return SharedPrefGAMR.leeSharedInt(TAG_CONFIG_CONEXION, getValorDefectoConfigConexion(), con);
    }

    /**
     * True when the current SSID equals ConexionDHCP.nombreRed, and also true when no tablet is
     * loaded.
     */
    private boolean verifica_red_por_nombre(Context con) {

        Tablet tabletTemp = Tablas.getTablet();

        boolean retornoOk = false;

        if(tabletTemp != null) {
            String nombreRedTemp = WifiConfig.obtieneNombreRed(con);
            retornoOk = ConexionDHCP.nombreRed.equals(nombreRedTemp);
        } else {
            retornoOk = true;
        }

        return retornoOk;
    }

    /**
     * Entry point for every received message, run on its own thread and serialized by the monitor.
     * Fields 0 and 1 are the id and operation code. Codes 0–5 and 10–49 are replies, accepted only
     * when the id is cont_receptor + 1; codes 6–9 and 50+ are requests, accepted only when the id
     * is cont_respuesta + 1. Example: "7|51|a|-" gives id 7, code 51 and payload ["a"].
     */
    private synchronized void evalua_operacion_a_ejecutar(final String msg) {

        setMensajesEvaluados(getMensajesEvaluados() + 1);
        ArrayList<String> msg_array = transformaMensajeALista(msg);
        String operacionesAProcesar = "";

        // A message without the '-' terminator is dropped without further processing.
        if (msg_array != null) {
            operacionesAProcesar = msg;
        } else {
            msg_array = new ArrayList<>();
            operacionesAProcesar = msg;
            msg_array.add("Mensaje Corrupto. Mensaje: " + operacionesAProcesar);
            return;
        }

        // Si detecto una caida guardo el mensaje recibido en reenvio
        if (times_verifica_caida < TIEMPO_ESPERA_VERIFICA_CAIDA && times_verifica_caida > 0) {
            getMensajesRecibidosEnReenvio().add(operacionesAProcesar);
        }

        String operacion_a_ejecutar = msg;
        int operacion_a_ejecutar_cod = 0;
        int id_mensaje = 0;
        try {
            // Non-numeric id or code fields, or fewer than two fields, end processing here.
            id_mensaje = Integer.parseInt( msg_array.get(0));
            operacion_a_ejecutar_cod = Integer.parseInt( msg_array.get(1));
        }catch (Exception exc) {
            ClassFabric.registraEventoConexion("Registros Conexión F", "Aready in use mensajes", redYTablet() );
            return;
        }

        if (operacion_a_ejecutar_cod < 10) {
            if (operacion_a_ejecutar_cod < 6) {
                if (Constants.MODO_DESARROLLADOR) {
                    actualizaLog(new LogEnPantalla("Recepcion Respuesta Protocolo","Mensaje: " + operacion_a_ejecutar, new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
                }
                if ((Tablas.getTablet().getCont_receptor() + 1) == id_mensaje) {
                    recibeMensajeRespuesta(msg_array, id_mensaje, operacion_a_ejecutar_cod);
                } else {
                    // An out-of-order cambio-IP reply still acknowledges the queue head, keeping
                    // the current receiver counter, so that message leaves the queue.
                    if (operacion_a_ejecutar_cod == MSJ_CAMBIO_IP) {
                        protocoloRecibeMensajeRespuesta(Tablas.getTablet().getCont_receptor());
                    } else {
                        msg_array = new ArrayList<>();
                        operacionesAProcesar = operacion_a_ejecutar;
                        msg_array.add("Mensaje: " + operacionesAProcesar);
                    }

                }
            } else {
                if (Constants.MODO_DESARROLLADOR) {
                    actualizaLog(new LogEnPantalla("Recepcion Solicitud Protocolo","Mensaje: " + operacion_a_ejecutar, new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
                }
                if ((Tablas.getTablet().getCont_respuesta() + 1 == id_mensaje)) {
                    if (!enProcesoDeDesconexion) {
                        recibeMensajeSolicitud(msg_array, id_mensaje, operacion_a_ejecutar_cod);
                    }
                } else {
                    // Out-of-order or repeated request: may resend the last stored response
                    // instead of processing again.
                    protocoloRecibeMensajeSolicitudProcesado(id_mensaje);
                }
            }
        } else {
            if (operacion_a_ejecutar_cod < 50) {
                if (Constants.MODO_DESARROLLADOR) {
                    actualizaLog(new LogEnPantalla("Recepcion Respuesta", "Mensaje: " + operacion_a_ejecutar, new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
                }
                if ((Tablas.getTablet().getCont_receptor() + 1) == id_mensaje) {
                    recibeMensajeRespuesta(msg_array, id_mensaje, operacion_a_ejecutar_cod);
                } else {
                    msg_array = new ArrayList<>();
                    operacionesAProcesar = operacion_a_ejecutar;
                    msg_array.add("Mensaje: " + operacionesAProcesar);
                }
            } else {
                if (Constants.MODO_DESARROLLADOR) {
                    actualizaLog(new LogEnPantalla("Recepcion Solicitud", "Mensaje: " + operacion_a_ejecutar, new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
                }
                if ((Tablas.getTablet().getCont_respuesta() + 1 == id_mensaje)) {
                    if (!enProcesoDeDesconexion) {
                        // For application requests the id and code are removed so the callback
                        // gets only the payload; protocol requests (6–9) keep them.
                        msg_array.remove(0);
                        msg_array.remove(0);
                        recibeMensajeSolicitud(msg_array, id_mensaje, operacion_a_ejecutar_cod);
                    }
                } else {
                    protocoloRecibeMensajeSolicitudProcesado(id_mensaje);
                }
            }
        }
    }

    /**
     * Splits on '|' up to the first '-', keeping only text that is followed by a '|'. Example:
     * "1|2|ab-" gives ["1","2"] because "ab" has no closing '|', and a leading '|' yields an empty
     * first field. Returns null when no '-' is found, including for an empty string.
     */
    private ArrayList<String> transformaMensajeALista(final String msg) {
        ArrayList<String> retorno = new ArrayList<>();
        int i = 0;
        String texto = "";
        while (i < msg.length() && msg.charAt(i) != '-') {
            if (msg.charAt(i) != '|') {
                texto = texto + msg.charAt(i);
            } else {
                retorno.add(texto);
                texto = "";
            }
            i++;
        }

        if (i >= msg.length()) { // no se encontro el fin del mensaje
            return null;
        } else {
            return retorno;
        }
    }

    /**
     * Queues a new request: bumps and stores the send counter, inserts the row, then reads the
     * last id so the in-memory entry matches the database row. It sends at once only when this is
     * the sole queued item; otherwise it waits for earlier acknowledgements to drain the queue.
     */
    synchronized void protocoloEnvioSolicitudSync(String operacionAEnviar) {
        int idColaEnvios = 0;
        int contEnvio = Tablas.getTablet().getCont_envio();
        Tablas.getTablet().setCont_envio(++contEnvio);
        DatabaseHelper.updateContEnvio(contEnvio);
        DatabaseHelper.insertEnColaEnvios(operacionAEnviar, contEnvio);
        idColaEnvios = DatabaseHelper.getIdLastColaDeEnvios();
        Tablas.getTablet().getCola_de_envios().add(new ColaEnvios( idColaEnvios, operacionAEnviar, contEnvio));
        // La coloco en modo envio porque va en todos los casos con espera del servidor
        if (Tablas.getTablet().getCola_de_envios().size() == 1) {
            esEnvioORespuesta = -1;
            enviarMensaje(Tablas.getTablet().getCola_de_envios().get(0).getMensajeCompleto());
        }
    }

    /**
     * Resets the receiver counter to 0 and queues a restart message with counter -1 at the head,
     * ahead of pending operations. If a send is already pending it sets the urgent flag so the
     * next send carries this head instead.
     */
    synchronized void protocoloReinicioConexion() {
        // Paso a 0 valores

        Tablas.getTablet().setCont_receptor(0);
        DatabaseHelper.updateContReceptor(0);
        Tablas.getTablet().reiniciaContadoresCola();

        String msj = "|" + MSJ_REINICIO_CONEXION + "|" + Tablas.getTablet().getIdtablet() + "|";

        DatabaseHelper.insertEnColaEnvios(msj, -1);
        int idColaEnvios = DatabaseHelper.getIdLastColaDeEnvios();

        // Inserto en la cabeza para que se envie por delante de las otras operaciones
        Tablas.getTablet().getCola_de_envios().add(0, new ColaEnvios(idColaEnvios, msj, -1));

        if (esEnvioORespuesta != -1) {
            esEnvioORespuesta = -1;
            enviarMensaje(Tablas.getTablet().getCola_de_envios().get(0).getMensajeCompleto());
        } else {
            mensajeUrgente = true;
        }
    }

    /**
     * Queues a cambio-IP message with the current tablet IP at the head of the queue, after the
     * tablet removes earlier cambio-IP entries. It then sends it at once or flags it urgent, in
     * the same way as protocoloReinicioConexion.
     */
    private synchronized void protocoloCambioIp() {
        Tablet tabletTemp = Tablas.getTablet();

        String mensaje = "|" + MSJ_CAMBIO_IP + "|" + tabletTemp.getIdtablet()+ "|" + tabletTemp.getIptablet() + "|";
        tabletTemp.eliminaMensajeCambioIpEnCola();

        int idColaEnvios = 0;
        DatabaseHelper.insertEnColaEnvios(mensaje, -1);
        idColaEnvios = DatabaseHelper.getIdLastColaDeEnvios();

        // Inserto en la cabeza de la cola
        tabletTemp.getCola_de_envios().add(0, new ColaEnvios(idColaEnvios, mensaje, -1));
        if (esEnvioORespuesta != -1) {
            esEnvioORespuesta = -1;
            enviarMensaje(tabletTemp.getCola_de_envios().get(0).getMensajeCompleto());
        } else {
            mensajeUrgente = true;
        }

    }

    /**
     * Stores the response counter and the response text before sending, so a repeated request with
     * an old id can be answered by resending the same text.
     */
    void protocoloEnvioRespuesta(String operacionAEnviar, int cont_envio) {
        DatabaseHelper.updateContRespuesta(cont_envio);
        Tablas.getTablet().setCont_respuesta(cont_envio);
        DatabaseHelper.updateUltimaRespuesta(operacionAEnviar);
        Tablas.getTablet().setUltima_respuesta(operacionAEnviar);
        enviarMensaje(operacionAEnviar);
    }

    /**
     * Handles an in-order acknowledgement: it clears heartbeat and drop counters, restores the
     * protocol-working state and bar, stores the receiver counter, removes the queue head from the
     * database and memory, then sends the next item or marks the sender idle.
     */
    synchronized void protocoloRecibeMensajeRespuesta(int contReceptor) {

        if (times_verifica_caida > TIEMPO_ESPERA_VERIFICA_CAIDA) {
            ArrayList<String> msg_array = new ArrayList<>();
            msg_array.add("Protocolo caido: " + String.valueOf(times_verifica_caida) + "");
        }

        times_heart_beat = 0; // Seteo a 0 los ciclos de heartbeat porque si esta recibiendo respuestas
        //Significa que sigue conectada a la red
        times_verifica_caida = 0;
        if (!isProtocoloFuncionando()) {
            actualizaSinConexionBarra(true, "");
            setProtocoloFuncionando(true);
        }

        DatabaseHelper.updateContReceptor(contReceptor);
        Tablas.getTablet().setCont_receptor(contReceptor);

        if (Tablas.getTablet().getCola_de_envios().size() > 0) {
            DatabaseHelper.deleteCabezaColaEnvios(Tablas.getTablet().getCola_de_envios().get(0).getIdcola());
            Tablas.getTablet().getCola_de_envios().remove(0);
        } else {
            ArrayList<String> msg_array = new ArrayList<>();
            msg_array.add("Borrar Cola sin items. Conteo: " + contReceptor);
        }

        if (Tablas.getTablet().getCola_de_envios().size()>0) {
            esEnvioORespuesta = -1;
            enviarMensaje(Tablas.getTablet().getCola_de_envios().get(0).getMensajeCompleto());
        } else {
            esEnvioORespuesta = -2;
        }

    }

    /**
     * Example with cont_respuesta 8: id 8 gives 9 > 8, so the stored last response is resent
     * unless it is "0"; id 10 gives 9 > 10 false, a gap, and nothing is sent.
     */
    private void protocoloRecibeMensajeSolicitudProcesado(int cont_enviado) {
        ArrayList<String> msg_array;
        if ((Tablas.getTablet().getCont_respuesta() + 1) > cont_enviado) {
            if (!Tablas.getTablet().getUltima_respuesta().equals("0")) {
                enviarMensaje(Tablas.getTablet().getUltima_respuesta());
            }
        } else {
            // Desfasaje del contador de respuestas
            msg_array = new ArrayList<>();
            msg_array.add("Desfasaje de contador: Tablet: " + String.valueOf(Tablas.getTablet().getCont_respuesta())
                    + " - Cont: " + String.valueOf(cont_enviado));
        }
    }

    /**
     * Sends the queue head only when the sender is idle (-2), so it cannot start a second send on
     * top of a pending one.
     */
    synchronized void verificaColaDeEnvios() {
        // Se usa cuando se pone modo en respuesta y se envia en esta parte por si habia algo para
        // Enviar y se logro hacer la conexion
        if (Tablas.getTablet().getCola_de_envios().size() > 0 && esEnvioORespuesta == -2) {
            esEnvioORespuesta = -1;
            enviarMensaje(Tablas.getTablet().getCola_de_envios().get(0).getMensajeCompleto());
        }
    }

    /**
     * Heartbeats go through the normal queue, so they are numbered and must be acknowledged like
     * any request.
     */
    private void envioSolicitudMensajeHeartBeat() {
        // Pongo en false para saber que se envio la solicitud
        setMensajeHeartbeatEnviado(false);
        String mensaje = "|" + MSJ_HEARTBEAT + "|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioSolicitudSync(mensaje);
    }

    /**
     * No-op while offline testing is on or the "tabletDesconectada" preference is set. Otherwise
     * each call gets its own thread; socketClienteUDP is synchronized, so these threads send one
     * at a time, in whatever order they obtain the monitor.
     */
    public void enviarMensaje (final String operacionAEnviar) {
        if (!Constants.isProbandoPopappSinConexion() &&
                !SharedPrefGAMR.leeSharedBool("tabletDesconectada",
                        false, getContext())) {
            new Thread(new Runnable() {
                public void run() {
                    socketClienteUDP(operacionAEnviar);
                }
            }).start();
        }
    }

    /**
     * Binds with address reuse and hands each accepted connection to its own
     * ThreadServidorMensajes. On failure: an address-in-use error is only logged; any other error
     * not caused by bajaServidorMensajes closes the socket and starts a fresh listener through
     * altaServidorMensajesTCP(true); after a deliberate close only the last connection is closed.
     */
    private void servidorMensajesTCP() {

        Socket conexion = null;
        boolean bucle = true;
        int contador = 0;

        try {
            serverSocketMensajesTCP = new ServerSocket();
            serverSocketMensajesTCP.setReuseAddress(true);
            SocketAddress sa = new InetSocketAddress(PUERTO_SERVIDOR_MENSAJES);
            serverSocketMensajesTCP.bind(sa);

            while (bucle) {
                // The counter ends the loop only after about Integer.MAX_VALUE accepted
                // connections; in practice the loop ends through an exception.
                if (contador < Integer.MAX_VALUE) {
                    bucle = true;
                } else {
                    bucle = false;
                }
                contador++;
                conexion = serverSocketMensajesTCP.accept();
                ThreadServidorMensajes hiloServidorMensajes = new ThreadServidorMensajes(conexion);
                Thread thread = new Thread(hiloServidorMensajes);
                thread.start();
            }
        } catch (Exception ex) {
            if( ex.getMessage() != null && ex.getMessage().contains("EADDRINUSE")) {
                ClassFabric.registraEventoConexion("Registros Conexión F", "Aready in use mensajes", redYTablet() );
            } else if (!cerrarServerSocketMensajesTCP) {
                try {
                    serverSocketMensajesTCP.close();
                } catch (IOException e) {
                } finally {
                    altaServidorMensajesTCP(true);
                }
            } else if (conexion != null) {
                try {
                    conexion.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Accepts file connections, giving each socket the current read timeout and its own
     * ThreadServidorArchivo, with the same restart-on-failure rules as the TCP message listener.
     */
    private void sevidorArchivos() {

        Socket socketClient = null;
        try {
            serverSocketArchivo = new ServerSocket();
            serverSocketArchivo.setReuseAddress(true);
            SocketAddress sa = new InetSocketAddress(PUERTO_SERVIDOR_ARCHIVO);
            serverSocketArchivo.bind(sa);

            while (true){
                socketClient = serverSocketArchivo.accept();
                socketClient.setSoTimeout(timeout);
                ThreadServidorArchivo hiloServidorArchivo = new ThreadServidorArchivo(socketClient);
                Thread thread = new Thread(hiloServidorArchivo);
                thread.start();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            if( e.getMessage().contains("EADDRINUSE")) {
                ClassFabric.registraEventoConexion("Registros Conexión F", "Aready in use archivos", redYTablet());
            } else if (!cerrarServerSocketArchivo) {
                try {
                    serverSocketArchivo.close();
                } catch (IOException ex) {
                } finally {
                    altaServidorArchivos(true);
                }

            } else if (socketClient != null) {
                try {
                    socketClient.close();
                } catch (Exception expc) {

                }
            }

        }
    }

    /**
     * Runs the listener self-test on a background thread, because network calls cannot run on the
     * UI thread.
     */
    void revisarServer(final String operacionAEnviar) {
        new Thread(new Runnable() {
            public void run() {
                socketTestConexionUDP(operacionAEnviar);
            }
        }).start();
    }

    /**
     * Same start-once rule as the other listeners, for the UDP listener; the activity is kept for
     * UI callbacks and restarts.
     */
    public void altaServidorMensajesUDP(boolean isReiniciarServer, MainActivity mainActivity) {
        cerrarServerSocketMensajesUDP = false;
        if( !isReiniciarServer) {
            cantVecesUDP++;
        }
        if (!isReiniciarServer && cantVecesUDP > 1) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                servidorMensajesUDP(mainActivity);
            }
        }).start();

    }

    /**
     * Binds port 4445 on the stored tablet IP and evaluates each datagram on a new thread. The 30
     * s receive timeout makes receive throw after 30 s without datagrams; unless the socket was
     * closed by bajaServidorMensajes, the catch closes it and asks the activity to restart the
     * listener.
     */
    private void servidorMensajesUDP(MainActivity mainActivityTemp) {

        int contador = 0;
        boolean bucle = true;

        try {
            InetAddress direccionYpuerto = InetAddress.getByName(Tablas.getTablet().getIptablet());

            datagramSocketUDP = new DatagramSocket(4445, direccionYpuerto);

            datagramSocketUDP.setSoTimeout(30000);

            while (bucle){
                if (contador < Integer.MAX_VALUE) {
                    bucle = true;
                } else {
                    bucle = false;
                }
                contador++;
                byte[] recibirEnviarBuf = new byte[CANTIDAD_DE_BYTES_QUE_LEE_UDP];

                DatagramPacket paqueteRecibido = new DatagramPacket(recibirEnviarBuf,
                        recibirEnviarBuf.length);
                datagramSocketUDP.receive(paqueteRecibido);

                String mensajeEnviado = new String(recibirEnviarBuf, 0, paqueteRecibido.getLength(), "UTF-8");

                // Test datagrams are sent by socketTestConexionUDP to this same listener, so
                // getting one shows the listener is still receiving.
                if(mensajeEnviado.contains(Constants.TEST_CONEXION)) {
                    if (Constants.MODO_DESARROLLADOR) {
                        actualizaLog(new LogEnPantalla("Test Server", "Servidor OK. Mensaje: " + mensajeEnviado, new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
                    }

                    comprobacionServerUDP = estadoServerUDP.FUNCIONANDO_AFTER_TEST;

                    // A passed test after three or more unanswered sends still shows the alert,
                    // since the listener works but the server has not answered.
                    if( contadorIntentosEnviarMsgAServer >= cantidadIntentosParaTestearServer) {
                        mainActivityTemp.runOnUiMostrarBotonAlertaConexion();
                    }

                    // Background tests, started after the third unanswered send, pass silently;
                    // only manual tests show a toast.
                    if( !mensajeEnviado.contains(Constants.TEST_CONEXION_BACKGROUND)){
                        showToast("Servidor funcionando correctamente");
                    }
                } else {
                    // Llego un mensaje del servidor: reinicio el contador de intentos
                    contadorIntentosEnviarMsgAServer = 0;
                    comprobacionServerUDP = estadoServerUDP.TODO_OK;
                    evaluaOPPorHilo(mensajeEnviado);
                }
            }

        } catch (Exception ex) {
            if ((ex.getMessage() != null) && ex.getMessage().contains("EADDRINUSE")) {
            } else if (!cerrarServerSocketMensajesUDP) {
                if (datagramSocketUDP != null) {
                    datagramSocketUDP.close();
                }
                mainActivityTemp.altaServidor(true);
            } else if (datagramSocketUDP != null) {
                datagramSocketUDP.close();
            }


        }
    }

    /**
     * Evaluation runs on its own thread so the receive loop can return to receive() at once;
     * evalua_operacion_a_ejecutar is synchronized, so messages are evaluated one at a time.
     */
    private void evaluaOPPorHilo (final String operacionAEjecutar) {
        new Thread(new Runnable() {
            public void run() {
                evalua_operacion_a_ejecutar(operacionAEjecutar);
            }
        }).start();
    }

    /**
     * Sends one datagram to the server on port 4444 with a fresh socket, unless there is no Wi-Fi.
     * For a pending request (-1) it counts the attempt, drives the server-check steps, then marks
     * the request sent (-2). Example: the 3rd unanswered send starts a background test, the 4th
     * restarts the listener if the test is still unanswered, and the 5th and later show the alert.
     */
    private synchronized void socketClienteUDP(final String operacionAEnviar) {

        DatagramSocket datagramSocket = null;

        try {
            datagramSocket = new DatagramSocket();

            // A request send resets the heartbeat wait, since it already tests the link.
            if (esEnvioORespuesta == -1) {
                times_heart_beat = 0;
            }

            // When an urgent message was put at the head while this request was pending, this call
            // sends that head on a new thread instead of its own payload; the -1 state is kept so
            // that send counts as the request.
            if (mensajeUrgente && esEnvioORespuesta == -1) {
                mensajeUrgente = false;
                enviarMensaje(Tablas.getTablet().getCola_de_envios().get(0).getMensajeCompleto());
            } else {
                if (isHayConexionConWifi()) {

                    String mensaje = operacionAEnviar;
                    String tipoEnvio;

                    // Decoding as UTF-8 and encoding again with the default charset gives UTF-8
                    // bytes on Android, where the default is UTF-8.
                    byte[] datosAEnviar = new String(mensaje.getBytes(), "UTF-8").getBytes();

                    DatagramPacket paqueteAEnviar = new DatagramPacket(datosAEnviar,
                            datosAEnviar.length,
                            InetAddress.getByName(ConexionDHCP.ipServidor), 4444);
                    datagramSocket.send(paqueteAEnviar);

                    if (esEnvioORespuesta == -1) { //si es envio
                         /*Actualizo el botón de alerta cada vez que se intenta enviar un mensaje.*/
                        contadorIntentosEnviarMsgAServer++;
                        MainActivity mainActivityTemp = Statics.getMainActivity();

                        if( mainActivityTemp != null) {
                            mainActivityTemp.runOnUiActualizarBotonReenviar(contadorIntentosEnviarMsgAServer);
                            // Manejo la revisión del server.
                            if( contadorIntentosEnviarMsgAServer >= cantidadIntentosParaTestearServer) {
                                if( contadorIntentosEnviarMsgAServer == cantidadIntentosParaTestearServer) {
                                    if( comprobacionServerUDP == estadoServerUDP.TODO_OK) {
                                        comprobacionServerUDP = estadoServerUDP.EN_COMPROBACION;
                                        mainActivityTemp.revisarServer(Constants.TEST_CONEXION_BACKGROUND);
                                    }
                                } else if( contadorIntentosEnviarMsgAServer == cantidadIntentosParaLevantarServer) {
                                    if( comprobacionServerUDP == estadoServerUDP.EN_COMPROBACION) {
                                        /*Si al cuarto intento no obtuve respuesta, re inicio el servidor.
                                        En estado: FUNCIONANDO_AFTER_TEST no lo hace porque el server respondió.*/
                                        mainActivityTemp.altaServidor(true);
                                    }
                                } else {
                                    if( contadorIntentosEnviarMsgAServer >= cantidadIntentosParaMostrarAlerta) {
                                        mainActivityTemp.runOnUiMostrarBotonAlertaConexion();
                                    }
                                }
                            }
                        }
                    }

                    // After the request goes out, the state becomes -2 so later responses and the
                    // next queued item are not blocked; the request stays at the head until
                    // acknowledged.
                    if (esEnvioORespuesta == -1) { //si es envio
                        esEnvioORespuesta = -2; //poner en espera de respuesta
                        tipoEnvio = "Solicitud";
                    } else {
                        tipoEnvio = "Respuesta";
                    }

                    if (Constants.MODO_DESARROLLADOR) {
                        actualizaLog(new LogEnPantalla("Envio " + tipoEnvio, "Mensaje: " + mensaje, new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
                    }

                    datagramSocket.close();

                } else {

                    if (Constants.MODO_DESARROLLADOR) {
                        actualizaLog(new LogEnPantalla("Corta envio por Wifi", "Demora: sin datos", new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
                    }

                    datagramSocket.close();

                }
            }

        } catch (UnknownHostException e) {
            if (Constants.MODO_DESARROLLADOR) {
                actualizaLog(new LogEnPantalla("UDP Catch UnknownHostException.", e.getMessage(), new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
            }
        } catch (IOException e) {
            if (Constants.MODO_DESARROLLADOR) {
                actualizaLog(new LogEnPantalla("UDP Catch IOException.", e.getMessage(), new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
            }
        } finally {
            if (datagramSocket != null) {
                try {
                    datagramSocket.close();
                } catch (Exception expc) {

                }
            }
        }
    }

    /**
     * True once four or more requests went unanswered and the background test has not come back.
     */
    boolean servidorCaido() {
        return (contadorIntentosEnviarMsgAServer >= cantidadIntentosParaLevantarServer
                && comprobacionServerUDP == estadoServerUDP.EN_COMPROBACION);
    }

    /**
     * Socket para revisar si el server funciona.
     * @param operacionAEnviar
     */
    private void socketTestConexionUDP(final String operacionAEnviar) {

        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            byte[] datosAEnviar = new String(operacionAEnviar.getBytes(), "UTF-8").getBytes();

            DatagramPacket paqueteAEnviar = new DatagramPacket(datosAEnviar, datosAEnviar.length,
                    InetAddress.getByName(Tablas.getTablet().getIptablet()), 4445);

            datagramSocket.send(paqueteAEnviar);

            datagramSocket.close();

        } catch (UnknownHostException e) {
            if (Constants.MODO_DESARROLLADOR) {
                actualizaLog(new LogEnPantalla("Catch socketTestConexionUDP UnknownHostException.", e.getMessage(), new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
            }
            showToast("Servidor no encontrado");
        } catch (IOException e) {
            if (Constants.MODO_DESARROLLADOR) {
                actualizaLog(new LogEnPantalla("Catch socketTestConexionUDP IOException.", e.getMessage(), new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime())));
            }
            showToast("Servidor no encontrado");
        } finally {
            if (datagramSocket != null) {
                try {
                    datagramSocket.close();
                } catch (Exception expc) {

                }
            }
        }
    }

    /**
     * Reads one message from an accepted TCP connection, evaluates it on a new thread and closes
     * the connection; any received data counts as contact from the server and clears the
     * unanswered-send count.
     */
    private class ThreadServidorMensajes implements Runnable {

        private Socket conexion;

        ThreadServidorMensajes(Socket conexion) {
            this.conexion = conexion;
        }

        @Override
        public void run() {

            String mensajeRecibido;
            InputStream is = null;
            try {
                is = conexion.getInputStream();
                byte[] datosALeer = new byte[CANTIDAD_DE_BYTES_QUE_LEE];

                int read = is.read(datosALeer);

                // A read of 0 or -1 (closed without data) is ignored, and the connection is just
                // closed.
                if (read > 0) {

                    mensajeRecibido = new String(datosALeer, 0, read, "UTF-8");
                    contadorIntentosEnviarMsgAServer = 0;
                    new Thread(new Runnable() {
                        public void run() {
                            evalua_operacion_a_ejecutar(mensajeRecibido);
                        }
                    }).start();
                }

            } catch (IOException e) {

            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    conexion.close();
                } catch (IOException e) {

                }
            }

        }
    }

    /**
     * Receives one file per connection into a 10 MB buffer and writes it to "baseentxt.txt" in the
     * app's external files directory, replacing earlier content. Success calls
     * recibeArchivoBD(false); any failure, including a read timeout, raises the shared timeout and
     * calls recibeArchivoBD(true).
     */
    private class ThreadServidorArchivo implements Runnable {

        private Socket socketClient;

        ThreadServidorArchivo(Socket socketClient) {
            this.socketClient = socketClient;
        }

        @Override
        public void run() {

            byte[] bytearray = null;
            BufferedOutputStream bos = null;
            try {
                bytearray = new byte[FILE_SIZE];
                InputStream inputStream = socketClient.getInputStream();
                File localDir = getContext().getExternalFilesDir(null);
                File newFile = new File(localDir, "baseentxt.txt");
                FileOutputStream fOutputStream = new FileOutputStream(newFile);
                fOutputStream.flush();
                bos = new BufferedOutputStream(fOutputStream);

                bos.flush();

                // -1 on the first read means the peer closed without sending anything, which is
                // treated as a failed transfer.
                int current = inputStream.read(bytearray, 0, bytearray.length);

                if (current != -1) {
                    int vecesLeidoVacio = 0;
                    do {
                        int bytesLeidos = inputStream.read(bytearray, current,
                                (bytearray.length - current));
                        if (bytesLeidos >= 0) {
                            current += bytesLeidos;
                        }
                        // InputStream.read returns 0 only when asked for 0 bytes, which happens
                        // once the buffer is full, so the empty-read limit ends the loop at 10 MB.
                        if (bytesLeidos == 0) { // veces que va a leer vacio
                            vecesLeidoVacio++;
                        }
                        if (bytesLeidos <= -1) {
                            break; // Si termino de leer sale
                        }
                        if (vecesLeidoVacio > 3) {
                            break; // Verifica si va a estar leyendo infinitamente vacio
                        }
                    } while (true);
                    // Al total leido le resto los ultimos 4 bytes
                    current = current - 4;

                    bos.write(bytearray, 0, current);
                    bos.flush();

                    // Si el timeout supera el valor base lo bajo de a 1 segundo hasta la base y registro
                    // la demora: la suma de los timeouts de los intentos fallidos
                    if (timeout > ARCHIVO_TIMEOUT) {
                        int demoraTotal = 0;
                        while (timeout > ARCHIVO_TIMEOUT) {
                            timeout = timeout - AUMENTO_ARCHIVO_TIMEOUT;
                            demoraTotal = demoraTotal + timeout;
                        }
                        demoraTotal = demoraTotal / 1000;
                        ClassFabric.registraEventoConexion("Viejos Reg Conexión F", "Demora en envio de archivo", "Demora en envio de archivo" );
                        ClassFabric.registraEventoConexion("Viejos Reg Conexión F" + nomRed(), "Demora en envio de archivo", idTablet() + " - " + String.valueOf(demoraTotal) + " seg");
                    }

                    recibeArchivoBD(false);

                    if (socketClient != null) {
                        socketClient.close();
                    }

                } else {
                    ClassFabric.registraEventoConexion("Viejos Reg Conexión F", "Fallo de archivo", "Fallo de archivo" );
                    ClassFabric.registraEventoConexion("Viejos Reg Conexión F" + nomRed(), "Fallo de archivo", idTablet() );
                    throw new Exception();
                }

            } catch (Exception ioe) {
                if (socketClient != null) {
                    try {
                        socketClient.close();
                    } catch (Exception exc) {

                    }
                }
                ClassFabric.registraEventoConexion("Viejos Reg Conexión F", "Socket archivo Timed Out", "Socket archivo Timed Out" );
                ClassFabric.registraEventoConexion("Viejos Reg Conexión F" + nomRed(), "Socket archivo Timed Out", idTablet() );
                // The timeout field is read by sevidorArchivos when it accepts the next
                // connection, so the retry's socket gets the longer timeout.
                timeout = timeout + AUMENTO_ARCHIVO_TIMEOUT;
                recibeArchivoBD(true); // reintenta con un timeout mayor
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

    }



}
