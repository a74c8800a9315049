/*
 * Finds the server on the local network by UDP broadcast, and lets the user type its address or
 * clear the device's pairing by hand. buscarServidor stores the calling screen (Ingreso or
 * MainActivity) in static fields and starts a Handler runnable; each run launches one attempt on a
 * new thread that broadcasts a discovery request and waits for a reply. A timeout or I/O error
 * reposts the runnable, so attempts chain one after another until the retry count runs out and the
 * failure message is shown. A matching reply passes the sender's address to the stored screen. The
 * dialogs and desconfigurarDispositivo rebind the static screen fields through
 * revisaEIniciaContexto before using them.
 */
package com.quadera.quadera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.quadera.quadera.tallyutil.TallyMethods;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

/**
 * All state is static, so a new search replaces the handler, runnable, counter and flag of any
 * earlier one, and the screen fields always point at the screen that called last.
 */
public class ConexionDHCP {
    private static MainActivity mainActivity;
    /**
     * Read in this class only by the steps dialog, which passes it to attemptLogin.
     */
    static boolean isConexionDHCPFull = false;
    private static Context context;
    private static Ingreso ingreso;
    private static Runnable timerRunnable;
    private static Handler timerHandler;
    /**
     * Both are reset by timerUDP at the start of every search; the counter is raised on the
     * handler's thread, and the flag is set on an attempt thread.
     */
    private static int contIntentosBroadcast;
    private static boolean servidorEncontrado;
    static String nombreRed;
    static String ipServidor;

    /**
     * If both screens are given, context ends up as mainActivity, because that check runs second.
     */
    public static void buscarServidor(Ingreso ing, MainActivity mainActivity) {
        ingreso = ing;
        ConexionDHCP.mainActivity = mainActivity;
        if(ing != null) {
            context = ing;
        }
        if(mainActivity != null){
            context = mainActivity;
        }
        timerUDP();
    }

    private static void timerUDP() {
        int cantReintentos;

        // A device that is not paired gets the first-time retry count instead of the normal one.
        if(!dispositivoEstaEmparejadoConUnServidor()){
            cantReintentos = Constants.CANTIDAD_INTENTOS_BROADCAST_PRIMERA_VEZ;
        } else {
            cantReintentos = Constants.CANTIDAD_INTENTOS_BROADCAST;
        }

        contIntentosBroadcast = 0;
        servidorEncontrado = false;
        timerHandler = new Handler();
        // Each run either starts one attempt or, once the count is used up, shows the failure
        // message if no reply matched. With a count of 3, runs 1 to 3 start attempts and the
        // fourth run, posted after the third timeout, reports the failure. If there is no tablet
        // record the run does nothing and the chain stops.
        timerRunnable = new Runnable() {
            public void run() {
                if(Tablas.getTablet() != null) {
                    if (contIntentosBroadcast < cantReintentos) {
                        contIntentosBroadcast++;
                        // The socket calls block for up to the receive timeout, and Android does
                        // not allow network calls on the main thread, so each attempt gets its own
                        // thread.
                        Thread timerThread = new Thread(new Runnable() {
                            public void run() {
                                UDP();
                            }
                        });
                        timerThread.start();
                    } else {
                        if (!servidorEncontrado) {
                            if(ingreso != null){
                                ingreso.mensajeDeFalloDeConexion();
                            }
                            if(mainActivity != null){
                                mainActivity.mensajeDeFalloDeConexion();
                            }
                        }

                    }
                }
            }
        };
        // A delay of 0 queues the first attempt right away on the Looper of the thread that called
        // buscarServidor.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    /**
     * Paired means a stored tablet id above 0; desconfigurarDispositivo sets it back to 0.
     */
    public static boolean dispositivoEstaEmparejadoConUnServidor(){
        if(Tablas.getTablet() != null) {
            return Tablas.getTablet().getIdtablet() > 0;
        } else {
            return false;
        }
    }

    /**
     * Sends the request to the broadcast address of every address on every up, non-loopback
     * interface, port 8888. It then reads one reply and compares its text with the expected
     * response. Only a timeout or an IOException posts the next attempt.
     */
    private static void UDP() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);

            byte[] sendData = "DISCOVER_FUIFSERVER_REQUEST".getBytes();

            // Broadcast the message over all the network interfaces
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();

                // Interfaces that are down would only fail on send, and loopback never reaches the
                // server.
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue; // Don't want to broadcast to the loopback interface
                }

                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    InetAddress broadcast = interfaceAddress.getBroadcast();
                    // IPv6 addresses have no broadcast address, so getBroadcast returns null for
                    // them and they are skipped.
                    if (broadcast == null) {
                        continue;
                    }

                    // A send failure on one interface is ignored so the others still get the
                    // request.
                    try {
                        DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcast, 8888);
                        socket.send(sendPacket);
                    } catch (Exception e) {
                    }
                }
            }

            //Wait for a response
            byte[] recvBuf = new byte[1024];
            DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
            // Without this timeout, receive would block forever and no retry or failure message
            // would follow.
            socket.setSoTimeout(Constants.TIEMPO_TIMER_UDP);
            socket.receive(receivePacket);

            //We have a response
            if (new String(receivePacket.getData()).trim().equals("DISCOVER_FUIFSERVER_RESPONSE")) {
                // Set before the callbacks so the runnable knows about the reply when the count
                // runs out. The callbacks run on this attempt thread, not the main thread.
                servidorEncontrado = true;
                if(ingreso != null) {
                    ingreso.configuraDatosServidor(receivePacket.getAddress().getHostAddress());
                }
                if(mainActivity != null) {
                    mainActivity.configuraDatosServidor(receivePacket.getAddress().getHostAddress());
                }
            }

            //Close the port!
            socket.close();
        } catch (SocketTimeoutException e) {
            if (null != socket) {
                socket.close();
            }
            // No response in time: run the timer again for another attempt
            timerHandler.postDelayed(timerRunnable, 0);
        } catch (IOException ex) {
            // The interfaces or the socket failed (e.g. while the network changes): counts as
            // one more attempt, like a timeout, so the failure message still appears at the end.
            timerHandler.postDelayed(timerRunnable, 0);
        } finally {
            if (null != socket) {
                socket.close();
            }
        }
    }

    public static boolean dirIPEnMismaSubred(String ipServ, String ipTab) {
        String subredSrv = getSubred(ipServ);
        String subredTab = getSubred(ipTab);
        return subredSrv.equals(subredTab);
    }

    public static String getSubred(String dirIP) {
        if (dirIP == null || dirIP.equals("")) {
            return "";
        }
        // Keeps everything before the last dot; an input without a dot makes lastIndexOf return -1
        // and substring throws.
        return dirIP.substring(0, dirIP.lastIndexOf('.'));
    }

    /**
     * Rebinds the screen fields first, so the login-screen check below reflects this context. The
     * message is built in order: the base text, a prefix on the login screen, then either a full
     * replacement when there is no WiFi or a subnet warning placed in front when ipsDiffRed is
     * set.
     */
    public static void alertIpServidor(String ipSrv, Context context, boolean ipsDiffRed){
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);

        revisaEIniciaContexto(context);

        boolean isConnectedWiFi = WifiConfig.isConnectedToWifi(context);
        final String ipTab = WifiConfig.obtieneIpTablet(context);

        String mensajeExtra = "Ingresa la IP que aparece en el Servidor en la pantalla principal o en Configuración";

        if(ingreso != null) {
            mensajeExtra = "Si ya cumpliste los pasos,\n" + mensajeExtra;
        }

        if(!isConnectedWiFi){
            mensajeExtra = "No estas conectado a una red wifi" +
                    "\n\nAsegurate de estar conectado a la misma red que el servidor";
        } else if (ipsDiffRed){
            mensajeExtra = "Los 3 primeros numeros de la Ip del dispositivo " + ipTab
                    + ", no coinciden con los 3 primeros numeros de la Ip del servidor" +
                    "\n\nAsegurate de estar conectado a la misma red que el servidor" +
                    "\n" + mensajeExtra;
        }

        alert.setMessage(mensajeExtra);

        // Only with WiFi is there an address to enter; without it the dialog offers to turn WiFi
        // on instead.
        if(isConnectedWiFi) {
            final TextInputLayout textInputLayout = new TextInputLayout(context);
            textInputLayout.setPadding(16, 16, 16, 16);
            final AppCompatEditText edittext = new AppCompatEditText(context);
            edittext.setHint("Ip del Servidor por ej: 192.168.x.xx");

            if (ipSrv == null || ipSrv.equals("")) {
                edittext.setText(getSubred(ipTab) + ".");
            } else {
                edittext.setText(ipSrv);
            }

            textInputLayout.addView(edittext);
            alert.setView(textInputLayout);

            // The confirm listener is set in onShow instead, so a click no longer closes the
            // dialog by itself and it stays open when the input is rejected.
            alert.setPositiveButton("CONFIRMAR", null);
            alert.setNeutralButton("CANCELAR", null);
            // The steps button appears only on the login screen of a device that is not paired.
            if(!dispositivoEstaEmparejadoConUnServidor()&&(ingreso != null)) {
                alert.setNegativeButton("PASOS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ConexionDHCP.showAlertPasos(ConexionDHCP.context);
                    }
                });
            }

            final AlertDialog alertDialog = alert.create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    // getButton returns the button only once the dialog is shown, which is why the
                    // listener is attached here.
                    Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // This local shadows the static ipServidor; the static field changes
                            // only through leeIpServidor on the MainActivity path.
                            final String ipServidor = edittext.getText().toString();
                            if(!TextUtils.isEmpty(ipServidor)) {
                                if(TallyMethods.esUnaIpValida(ipServidor)) {
                                    final String ipTablet = WifiConfig.obtieneIpTablet(context);
                                    final String nombreRed = WifiConfig.obtieneNombreRed(context);
                                    // Input must be a valid IP and share the tablet's first three
                                    // octets before both preference keys are written.
                                    if (dirIPEnMismaSubred(ipServidor, ipTablet)) {
                                        SharedPrefsGAM.escribeSharedString("KEY_IPSERVIDOR", ipServidor);
                                        SharedPrefsGAM.escribeSharedString("KEY_NOMBRERED", nombreRed);
                                        if(ingreso != null) {
                                            ingreso.actualizaUIBotonIpServidor();
                                            ingreso.attemptLogin(false);
                                        } else {
                                            // Reads back the value just written, so the static
                                            // field matches the stored preference before step 1
                                            // runs.
                                            leeIpServidor(ipServidor);
                                            mainActivity.llamarAlPaso1();
                                        }
                                        alertDialog.dismiss();
                                    } //si no estamos en la misma red
                                    else {
                                        edittext.setError("Asegúrate que el servidor y la app esten conectados a la misma red");
                                        edittext.invalidate();
                                    }
                                } else {
                                    edittext.setError("No es una IP válida");
                                    edittext.invalidate();
                                }
                            } else {
                                edittext.setError("No es una IP válida");
                                edittext.invalidate();
                            }
                        }
                    });
                    // Opens the keyboard for the address field as soon as the dialog appears.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edittext,InputMethodManager.SHOW_IMPLICIT);
                }
            });
            alertDialog.show();
        } else {
            alert.setPositiveButton("ACEPTAR", null);
            alert.setNeutralButton("ACTIVAR WIFI", null);

            final AlertDialog alertDialogAux = alert.create();

            alertDialogAux.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    // The neutral button is overridden so it turns WiFi on and then closes the
                    // dialog; ACEPTAR only closes it.
                    Button b = alertDialogAux.getButton(DialogInterface.BUTTON_NEUTRAL);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            WifiConfig.prendeWifiSiEstaApagado(context);
                            alertDialogAux.dismiss();
                        }
                    });
                }
            });

            alertDialogAux.show();
        }
    }

    /**
     * True once a server IP has been read or entered; desconfigurarDispositivo sets it back to "".
     */
    public static boolean isConfigurada(){
        return !ipServidor.equals("");
    }

    /**
     * The message does not depend on the context, so it is built before rebinding; the dialog then
     * uses the rebound static context.
     */
    public static void showAlertPasos(Context context) {

        String mensajePasos = armaMensajePasos();

        revisaEIniciaContexto(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(ConexionDHCP.context);
        builder.setMessage(mensajePasos);
        builder.setPositiveButton("Ya lo hice, Conectar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if(ingreso != null) {
                    ingreso.attemptLogin(isConexionDHCPFull);
                }
            }
        });
        // The download link is offered only while the device is not paired, matching the first
        // step in armaMensajePasos.
        if (!dispositivoEstaEmparejadoConUnServidor()) {
            builder.setNegativeButton("DESCARGAR SERVIDOR", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    ConexionDHCP.context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://servidor-resto.example/comenzar")));
                }
            });
        }
        builder.setNeutralButton("CANCELAR", null);
        builder.show();


    }

    /**
     * Numbers steps with a running counter: an unpaired device gets five steps starting with the
     * download, a paired one gets four numbered 1 to 4.
     */
    private static String armaMensajePasos() {
        String mensaje = "";
        int cont = 1;
        if(!dispositivoEstaEmparejadoConUnServidor()) {
            mensaje = cont + " - Descarga e instala popapp para Windows (servidor) en servidor-resto.example/comenzar\n";
            cont++;
        }

        mensaje += cont + " - Conecta el servidor y esta app a la misma red WiFi\n";
        cont++;
        mensaje += cont + " - Inicia Jornada en el servidor\n";
        cont++;
        mensaje += cont + " - Asegurate de tener el servidor en VISIBLE en Conexion\n";
        cont++;
        mensaje += cont + " - En esta app toca el botón Conectar con el Servidor";

        mensaje += "\n\nSi no logras conectar, en el servidor revisa el firewall o el antivirus que no bloqueen popapp";
        return mensaje;
    }

    /**
     * A context that is neither screen leaves both screen fields as they were and only replaces
     * the stored context.
     */
    private static void revisaEIniciaContexto(Context context) {
        if(context instanceof Ingreso) {
            ingreso = (Ingreso) context;
            mainActivity = null;
        } else {
            if (context instanceof MainActivity){
                mainActivity = (MainActivity) context;
                ingreso = null;
            }
        }
        ConexionDHCP.context = context;
    }

    /**
     * Resets pairing both in the in-memory tablet and in the database, then clears the stored
     * server IP and network name and tells the current screen. A database error is only logged,
     * and the in-memory reset still goes ahead.
     */
    public static void desconfigurarDispositivo(Context context){
        revisaEIniciaContexto(context);

        Tablet tablet = Tablas.getTablet();

        tablet.setSubred(-1);
        tablet.setPuerta_enlace("");
        try {
            DatabaseHelper.updateSubred(-1);
            DatabaseHelper.updatePuertaEnlace("");
            DatabaseHelper.updateIdTablet(0);
        } catch (Exception e){
            Log.i("Error al desconfigurar", e.toString());
        }
        tablet.setIdtablet(0);
        // Clears the accepted-policy flag so it has to be accepted again.
        SharedPrefsGAM.escribeSharedBool(Constants.getKeyAceptoPolitica(), false);

        //Si no esta como Fijo, que trate de tomar una IP por DHCP
        if(SharedPrefsGAM.leeSharedInt("configConexion", LibreriaConexion.VALOR_DEFECTO_CONFIG_CONEXION) != 2) {
            WifiConfig.setConfigDHCP(context);
        }
        MainActivity.setInicioPrimeraVez(true);
        MainActivity.setIpaAsignar("");
        ipServidor = "";
        nombreRed = "";
        SharedPrefsGAM.escribeSharedString("KEY_IPSERVIDOR", "");
        SharedPrefsGAM.escribeSharedString("KEY_NOMBRERED", "");
        // The screen fields were already set by revisaEIniciaContexto; this picks the screen that
        // receives the desconfigurado callback.
        if(context instanceof Ingreso) {
            ingreso = (Ingreso) context;
            mainActivity = null;
            ingreso.desconfigurado();
        } else {
            if (context instanceof MainActivity){
                mainActivity = (MainActivity) context;
                ingreso = null;
                mainActivity.desconfigurado();
            }
        }

        SingleToast.show(context, "Dispositivo Desconfigurado", Toast.LENGTH_SHORT, R.dimen.texto_row_pedido, Color.GREEN);
    }

    /**
     * Loads the saved server IP into the static field, with the argument as the fallback value.
     */
    public static void leeIpServidor(String ipServidorDefault) {
        ipServidor = SharedPrefsGAM.leeSharedString("KEY_IPSERVIDOR", ipServidorDefault);
    }

    /**
     * Loads the saved network name the same way, with the argument as the fallback value.
     */
    public static void leeNombreDeRed(String nombreRedDefault) {
        nombreRed = SharedPrefsGAM.leeSharedString("KEY_NOMBRERED", nombreRedDefault);
    }

}
