/*
 * Implements the tablet side of a pipe-delimited protocol with the server, as a subclass of
 * LibreriaConexion, which supplies the transport, the retry and acknowledge machinery and the
 * server API version. Incoming frames arrive as string lists in recibeMensajeSolicitud (requests
 * started by the server) or recibeMensajeRespuesta (answers to the tablet's own requests), and are
 * routed by function code to a handler. Request handlers answer through an envioRespuesta* method
 * that reuses the same codigoOperacion. Answer handlers close the pending exchange through
 * protocoloRecibeMensajeRespuesta. Most handlers keep three copies of an order in step: the
 * in-memory list in Tablas, the database through DatabaseHelper, and the screens in MainActivity.
 * The mensajeSolicitud* methods build outgoing frames for other callers to send.
 */
package com.quadera.quadera;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.quadera.quadera.modelo.ClassFabric;
import com.quadera.quadera.modelo.Cliente;
import com.quadera.quadera.tallyutil.SharedPrefGAMR;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class Conexion extends LibreriaConexion {

    /**
     * Held from start-up or login until recibeRespuestaDesconectarse releases it. WifiManager
     * multicast locks are reference-counted by default, so each acquire is guarded by isHeld to
     * keep the count at one.
     */
    WifiManager.MulticastLock multicastLock;
    /**
     * Timestamp in yyyyMMddHHmmss form of the moment a new no-connection reason was first
     * reported; an empty string means none is pending.
     */
    String horaCMAL = "";
    /**
     * Login screen collaborator, set after construction through setIngreso; several uses check it
     * for null, but the rejection and successful-download paths call it directly.
     */
    private Ingreso ingreso;
    public void setIngreso(Ingreso ingreso) {
        this.ingreso = ingreso;
    }

    /**
     * Every UI update, string lookup, notification and Context request in this class goes through
     * this activity reference.
     */
    private MainActivity mainActivity;

    public Conexion(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Replaces the activity reference, so handlers that run afterwards reach the new activity
     * instead of the one passed to the constructor.
     */
    public void setMain(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Brings the connection up at start or on resume. When the screen is only rotating and no
     * progress dialog is requested, the servers are not started again. The timer is created at
     * most once. With a progress dialog only the "connecting" spinner is shown. Otherwise the
     * heartbeat is marked as answered, the send queue is flushed and the Wi-Fi locks are taken.
     */
    public void inicioApp(boolean mostrarProgresDialog) {
        Log.i("INICIO APP",new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime()));
        if(!mainActivity.isRotandoPantalla() || mostrarProgresDialog) {
            if(Constants.MODO_DESARROLLADOR) Log.i("INICIO APP Paso 1","Mensaje: "+new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime()));

            // A separate TCP message server is started only for servers whose API version is below
            // VERSION_FULL_UDP; newer servers get their messages through the server that
            // altaServidor starts.
            if (getVersionApiServidor() < Constants.VERSION_FULL_UDP) altaServidorMensajesTCP(false);

            mainActivity.altaServidor(false);
            // The file server for the price database is started only while the tablet is not
            // marked as updated. actualizarPrecios clears that mark, so an interrupted download is
            // resumed on the next start.
            if (!Tablas.getTablet().isActualizada()) altaServidorArchivos(false);

        }

            // Guards against starting a second timer when inicioApp runs again, for example after
            // a rotation.
            if (!isTimerEstaEnEjecucion()) {
                Log.i("INICIO APP Paso 2", "Timer: " + new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime()));
                createStartTimer(mainActivity,ingreso);
            }

            if(mostrarProgresDialog) {
                ingreso.muestraProgressConectando();
            }else {
                // Marking the heartbeat as already answered lets the next timer tick send a fresh
                // heartbeat rather than treat the previous one as lost; verificaColaDeEnvios then
                // retries whatever was queued while offline.
                setMensajeHeartbeatEnviado(true);
                verificaColaDeEnvios();

                WifiConfig.lockWifi(mainActivity);
                // The multicast lock is optional and controlled by the MULTICASTLOCK_ACTIVADO
                // preference; the same block is repeated after a successful login.
                if (SharedPrefGAMR.leeSharedBool("MULTICASTLOCK_ACTIVADO", false, mainActivity)) {

                    WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifi != null && (multicastLock == null || !multicastLock.isHeld())) {
                        multicastLock = wifi.createMulticastLock("MULTICASTLOCK_ACTIVADO");
                        multicastLock.acquire();
                    }
                }
            }
    }

    @Override
    public void showToast(String mensaje) {
        mainActivity.showToast(mensaje);
    }

    /**
     * Tracks connection state from the transport layer. On a loss, state and timestamp change only
     * when the reason differs from the stored one, so repeated reports of the same reason keep the
     * first timestamp. On recovery, the work runs only if the stored state was offline. The
     * activity bar is refreshed on every call, whichever branch runs.
     */
    @Override
    public void actualizaSinConexionBarra(boolean hayConexion, String motivoSinConexion) {
        if(!hayConexion) {
            if(!motivoSinConexion.equals(getMotivoSinConexion())) {
                setMotivoSinConexion(motivoSinConexion);
                setHayConexion(false);
                horaCMAL = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
            }
        }else if(!isHayConexion()){
            setHayConexion(true);
            // Example: lost at 12:00:00 and back at 12:00:45 gives 45 s, above 30, so the
            // timestamp is cleared. Back at 12:00:20 gives 20 s, so it stays set for the next
            // recovery.
            if(!horaCMAL.equals("") && Tablas.segundosDesdeQueEmpezo(horaCMAL)>30){
                horaCMAL = "";
            }
            setMotivoSinConexion("");
        }
        mainActivity.actualizaSinConexionBarra(hayConexion);
    }

    @Override
    public Context getContext() {
        return mainActivity;
    }

    @Override
    public void actualizaLog(LogEnPantalla nuevoLog) {
        mainActivity.actualizaListaLogs(nuevoLog);
    }

    /**
     * Acknowledges with code 66 before parsing, so the server gets its reply even if the text
     * cannot be parsed. Plain messages are shown as a notification. Messages with the fixed
     * payment prefix also store an amount and a code per order in shared preferences.
     */
    private void recibeSolicitudMensajeDesdeServidor(ArrayList<String> lista, int codigoOperacion) {
        envioRespuestaMensajeServidor(codigoOperacion);
        String mensaje = lista.get(0);
        // Trace: with the prefix followed by "42, QR 9876,1500", resto becomes "42, QR 9876,1500",
        // idOrdenAux is 42 and resto becomes "9876,1500". codigoOtt is 9876 and resto becomes
        // "1500", so importe is 1500. The notification drops ",1500". Without ", QR " nothing is
        // stored or shown.
        if(mensaje.startsWith("Cobrar por OnePay. Orden mesa ")){
            int idOrdenAux;
            String resto = mensaje.replace("Cobrar por OnePay. Orden mesa ","");
            if(resto.indexOf(", QR ") != -1) {
                idOrdenAux = Integer.valueOf(resto.substring(0, resto.indexOf(", QR ")));
                resto = resto.replace(idOrdenAux + ", QR ","");

                int codigoOtt = Integer.valueOf(resto.substring(0, resto.indexOf(",")));
                resto = resto.replace(codigoOtt + ",", "");

                int importe = Integer.valueOf(resto);
                SharedPrefGAMR.escribeSharedInt("KEY_ONE_PAY" + idOrdenAux, importe, mainActivity);
                SharedPrefGAMR.escribeSharedString("KEY_ONE_PAY_OTT" + idOrdenAux, codigoOtt + "", mainActivity);
                mainActivity.notificar(R.drawable.icono_notificaciones,
                        mainActivity.getString(R.string.mensaje_desde_servidor),
                        mensaje.replace("," + importe, ""), 0);
            }
        }else {
            mainActivity.notificar(R.drawable.icono_notificaciones,
                    mainActivity.getString(R.string.mensaje_desde_servidor),
                    lista.get(0), 0);
        }
    }

    /**
     * Field 0 is the order id and field 1 the new table number. The database and the object are
     * both updated before the screens are compared, so both checks below use the new number.
     */
    private void recibeSolicitudCambioNumMesa(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(0)));
        envioRespuestaCambioNumMesa(codigoOperacion);
        if (ordenAux != null) {
            int numMesaAnterior = ordenAux.getMesa();

            DatabaseHelper.updateMesaOrdenAux(ordenAux.getIdorden(),Integer.parseInt(lista.get(1)));
            ordenAux.setMesa(Integer.parseInt(lista.get(1)));

            // The open order is refreshed only when it sits on the order's new table number.
            if(mainActivity.getOrdenAux() != null && mainActivity.getOrdenAux().getMesa() == ordenAux.getMesa()) {
                mainActivity.actualizaDatosPedido(ordenAux);
            }
            // If the user had picked the destination table for a new order, that pick is cleared,
            // because the table now belongs to the moved order.
            if(mainActivity.getFragmentPedido() != null && mainActivity.getFragmentPedido().getMesaAsignada() == ordenAux.getMesa()) {
                mainActivity.getFragmentPedido().setMesaAsignada(0);
                mainActivity.actualizaDatosPedido(ordenAux);
            }
            mainActivity.actualiza_adapters_mesas();
            mainActivity.notificar(R.drawable.notif_cambio_mesa, mainActivity.getString(R.string.pedido_mesa) + " " + numMesaAnterior + " " + mainActivity.getString(R.string.cambio_a_mesa) + " " + ordenAux.getMesa(), "", ordenAux.getIdorden());
        }
    }

    /**
     * Field 0 is the order id and field 1 the raw observation. The text from before the change is
     * read first, so the notification can show the "Antes" and "Ahora" values.
     */
    private void recibeSolicitudCambioObservacion(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(0)));
        envioRespuestaCambioObservacion(codigoOperacion);
        if (ordenAux != null) {
            String observacionAnterior = ordenAux.getObservacionParaMostrar();

            DatabaseHelper.updateObservacionOrdenAux(ordenAux.getIdorden(),lista.get(1));
            ordenAux.setObservacion(lista.get(1));

            if(mainActivity.getOrdenAux() != null && mainActivity.getOrdenAux().getMesa() == ordenAux.getMesa()) {
                mainActivity.actualiza_total_mesa_boton();
            }

            mainActivity.notificar(R.drawable.notif_modificado, mainActivity.getString(R.string.pedido_mesa) + " " + ordenAux.getMesa() + " cambió observación", "Antes: " + "\"" + observacionAnterior + "\" " + "\nAhora: " + "\"" + ordenAux.getObservacionParaMostrar() + "\"", ordenAux.getIdorden());
        }
    }

    /**
     * Field 0 is the order id, then discount and partial payment as integer cents. Both are stored
     * as floats divided by 100, for example 1500 becomes 15.0.
     */
    private void recibeSolicitudActualizarImportesPedido(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(0)));
        envioRespuestaActualizarImportes(codigoOperacion);
        if (ordenAux != null) {
            String descuento_s = lista.get(1);
            // A leading plus sign is turned into a minus before parsing, for example "+250"
            // becomes -250, stored as -2.5.
            if(descuento_s.contains("+"))
                descuento_s = descuento_s.replace("+", "-");
            int descuento = Integer.parseInt(descuento_s);
            int pagoParcial = Integer.parseInt(lista.get(2));
            float descuento_f = descuento / 100f;
            float pagoParcial_f = pagoParcial / 100f;

            DatabaseHelper.updateDescuentoOrdenAux(ordenAux.getIdorden(),descuento_f);
            DatabaseHelper.updatePagoParcialOrdenAux(ordenAux.getIdorden(),pagoParcial_f);

            ordenAux.setDescuento(descuento_f);
            ordenAux.setPagoParcial(pagoParcial_f);

            if(mainActivity.getOrdenAux() != null && mainActivity.getOrdenAux().getMesa() == ordenAux.getMesa()) {
                mainActivity.actualiza_total_mesa_boton();
            }
        }
    }

    /**
     * Acknowledges with code 73. Field 0 is the order id, field 1 is passed to abreAppMC, and
     * field 2 is a toast text. An id of zero or less skips the lookup, so the toast is shown
     * instead of opening the app.
     */
    private void recibeSolicitudMulticajaCobrar(ArrayList<String> lista, int codigoOperacion) {
        envioRespuestaMulticajaCobrar(codigoOperacion);
        int idOrden = Integer.parseInt(lista.get(0));
        String socMC = lista.get(1);
        String toast = lista.get(2);

        OrdenAux ordenAux = null;

        if(idOrden>0)
            ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(idOrden);

        if (ordenAux != null) {
            mainActivity.abreAppMC(socMC);
        } else {
            mainActivity.toastShow(toast, Toast.LENGTH_SHORT, Color.GREEN);
        }
    }

    /**
     * The MC frame keeps the order id at field 1, not field 0. When the order is unknown, the
     * full-order reply is still sent so the server's request is answered.
     */
    private void recibeSolicitudModificacionPedidoMC(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(1)));
        if (ordenAux != null) {
            recibe_modificacion_pedidoMC(lista, codigoOperacion, ordenAux);
        }else
            envioRespuestaPedidoCompletoMC(codigoOperacion,lista);
    }

    /**
     * An unknown order is answered with a single "-1" field in place of the echoed item list that
     * recibe_modificacion_pedido would send.
     */
    private void recibeSolicitudModificacionPedido(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(0)));
        if (ordenAux != null) {
            recibe_modificacion_pedido(lista, codigoOperacion, ordenAux);
        }else {
            ArrayList<String> listaEnviar = new ArrayList<>();
            listaEnviar.add("-1");
            envioRespuestaModificarPedido(codigoOperacion, listaEnviar);
        }
    }

    /**
     * Unlike most request handlers, this one replies with code 63 only at the end, after the local
     * delete, and it also replies when the order is unknown.
     */
    private void recibeSolicitudPedidoCobrado(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(0)));
        if (ordenAux != null) {
            DatabaseHelper.deleteOrdenAux(ordenAux);

            // The open order is replaced by a new empty one while the paid order is still in
            // Tablas; only then is it removed from the in-memory list.
            if(mainActivity != null && mainActivity.getOrdenAux() != null && mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden()) {
                mainActivity.nuevoPedido();
            }
            Tablas.elimina_orden_por_idOrdenAux(ordenAux.getIdorden());

            if(mainActivity != null) {
                mainActivity.actualiza_adapters_mesas();
                mainActivity.actualiza_total_mesas_atendidas();
                mainActivity.notificar(R.drawable.notif_cobrado, mainActivity.getString(R.string.pedido_cobrado_mesa) + " " + ordenAux.getMesa(), "", 0);
            }
        }
        envioRespuestaCobrarPedido(codigoOperacion);
    }

    /**
     * The reply echoes fields 3 and 6, so it is sent before those fields are removed. The seven
     * removals drop the MC header (table, order id, observation, waiter, discount, partial
     * payment, message type), leaving only the six-field item blocks.
     */
    private void recibeSolicitudCierraPedidoMC(ArrayList<String> lista, int codigoOperacion) {
        envioRespuestaPedidoCompletoMC(codigoOperacion,lista);
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(1)));
        if (ordenAux != null) {
            ordenAux.setEstado(Constants.Estado.Cerrado);
            mainActivity.actualiza_adapters_mesas();
            lista.remove(0);
            lista.remove(0);
            lista.remove(0);
            lista.remove(0);
            lista.remove(0);
            lista.remove(0);
            lista.remove(0);
            ordenAux.setPedido(arma_pedido_desde_listaMC(lista, ordenAux.getIdorden()));

            ordenAux.actualizaEstadoItems(Constants.Estado.Cerrado, false);

            if (mainActivity.getOrdenAux() != null && mainActivity.getOrdenAux().getMesa() == ordenAux.getMesa())
                mainActivity.cierrePedidoElegido(ordenAux);

            DatabaseHelper.updateOrdenAux(ordenAux);
            mainActivity.notificar(R.drawable.notif_cuenta, mainActivity.getString(R.string.cuenta_pedida_mesa) + " " + ordenAux.getMesa(), "", ordenAux.getIdorden());
        }
    }

    /**
     * The frame is the order id followed by five-field item blocks. The id is removed before
     * parsing. The state is set to Cerrado on the order and on every item before the database row
     * is rewritten.
     */
    private void recibeSolicitudCierraPedido(ArrayList<String> lista, int codigoOperacion) {
        envioRespuestaCerrarPedido(codigoOperacion);
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(0)));
        if (ordenAux != null) {
            ordenAux.setEstado(Constants.Estado.Cerrado);
            mainActivity.actualiza_adapters_mesas();
            lista.remove(0);
            ordenAux.setPedido(arma_pedido_desde_lista(lista, ordenAux.getIdorden()));

            ordenAux.actualizaEstadoItems(Constants.Estado.Cerrado, false);

            if (mainActivity.getOrdenAux() != null && mainActivity.getOrdenAux().getMesa() == ordenAux.getMesa())
                mainActivity.cierrePedidoElegido(ordenAux);

            DatabaseHelper.updateOrdenAux(ordenAux);
            mainActivity.notificar(R.drawable.notif_cuenta, mainActivity.getString(R.string.cuenta_pedida_mesa) + " " + ordenAux.getMesa(), "", ordenAux.getIdorden());
        }
    }

    /**
     * Replies with code 64 first, then removes the order from the database and from the in-memory
     * list. If the open order is on the same table, it is reset to a new one.
     */
    private void recibeSolicitudEliminaPedido(ArrayList<String> lista, int codigoOperacion) {
        envioRespuestaEliminarPedido(codigoOperacion);
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(0)));
        if (ordenAux != null) {
            DatabaseHelper.deleteOrdenAux(ordenAux);
            Tablas.elimina_orden_por_idOrdenAux(ordenAux.getIdorden());
            mainActivity.actualiza_total_mesas_atendidas();
            mainActivity.actualiza_adapters_mesas();
            if(mainActivity.getOrdenAux().getMesa() == ordenAux.getMesa())
                mainActivity.nuevoPedido();

            mainActivity.notificar(R.drawable.notif_eliminado, mainActivity.getString(R.string.pedido_eliminado_mesa) + " " + ordenAux.getMesa(), "", 0);
        }
    }

    /**
     * Same removal as recibeSolicitudEliminaPedido, except that field 1 holds the dnimozo of the
     * waiter now in charge. That waiter's name goes into the notification.
     */
    private void recibeSolicitudEliminaPedidoPorCambioMozo(ArrayList<String> lista, int codigoOperacion) {
        envioRespuestaEliminarPedido(codigoOperacion);
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(0)));
        if (ordenAux != null) {
            DatabaseHelper.deleteOrdenAux(ordenAux);
            Tablas.elimina_orden_por_idOrdenAux(ordenAux.getIdorden());
            mainActivity.actualiza_total_mesas_atendidas();
            mainActivity.actualiza_adapters_mesas();
            Mozo mozo = Tablas.busca_mozo_por_dnimozo(Integer.parseInt(lista.get(1)));
            // A missing waiter, or a dnimozo of 999, is shown with the label "Mozo sin asignar".
            String nombreMozo = mozo != null && mozo.getDnimozo()!=999 ? mozo.getNommozo() : "Mozo sin asignar";
            if(mainActivity.getOrdenAux().getMesa() == ordenAux.getMesa())
                mainActivity.nuevoPedido();

            mainActivity.notificar(R.drawable.notif_eliminado, mainActivity.getString(R.string.pedido_eliminado_por_cambio_mozo_parte1) + " " + ordenAux.getMesa() + " " + mainActivity.getString(R.string.pedido_eliminado_por_cambio_mozo_parte2) + " " + nombreMozo, "", 0);
        }
    }

    /**
     * Creates an order the server started for this tablet's current waiter. Any local order on the
     * same table is deleted first, so each table holds one order.
     */
    private void recibeSolicitudNuevoPedido(ArrayList<String> lista, int codigoOperacion) {
        int numMesa = Integer.parseInt(lista.get(0));
        OrdenAux ordenAux = Tablas.busca_orden_por_mesa(numMesa);
        if (ordenAux != null) {
            DatabaseHelper.deleteOrdenAux(ordenAux);
            Tablas.elimina_orden_por_idOrdenAux(ordenAux.getIdorden());
        }
        // The reply with code 60 echoes the order id as received, before it is parsed.
        envioRespuestaPedidoNuevo(codigoOperacion, lista.get(1));
        int idOrden = Integer.parseInt(lista.get(1));
        Mozo mozo = Tablas.getMozoActual();
        String observacion = "0";
        // Layout trace for newer servers: [mesa, idOrden, obs, items...]. Removing index 0 here
        // and twice more below drops all three header fields. Older servers send no observation,
        // so only two are removed and the observation stays "0".
        if (getVersionApiServidor() >= Constants.VERSION_DELIVERY_Y_OBSERVACION_APP) {
            observacion = lista.get(2);
            lista.remove(0);
        }

        ordenAux = new OrdenAux(idOrden, numMesa, mozo, Constants.Estado.PorPreparar, true, null, observacion, 0, null, 0, 0);
        lista.remove(0);
        lista.remove(0);
        ordenAux.setPedido(arma_pedido_desde_lista(lista, ordenAux.getIdorden()));

        ordenAux.actualizaEstado();
        // The order list is sorted again after each insertion, so anything that reads it in order
        // sees the new order in place.
        Tablas.getOrdenesAux().add(ordenAux);
        Collections.sort(Tablas.getOrdenesAux());
        mainActivity.actualiza_adapters_mesas();
        mainActivity.actualiza_total_mesas_atendidas();
        DatabaseHelper.insertOrdenAux(ordenAux);

        // A table the user had picked for a new order is released, and that screen switches to the
        // server's order.
        if(mainActivity.getFragmentPedido() != null && mainActivity.getFragmentPedido().getMesaAsignada() == ordenAux.getMesa()){
            mainActivity.getFragmentPedido().setMesaAsignada(0);
            mainActivity.actualizaDatosPedido(ordenAux);
        }

        mainActivity.notificar(R.drawable.notif_nuevo_pedido, mainActivity.getString(R.string.nuevo_pedido_mesa) + " " + numMesa, "", ordenAux.getIdorden());
    }

    /**
     * Same flow as recibeSolicitudNuevoPedido; only the reply code (68) and the notification text
     * differ.
     */
    private void recibeSolicitudNuevoPedidoPorCambioMozo(ArrayList<String> lista, int codigoOperacion) {
        int numMesa = Integer.parseInt(lista.get(0));
        OrdenAux ordenAux = Tablas.busca_orden_por_mesa(numMesa);
        if (ordenAux != null) {
            DatabaseHelper.deleteOrdenAux(ordenAux);
            Tablas.elimina_orden_por_idOrdenAux(ordenAux.getIdorden());
        }

        envioRespuestaPedidoNuevoPorCambioMozo(codigoOperacion, lista.get(1));
        int idOrden = Integer.parseInt(lista.get(1));
        Mozo mozo = Tablas.getMozoActual();

        String observacion = "0";
        if (getVersionApiServidor() >= Constants.VERSION_DELIVERY_Y_OBSERVACION_APP) {
            observacion = lista.get(2);
            lista.remove(0);
        }

        ordenAux = new OrdenAux(idOrden, numMesa, mozo, Constants.Estado.PorPreparar, true, null, observacion, 0, null, 0, 0);
        lista.remove(0);
        lista.remove(0);
        ordenAux.setPedido(arma_pedido_desde_lista(lista, ordenAux.getIdorden()));

        ordenAux.actualizaEstado();
        Tablas.getOrdenesAux().add(ordenAux);
        Collections.sort(Tablas.getOrdenesAux());
        mainActivity.actualiza_adapters_mesas();
        mainActivity.actualiza_total_mesas_atendidas();
        DatabaseHelper.insertOrdenAux(ordenAux);

        if(mainActivity.getFragmentPedido() != null && mainActivity.getFragmentPedido().getMesaAsignada() == ordenAux.getMesa()){
            mainActivity.getFragmentPedido().setMesaAsignada(0);
            mainActivity.actualizaDatosPedido(ordenAux);
        }
        mainActivity.notificar(R.drawable.notif_nuevo_pedido, mainActivity.getString(R.string.cambio_mozo_pedido_mesa) + " " + numMesa, "", ordenAux.getIdorden());
    }

    /**
     * Field 6 is the message type: 3 goes to modification, 4 to close, and any other value creates
     * the order. Types 1 and 2 choose the notification text; other values create the order without
     * a notification.
     */
    private void recibeSolicitudNuevoPedidoMC(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux;
        int tMensaje = Integer.parseInt(lista.get(6));

        if (tMensaje ==3) {
            recibeSolicitudModificacionPedidoMC(lista, codigoOperacion);
            return;
        }else if (tMensaje == 4) {
            recibeSolicitudCierraPedidoMC(lista, codigoOperacion);
            return;
        }

        int numMesa = Integer.parseInt(lista.get(0));
        ordenAux = Tablas.busca_orden_por_mesa(numMesa);
        if (ordenAux != null) {
            DatabaseHelper.deleteOrdenAux(ordenAux);
            Tablas.elimina_orden_por_idOrdenAux(ordenAux.getIdorden());
        }

        // The reply echoes fields 3 and 6, so it must be sent before the header is removed further
        // down.
        envioRespuestaPedidoCompletoMC(codigoOperacion, lista);

        int idOrden = Integer.parseInt(lista.get(1));
        String observacion = lista.get(2);
        // Unlike the non-MC path, the waiter comes from field 3 of the frame, not from the current
        // waiter.
        Mozo mozo = Tablas.busca_mozo_por_dnimozo(Integer.parseInt(lista.get(3)));
        String descuento_s = lista.get(4);

        // Discount and partial payment follow the same "+" to "-" and cents to units conversion as
        // recibeSolicitudActualizarImportesPedido.
        if(descuento_s.contains("+"))
            descuento_s = descuento_s.replace("+", "-");

        int descuento = Integer.parseInt(descuento_s);
        int pagoParcial = Integer.parseInt(lista.get(5));

        ordenAux = new OrdenAux(idOrden, numMesa, mozo, Constants.Estado.PorPreparar, true, null, observacion, 0, null, descuento / 100f, pagoParcial / 100f);
        // Seven removals drop header fields 0 to 6, so arma_pedido_desde_listaMC starts at the
        // first item's iditem.
        lista.remove(0);
        lista.remove(0);
        lista.remove(0);
        lista.remove(0);
        lista.remove(0);
        lista.remove(0);
        lista.remove(0);
        ordenAux.setPedido(arma_pedido_desde_listaMC(lista, ordenAux.getIdorden()));

        ordenAux.actualizaEstado();
        Tablas.getOrdenesAux().add(ordenAux);
        Collections.sort(Tablas.getOrdenesAux());
        mainActivity.actualiza_adapters_mesas();
        mainActivity.actualiza_total_mesas_atendidas();
        DatabaseHelper.insertOrdenAux(ordenAux);

        if(mainActivity.getFragmentPedido() != null && mainActivity.getFragmentPedido().getMesaAsignada() == ordenAux.getMesa()){
            mainActivity.getFragmentPedido().setMesaAsignada(0);
            mainActivity.actualizaDatosPedido(ordenAux);
        }


        if(tMensaje == 1)
            mainActivity.notificar(R.drawable.notif_nuevo_pedido, mainActivity.getString(R.string.nuevo_pedido_mesa) + " " + numMesa, "", ordenAux.getIdorden());
        else if(tMensaje == 2)
            mainActivity.notificar(R.drawable.notif_nuevo_pedido, mainActivity.getString(R.string.cambio_mozo_pedido_mesa) + " " + numMesa, "", ordenAux.getIdorden());
    }

    /**
     * Field 0 is the order id and field 1 the state index; the remaining fields are passed on to
     * Tablas.actualizaEstadoPedidoPorIditem.
     */
    private void recibeSolicitudCambioDeEstado(ArrayList<String> lista, int codigoOperacion) {
        envioRespuestaCambioEstado(codigoOperacion);
        OrdenAux ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(0)));
        // An index outside the Estado enum yields null, and the frame is then ignored after the
        // reply has already gone out.
        Constants.Estado estado = estadoDesdeCampo(lista.get(1));
        if (ordenAux != null && estado != null) {
            cambioEstadoPedido(ordenAux, lista, estado);
        }
    }

    /**
     * Marks the heartbeat as answered, which the timer in the base class consults before sending
     * the next one.
     */
    private void recibeRespuestaHeartBeat(int codigoOperacion) {
        setMensajeHeartbeatEnviado(true);
        protocoloRecibeMensajeRespuesta(codigoOperacion);
    }

    /**
     * Answer to a new order sent by this tablet. Field 2 is the table, field 3 the id the server
     * assigned, and fields 4 onward are the server item ids in item order.
     */
    private void recibeRespuestaPedidoEnviado(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = Tablas.busca_orden_por_mesa(Integer.parseInt(lista.get(2)));
        if (ordenAux != null) {
            mainActivity.toastShow(mainActivity.getString(R.string.pedido_enviado), Toast.LENGTH_SHORT, Color.GREEN);
            // The stored row is deleted while the object still has its old id, and inserted again
            // after the id and items are updated.
            DatabaseHelper.deleteOrdenAux(ordenAux);
            ordenAux.setEnviado(true);
            ordenAux.setIdorden(Integer.parseInt(lista.get(3)));
            if(mainActivity.getOrdenAux() != null && mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden() && mainActivity.getOrdenAux().getPedido().size() > mainActivity.getFragmentPedido().getCantidad_items_enviados())
                mainActivity.getFragmentPedido().verifica_modificacion_pedido();
            Tablas.actualiza_idorden_a_items(ordenAux.getPedido(), ordenAux.getIdorden());
            // The four header fields are removed so that the list passed to
            // actualiza_iditemservidor_a_items holds only item ids.
            lista.remove(0);
            lista.remove(0);
            lista.remove(0);
            lista.remove(0);
            Tablas.actualiza_iditemservidor_a_items(ordenAux.getPedido(), lista);
            // Items are sorted only when the VERSION_SIN_AGRUPAR_NI_SORTEAR flag is off, and the
            // order state is recomputed from the item states.
            if (!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR) Collections.sort(ordenAux.getPedido());
            ordenAux.actualizaEstado();

            DatabaseHelper.insertOrdenAux(ordenAux);

            mainActivity.actualiza_adapters_mesas();
            if(mainActivity.getOrdenAux() != null && mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden())
                mainActivity.actualizaLista();
        } else {
            mainActivity.toastShow(mainActivity.getString(R.string.pedido_no_se_encuentra), Toast.LENGTH_SHORT, 0);
        }
        protocoloRecibeMensajeRespuesta(codigoOperacion);
    }

    /**
     * A delivery order is found by the client id in field 2. On success it is removed locally,
     * both from the database and from the list, rather than kept as a table order.
     */
    private void recibeRespuestaPedidoDeliveryNuevo(ArrayList<String> lista, int codigoOperacion) {
        int posicion = Tablas.busca_orden_por_idCliente(Integer.parseInt(lista.get(2)));

        if (posicion != -1) {
            mainActivity.toastShow(mainActivity.getString(R.string.pedido_enviado), Toast.LENGTH_SHORT, Color.GREEN);
            OrdenAux ordenAux = Tablas.getOrdenesAux().get(posicion);
            DatabaseHelper.deleteOrdenAux(ordenAux);
            Tablas.getOrdenesAux().remove(posicion);
            mainActivity.actualiza_total_mesas_atendidas();
            mainActivity.actualiza_adapters_mesas();
            if(mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden())
                mainActivity.nuevoPedido();
        } else {
            mainActivity.toastShow(mainActivity.getString(R.string.pedido_no_se_encuentra), Toast.LENGTH_SHORT, 0);
        }
        protocoloRecibeMensajeRespuesta(codigoOperacion);
    }

    /**
     * Finishes a disconnect: closes the tablet record, empties the queue, notification and order
     * tables, clears Tablas, releases the Wi-Fi and multicast locks, stops the message server and
     * removes the "enuso" directory. A nonzero rejection code then returns to the login screen
     * with a message; zero closes the app.
     */
    public void recibeRespuestaDesconectarse(){
        // May run without an activity reference, in which case the one kept by Statics is used.
        if(mainActivity == null)
            mainActivity = Statics.getMainActivity();

        if(mainActivity.getMyDbHelper() == null)
            mainActivity.iniciarBDDeEmergencia(mainActivity);

        mainActivity.getMyDbHelper().cierreTablet();

        DatabaseHelper.deleteVaciaCola();
        DatabaseHelper.deleteVaciaNotificaciones();
        DatabaseHelper.deleteVaciaOrdenAux();
        Tablas.borrar_tablas();
        WifiConfig.releaseLockWifi();
        if (multicastLock != null && multicastLock.isHeld())
            multicastLock.release();

        bajaServidorMensajes();
        File file = new File(mainActivity.getExternalFilesDir(null), "enuso");
        if (file.isDirectory()) {
            if (file.delete())
                Log.i("DELETE", "ARCHIVO DELETED");
        }
        SharedPrefGAMR.escribeSharedBool("cerrandoSesion", false, mainActivity);
        SharedPrefGAMR.escribeSharedBool("conectandose", false, mainActivity);
        SharedPrefGAMR.escribeSharedInt("versionServidor", 0, mainActivity);
        // Each code shows its own toast and clears enProcesoDeDesconexion; unknown positive codes
        // only clear the flag. The default label listed first does not change how the switch
        // matches.
        if (MainActivity.getRechazoInicio() > 0) {
            switch (MainActivity.getRechazoInicio()) {
                default:
                    enProcesoDeDesconexion = false;
                    break;
                case Constants.USUARIO_EN_USO:
                    mainActivity.toastShow(mainActivity.getString(R.string.usuario_ingresado_enuso), Toast.LENGTH_LONG, Color.RED);
                    enProcesoDeDesconexion = false;
                    break;
                case 2:
                    mainActivity.toastShow(mainActivity.getString(R.string.version_servidor_incompatible), Toast.LENGTH_LONG, Color.RED);
                    enProcesoDeDesconexion = false;
                    break;
                case Constants.USUARIO_DESHABILITADO:
                    mainActivity.toastShow(mainActivity.getString(R.string.usuario_ingresado_dehabilitado), Toast.LENGTH_LONG, Color.RED);
                    enProcesoDeDesconexion = false;
                    break;
                case 5:
                    mainActivity.toastShow(mainActivity.getString(R.string.version_app_incompatible), Toast.LENGTH_LONG, Color.RED);
                    enProcesoDeDesconexion = false;
                    break;
                // The restart path keeps the current waiter's name as the previous one and shows
                // the loading screen, returning before the login reset below runs.
                case Constants.REINICIAR_APP:
                    enProcesoDeDesconexion = false;
                    MainActivity.setDesde_subactivity(false);
                    Tablas.setMozoAnterior(Tablas.getMozoActual().getNommozo());
                    mainActivity.Loading(true);
                    return;
                case Constants.SERVIDOR_INCOMPATIBLE_MARSHMALLOW:
                    mainActivity.toastShow(mainActivity.getString(R.string.version_servidor_incompatible_marshmallow), Toast.LENGTH_LONG, Color.RED);
                    enProcesoDeDesconexion = false;
                    break;
                case Constants.RECHAZO_CON_MSJ:
                    mainActivity.toastShow(MainActivity.getMensajeRechazoInicio(), Toast.LENGTH_LONG, Color.RED);
                    enProcesoDeDesconexion = false;
            }

            // Clears the waiter and the rejection code before redrawing the login screen, so the
            // next attempt starts from zero.
            Tablas.setMozoActual(null);
            MainActivity.setRechazoInicio(0);

            MainActivity.setDesde_subactivity(false);

            ingreso.cierraProgress();
            mainActivity.Loading(false);
            ingreso.mensajesInicio();
            ingreso.dibujaViews();

        } else {
            // Reached only when no rejection code is set, meaning the user asked to close the
            // session.
            mainActivity.cierreApp();
        }
    }

    /**
     * Field 2 is the order id (zero or less skips the lookup) and field 3 a status: 0 applied, 1
     * the order was already closed, anything else not found. Item ids start at field 4.
     */
    private void recibeRespuestaPedidoModificado(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = null;

        if(Integer.parseInt(lista.get(2))>0)
            ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(2)));

        int estado_respuesta = Integer.parseInt(lista.get(3));
        // Only a successful status with a known order updates items. The four header fields are
        // removed so the list holds only server item ids.
        if (ordenAux != null && estado_respuesta == 0) {
            for (int i = 0; i < 4; i++) {
                lista.remove(0);
            }
            if(mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden() && mainActivity.getOrdenAux().getPedido().size() > mainActivity.getFragmentPedido().getCantidad_items_enviados())
                mainActivity.getFragmentPedido().verifica_modificacion_pedido();
            Tablas.actualiza_iditemservidor_a_items(ordenAux.getPedido(), lista);
            ordenAux.actualizaEstado();
            ordenAux.setEnviado(true);
            // After the ids are set, items are grouped and the order is marked as sent before the
            // database update.
            Tablas.agrupa_items(ordenAux.getPedido());

            DatabaseHelper.updateOrdenAux(ordenAux);

            mainActivity.actualiza_adapters_mesas();
            // The sent-item count is raised to the whole list, so the screen treats every item as
            // already sent.
            if(mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden() && mainActivity.getFragmentPedido().getPedidoAdapter()!=null) {
                mainActivity.getFragmentPedido().setCantidad_items_enviados(ordenAux.getPedido().size());
                mainActivity.actualizaDatosPedido(ordenAux);
                mainActivity.actualizaLista();
            }
        }

        // The toast reflects the status even when the order was not found locally. Status 1 marks
        // a known order as sent, so it is not offered for sending again.
        switch (estado_respuesta) {
            case 0:
                mainActivity.toastShow(mainActivity.getString(R.string.modificacion_enviada), Toast.LENGTH_SHORT, Color.GREEN);
                break;
            case 1:
                mainActivity.toastShow(mainActivity.getString(R.string.pedido_se_ha_cerrado), Toast.LENGTH_SHORT, Color.RED);
                if (ordenAux != null) {
                    ordenAux.setEnviado(true);
                    DatabaseHelper.updateEnviadoOrdenAux(ordenAux.getIdorden(),1);
                }
                break;
            default:
                mainActivity.toastShow(mainActivity.getString(R.string.pedido_no_se_encuentra), Toast.LENGTH_SHORT, Color.RED);
        }
        protocoloRecibeMensajeRespuesta(codigoOperacion);
    }

    /**
     * Field 2 is the order id. If it is known, the order is closed locally; otherwise the server's
     * answer is shown as a freed table.
     */
    private void recibeRespuestaCierrePedido(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = null;
        if(Integer.parseInt(lista.get(2))>0)
            ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(lista.get(2)));

        if (ordenAux != null) {
            manejo_cierre_pedido(ordenAux, mainActivity.getString(R.string.pedido_cuenta_enviado), Color.GREEN);
        } else {
            mainActivity.toastShow(mainActivity.getString(R.string.mesa_liberada), Toast.LENGTH_SHORT, Color.GREEN);
        }
        protocoloRecibeMensajeRespuesta(codigoOperacion);
    }

    /**
     * Field 2 is the order id and field 3 a text from the server, shown only when the order is not
     * known locally.
     */
    private void recibeRespuestaInicioCobroMulticaja(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = null;
        int idOrden = Integer.parseInt(lista.get(2));
        String toast = lista.get(3);

        if(idOrden>0)
            ordenAux = Tablas.busca_ordenaux_por_idOrdenAux(idOrden);

        if (ordenAux != null) {
            mainActivity.toastShow("Enviando pedido a Multicaja...", Toast.LENGTH_SHORT, Color.GREEN);
        } else {
            mainActivity.toastShow(toast, Toast.LENGTH_SHORT, Color.GREEN);
        }
        protocoloRecibeMensajeRespuesta(codigoOperacion);
    }

    /**
     * The answer is acknowledged first, then the two header fields are removed, leaving only
     * occupancy data for Tablas.ocupaMesas. Used for servers below
     * VERSION_API_NUEVO_MESAS_OCUPADAS.
     */
    private void recibeRespuestaMesasOcupadas(ArrayList<String> mesasOcupadas, int codigoOperacion) {
        protocoloRecibeMensajeRespuesta(codigoOperacion);
        mesasOcupadas.remove(0);
        mesasOcupadas.remove(0);
        Tablas.ocupaMesas(mesasOcupadas);
        // If the table the user picked has become occupied, the pick is cleared so no new order is
        // started on it.
        if(mainActivity.getFragmentPedido().getMesaAsignada()>0){
            Mesa m = Tablas.busca_mesa_por_numero(DialogGridMesas.getMesas(),mainActivity.getFragmentPedido().getMesaAsignada());
            if(m!= null){
                if(m.isOcupada()){
                    mainActivity.getFragmentPedido().setMesaAsignada(0);
                    mainActivity.actualizaMesa();
                }
            }
        }
        if(DialogGridMesas.getMesasAdapter() != null)
            mainActivity.actualiza_adapters_mesas();
    }

    /**
     * The failed order is found by the table number in field 2, deleted everywhere, and its items
     * are listed in the notification body.
     */
    private void recibeRespuestaFalloPedido(ArrayList<String> lista, int codigoOperacion) {
        OrdenAux ordenAux = Tablas.busca_orden_fallo_por_mesa(Integer.parseInt(lista.get(2)));
        String detalle = mainActivity.getString(R.string.pedido) + ": ";

        if (ordenAux != null) {
            DatabaseHelper.deleteOrdenAux(ordenAux);
            Tablas.elimina_orden_por_idOrdenAux(ordenAux.getIdorden());
            mainActivity.actualiza_total_mesas_atendidas();
            mainActivity.actualiza_adapters_mesas();
            if(mainActivity.getOrdenAux().getMesa() == ordenAux.getMesa())
                mainActivity.falloPedido();

            // detalle starts with the "Pedido: " label, so each item is added on a new line; two
            // items give "Pedido: \n- 2 X\n- 1 Y".
            for (int i = 0; i < ordenAux.getPedido().size(); i++) {
                OrdenItemAux item = ordenAux.getItem(i);
                Fraccion f = item.getFraccion();
                if (!detalle.equals(""))
                    detalle = detalle + "\n";

                detalle = detalle + "- " + item.getCantidad() + " " + f.getNombreComidaComp();
            }
            mainActivity.toastShow(mainActivity.getString(R.string.fallo_envio), Toast.LENGTH_SHORT, Color.RED);
        }
        protocoloRecibeMensajeRespuesta(codigoOperacion);

        ClassFabric.registraEventoConexion("Viejos Reg Conexión F","Fallo pedido por mesa ocupada","Fallo pedido por mesa ocupada");
        ClassFabric.registraEventoConexion("Viejos Reg Conexión F"+nomRed(),"Fallo pedido por mesa ocupada",mainActivity.idTablet());

        mainActivity.notificar(R.drawable.notif_fallo_envio, mainActivity.getString(R.string.fallo_envio) + ", " + mainActivity.getString(R.string.mesa) + " " + lista.get(2) + " " + mainActivity.getString(R.string.ocupada), detalle, 0);
    }

    /**
     * The delivery counterpart of recibeRespuestaFalloPedido, keyed by the client id in field 2.
     * The notification uses the client's name, or "Id Cliente = " plus the id when the client is
     * unknown.
     */
    private void recibeRespuestaFalloPedidoDelivery(ArrayList<String> lista, int codigoOperacion) {
        int posicion = Tablas.busca_orden_por_idCliente(Integer.parseInt(lista.get(2)));
        String detalle = mainActivity.getString(R.string.pedido) + ": ";

        if (posicion != -1) {
            OrdenAux ordenAux = Tablas.getOrdenesAux().get(posicion);
            if (ordenAux != null) {
                DatabaseHelper.deleteOrdenAux(ordenAux);
                Tablas.getOrdenesAux().remove(posicion);
                mainActivity.actualiza_total_mesas_atendidas();
                mainActivity.actualiza_adapters_mesas();
                if( mainActivity.getOrdenAux().getCliente() != null && ordenAux.getCliente() != null && mainActivity.getOrdenAux().getCliente().getIdCliente() == ordenAux.getCliente().getIdCliente() )
                    mainActivity.falloPedido();
                for (int i = 0; i < ordenAux.getPedido().size(); i++) {
                    OrdenItemAux item = ordenAux.getItem(i);
                    Fraccion f = item.getFraccion();
                    if (!detalle.equals(""))
                        detalle = detalle + "\n";

                    detalle = detalle + "- " + item.getCantidad() + " " + f.getNombreComidaComp();
                }
                mainActivity.toastShow(mainActivity.getString(R.string.fallo_envio), Toast.LENGTH_SHORT, Color.RED);
            }
        }
        protocoloRecibeMensajeRespuesta(codigoOperacion);

        ClassFabric.registraEventoConexion("Viejos Reg Conexión F","Fallo pedido por mesa ocupada","Fallo pedido por mesa ocupada" + "DELIVERY");
        ClassFabric.registraEventoConexion("Viejos Reg Conexión F"+nomRed(),"Fallo pedido por mesa ocupada" + "DELIVERY",mainActivity.idTablet());
        Cliente cliente = Tablas.buscaClientePorId(Integer.parseInt(lista.get(2)));
        String nombreCliente = (cliente != null ? cliente.getNombre() : "Id Cliente = " + lista.get(2));
        mainActivity.notificar(R.drawable.notif_fallo_envio, mainActivity.getString(R.string.fallo_envio) + ", " + nombreCliente + " " + lista.get(2) + " ", detalle, 0);
    }

    /**
     * After the two header fields are removed, field 0 is the client name and field 1 the address.
     * The client is matched by name, deleted locally, and detached from the open order if attached
     * to it.
     */
    private void recibeRespuestaFalloNuevoCliente(ArrayList<String> lista, int codigoOperacion) {
        lista.remove(0);
        lista.remove(0);

        String nombre = lista.get(0);
        String domicilio = lista.get(1);

        Cliente c = Tablas.buscaClientePorNombre(nombre);
        if (c != null) {
            DatabaseHelper.deleteCliente(c);
            Tablas.getClientes().remove(c);
            mainActivity.revisaYActualizaDialogCliente();
            if(mainActivity.getOrdenAux().getCliente() != null && mainActivity.getOrdenAux().getCliente().equals(c)) {
                mainActivity.getOrdenAux().setCliente(null);
                mainActivity.actualiza_total_mesa_boton();
            }
            mainActivity.toastShow("Fallo envío nuevo cliente", Toast.LENGTH_SHORT, Color.RED);
        }
        protocoloRecibeMensajeRespuesta(codigoOperacion);

        ClassFabric.registraEventoConexion("Viejos Reg Conexión F","Fallo pedido por mesa ocupada" + " NUEVO CLIENTE","Fallo pedido por mesa ocupada" + " NUEVO CLIENTE");
        ClassFabric.registraEventoConexion("Viejos Reg Conexión F"+nomRed(),"Fallo pedido por mesa ocupada" + " NUEVO CLIENTE",mainActivity.idTablet());

        mainActivity.notificar(R.drawable.notif_fallo_envio, "Fallo envío nuevo cliente, " + "\"" + nombre + "\"", domicilio, 0);
    }

    private void recibeRespuestaReinicioConexion(int codigoOperacion) {
        mainActivity.toastShow(mainActivity.getString(R.string.conexion_reiniciada), Toast.LENGTH_LONG, 0);
        protocoloRecibeMensajeRespuesta(codigoOperacion);
    }

    /**
     * Frames are pipe-delimited and begin with the function code. Example: tablet 5, order 120,
     * table 7 gives "|22|5|120|7|".
     */
    public String mensajeSolicitudPedirCuenta(OrdenAux ordenAux) {
        return "|22|" + Tablas.getTablet().getIdtablet() + "|" + ordenAux.getIdorden() + "|" + ordenAux.getMesa() + "|";
    }

    public String mensajeSolicitudConbrarMulticaja(OrdenAux ordenAux) {
        return "|27|" + Tablas.getTablet().getIdtablet() + "|" + ordenAux.getIdorden() + "|" + ordenAux.getMesa() + "|";
    }

    /**
     * Name, address and phone are inserted as they are, so a "|" inside any of them would shift
     * the fields the server reads.
     */
    public String mensajeSolicitudClienteNuevo(Cliente cliente) {
        return "|26|" + Tablas.getTablet().getIdtablet() + "|" + cliente.getNombre() + "|" + cliente.getDomicilio()+ "|" + cliente.getTelefono() + "|" ;
    }

    /**
     * Sends only the items from cantidad_items_enviados onward. Each item is
     * "iditem|idfraccion|cantidad|" plus "/e/" when it is an entrada, then the observation and
     * "|". Example: 3 items sent of 5 appends items 3 and 4.
     */
    public String mensajeSolicitudAgregaAlPedido(OrdenAux ordenAux, ArrayList<OrdenItemAux> bandejaitems, int cantidad_items_enviados) {
        String pedido = "|21|" + Tablas.getTablet().getIdtablet() + "|" + ordenAux.getIdorden() + "|" + ordenAux.getMesa() + "|"+ ordenAux.getMozo().getDnimozo() + "|" ;
        for(int i = cantidad_items_enviados; i < bandejaitems.size(); i++){
            pedido += bandejaitems.get(i).getIditem() + "|" + bandejaitems.get(i).getFraccion().getIdfraccion() + "|" + bandejaitems.get(i).getCantidad() + "|" ;
            if (bandejaitems.get(i).isEntrada()) pedido += "/e/";
            pedido += bandejaitems.get(i).getObservacion() + "|" ;
        }
        return pedido;
    }

    /**
     * Header is table, dnimozo and order id. The order observation is added only for servers at
     * VERSION_DELIVERY_Y_OBSERVACION_APP or newer, matching how recibeSolicitudNuevoPedido reads
     * frames.
     */
    public String mensajeSolicitudNuevoPedido(OrdenAux ordenAux) {
        String pedido = "|20|" + Tablas.getTablet().getIdtablet() + "|" + ordenAux.getMesa() + "|"+ ordenAux.getMozo().getDnimozo() + "|" + ordenAux.getIdorden() + "|" ;
        if (getVersionApiServidor() >= Constants.VERSION_DELIVERY_Y_OBSERVACION_APP) pedido += ordenAux.getObservacionParaMsj() + "|";
        for (int i = 0; i < ordenAux.getPedido().size(); i++) {
            pedido += ordenAux.getItem(i).getIditem() + "|" + ordenAux.getItem(i).getFraccion().getIdfraccion() + "|" + ordenAux.getItem(i).getCantidad() + "|";
            if (ordenAux.getItem(i).isEntrada()) pedido += "/e/";
            pedido += ordenAux.getItem(i).getObservacion() + "|";
        }
        return pedido;
    }

    /**
     * Servers below VERSION_PEDIDO_EXPRESS_DESDE_MOZO get no mode field. Newer ones get "1" for
     * delivery or "2" for pickup, followed by datosDelivery. Both forms then carry the observation
     * and the item blocks.
     */
    public String mensajeSolicitudNuevoPedidoDelivery(OrdenAux ordenAux, boolean retiro, String datosDelivery) {
        String pedido;
        if (getVersionApiServidor() < Constants.VERSION_PEDIDO_EXPRESS_DESDE_MOZO) {
            pedido = "|25|" + Tablas.getTablet().getIdtablet() + "|" + ordenAux.getCliente().getIdCliente() + "|" + ordenAux.getMozo().getDnimozo() + "|" + ordenAux.getIdorden() + "|";
        } else {
            String stringRetiro = "1|";
            if (retiro) stringRetiro = "2|";
            pedido = "|25|" + Tablas.getTablet().getIdtablet() + "|" + ordenAux.getCliente().getIdCliente() + "|" + ordenAux.getMozo().getDnimozo() + "|" + ordenAux.getIdorden() + "|" + stringRetiro + datosDelivery + "|";
        }
        pedido += ordenAux.getObservacionParaMsj() + "|";
        for (int i = 0; i < ordenAux.getPedido().size(); i++) {
            pedido += ordenAux.getItem(i).getIditem() + "|" + ordenAux.getItem(i).getFraccion().getIdfraccion() + "|" + ordenAux.getItem(i).getCantidad() + "|";
            if (ordenAux.getItem(i).isEntrada()) pedido += "/e/";
            pedido += ordenAux.getItem(i).getObservacion() + "|";
        }
        return pedido;
    }

    public String mensajeSolicitudLiberarMesa(OrdenAux ordenAux) {
        return "|24|" + Tablas.getTablet().getIdtablet() + "|" + ordenAux.getIdorden() + "|" + ordenAux.getMesa() + "|";
    }

    /**
     * The send counter is reset to 0 before login; recibeRespuestaInicioSesionNuevo later stores
     * the server's codigoOperacion as the new value.
     */
    public void envioSolicitudInicioSesion() {
        Tablas.getTablet().setCont_envio(0);
        protocoloEnvioSolicitudSync("|10|" + Tablas.getTablet().getIdtablet() + "|" + Tablas.getTablet().getIptablet() + "|" + Tablas.getMozoActual().getDnimozo() + "|21|16|1.6.9|" + getDirMacServidor() + "|" + obtenerIdAndroidMC() + "|");
    }

    /**
     * All tables are first marked free locally and the grid is redrawn. The server's answer then
     * marks the occupied ones. The request code is 30 for newer servers and 23 otherwise.
     */
    public void envioSolicitudMesasDisponibles() {
        Tablas.desocupaTodasLasMesas();
        if(DialogGridMesas.getMesasAdapter() != null) DialogGridMesas.getMesasAdapter().notifyDataSetChanged();
        String mensaje = "|";
        if (getVersionApiServidor() >= Constants.VERSION_API_NUEVO_MESAS_OCUPADAS)
            mensaje += "30";
        else
            mensaje += "23";
        protocoloEnvioSolicitudSync(mensaje + "|" + Tablas.getTablet().getIdtablet() + "|");
    }

    /**
     * The flag is set before sending so other code can tell a disconnect is under way. Locking the
     * orientation keeps a rotation from recreating the activity before the answer arrives.
     */
    public void envioSolicitudDesconectarse() {
        enProcesoDeDesconexion = true;
        protocoloEnvioSolicitudSync("|11|" + Tablas.getTablet().getIdtablet() + "|");
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Function 12 with flag 1 asks the server for the price database; flag 0 (below) confirms it
     * was loaded.
     */
    private void envioSolicitudPedidoDePrecios() {
        protocoloEnvioSolicitudSync("|12|" + Tablas.getTablet().getIdtablet() + "|1|");
    }

    private void envioSolicitudConfirmaPreciosRecibidos() {
        protocoloEnvioSolicitudSync("|12|" + Tablas.getTablet().getIdtablet() + "|0|");
    }

    /**
     * Every reply starts with the request's codigoOperacion, then the reply code and this tablet's
     * id, so the server can match it to its request.
     */
    private void envioRespuestaCambioEstado(int codigoOperacion) {
        String mensaje = codigoOperacion + "|65|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    /**
     * Echoes fields 3 (waiter) and 6 (message type) of the MC frame, so callers must call it
     * before removing header fields.
     */
    private void envioRespuestaPedidoCompletoMC(int codigoOperacion, ArrayList<String> lista) {
        String mensaje = codigoOperacion + "|71|" + Tablas.getTablet().getIdtablet() + "|" + lista.get(3) + "|" + Tablas.getMozoActual().getDnimozo() + "|" + lista.get(6) + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaPedidoNuevo(int codigoOperacion, String idOrden) {
        String mensaje = codigoOperacion + "|60|" + Tablas.getTablet().getIdtablet() + "|" + idOrden + "|" + Tablas.getMozoActual().getDnimozo() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaPedidoNuevoPorCambioMozo(int codigoOperacion, String idOrden) {
        String mensaje = codigoOperacion + "|";
        mensaje += "68|";
        mensaje += Tablas.getTablet().getIdtablet() + "|" + idOrden + "|" + Tablas.getMozoActual().getDnimozo() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    /**
     * Appends each list entry as its own field; recibe_modificacion_pedido passes the whole
     * incoming frame, and an unknown order passes "-1".
     */
    private void envioRespuestaModificarPedido(int codigoOperacion, ArrayList<String> listaEnviar) {
        String mensaje = codigoOperacion + "|61|" + Tablas.getTablet().getIdtablet() + "|";
        for (int i = 0; i < listaEnviar.size(); i++) {
            mensaje += listaEnviar.get(i) + "|";
        }
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaCerrarPedido(int codigoOperacion) {
        String mensaje = codigoOperacion + "|62|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaCobrarPedido(int codigoOperacion) {
        String mensaje = codigoOperacion + "|63|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaEliminarPedido(int codigoOperacion) {
        String mensaje = codigoOperacion + "|64|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaMensajeServidor(int codigoOperacion) {
        String mensaje = codigoOperacion + "|66|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaHeartBeatServidor(int codigoOperacion) {
        String mensaje = codigoOperacion + "|7|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaCambioNumMesa(int codigoOperacion) {
        String mensaje = codigoOperacion + "|67|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaCambioObservacion(int codigoOperacion) {
        String mensaje = codigoOperacion + "|70|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaActualizarImportes(int codigoOperacion) {
        String mensaje = codigoOperacion + "|72|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    private void envioRespuestaMulticajaCobrar(int codigoOperacion) {
        String mensaje = codigoOperacion + "|73|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    /**
     * Closes an order locally: closed state on the order and all items, marked as sent, items
     * grouped, then written to the database.
     */
    private void manejo_cierre_pedido(OrdenAux ordenAux, String detalle, int color) {
        mainActivity.toastShow(detalle, Toast.LENGTH_SHORT, color);
        ordenAux.setEstado(Constants.Estado.Cerrado);
        ordenAux.actualizaEstadoItems(Constants.Estado.Cerrado, false);
        ordenAux.setEnviado(true);
        Tablas.agrupa_items(ordenAux.getPedido());
        DatabaseHelper.updateOrdenAux(ordenAux);

        mainActivity.actualiza_adapters_mesas();
        // For the open order, the sent-item count becomes the full list, so nothing is treated as
        // still pending.
        if (mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden()) {
            mainActivity.getFragmentPedido().setCantidad_items_enviados(ordenAux.getPedido().size());
            mainActivity.actualizaLista();
        }
    }

    /**
     * Clears the updated flag in memory and in the database before asking for prices again, so an
     * interrupted download restarts the file server at the next inicioApp.
     */
    private void actualizarPrecios(boolean descargaArchivo){

        Tablas.getTablet().setActualizada(false);
        DatabaseHelper.updateTabletActualizada(false);
        if(descargaArchivo) altaServidorArchivos(false);
        if(ingreso!=null) ingreso.muestraProgressActualizando();
        envioSolicitudPedidoDePrecios();
    }

    /**
     * Called by the base class when a database file download ends. A retransmit request, an
     * incomplete file or any exception while loading the tables triggers a new price request
     * without restarting the file server. Success confirms receipt, stops the file server and
     * either finishes login or, without a waiter, forces a restart.
     */
    @Override
    public void recibeArchivoBD(boolean hayQueReenviarArchivo) {
        if(hayQueReenviarArchivo){
            if(ingreso!=null) ingreso.toastShow(mainActivity.getString(R.string.retransmitiendo_por_demora), Toast.LENGTH_SHORT, Color.RED);
            actualizarPrecios(false);
        }else {
            DatabaseHelper mDbHelper = mainActivity.getMyDbHelper();
            // Read before the tables are reloaded; a dnimozo of 999 counts as no waiter assigned.
            boolean mozoAsignado = Tablas.getMozoActual().getDnimozo() != 999;
            String mensaje = "";
            boolean error = false;
            try {
                boolean llego = mDbHelper.actualizaBDDesdeArchivo(mainActivity);
                // An incomplete file is turned into an exception, so it goes through the same
                // retry path as any load error.
                if (!llego) throw new Exception("No llego a fin");

                Tablas.setRubros(mDbHelper.getRubrosList());
                Tablas.carga_rubro_en_lista_rubropadre();
                Tablas.setComidas(mDbHelper.getComidasList());
                Tablas.setFracciones(mDbHelper.getFraccionesList());
                Tablas.setSectores(mDbHelper.getSectoresList());
                Tablas.setMesas(mDbHelper.getMesasList());
                Tablas.carga_lista_mesas();
                Tablas.setMozos(mDbHelper.getMozosList());
                Tablas.setClientes(mDbHelper.getClientesList());
                Collections.sort(Tablas.getFracciones());
            } catch (Exception e) {
                Log.i("GAMRERROR", e.getMessage());
                error = true;
                mensaje = e.getMessage();
            }
            if (error) {
                if(ingreso!=null) ingreso.toastShow(mainActivity.getString(R.string.retransmitiendo) + " " + mensaje, Toast.LENGTH_SHORT, Color.RED);
                actualizarPrecios(false);
            } else {
                // The updated flag is set in memory and in the database before the confirmation
                // with flag 0 is sent and the file server is stopped.
                Tablas.getTablet().setActualizada(true);
                DatabaseHelper.updateTabletActualizada(true);
                envioSolicitudConfirmaPreciosRecibidos();
                bajaServidorArchivos();

                if (mozoAsignado) {
                    // escribeSharedBool returns whether the write succeeded; a failed write is
                    // only logged, and login goes on.
                    if (!SharedPrefGAMR.escribeSharedBool("conectandose", false, mainActivity))
                        ClassFabric.registraEventoConexion("ERROR SHAREDPREFS", "NO SE ESCRIBIO", "linea 898 Constants.EN_PROCESO_DE_CONEXION,false");
                    ingreso.cierraProgress();
                    Tablas.actualiza_comidas_favoritas_por_ventas(mainActivity);
                    Collections.sort(Tablas.getComidas());
                    mainActivity.rubros_a_dibujar();
                    setMensajeHeartbeatEnviado(true);

                    ingreso.toastShow(mainActivity.getString(R.string.actualizado), Toast.LENGTH_SHORT, Color.GREEN);
                    ingreso.finish();
                } else {
                    // With no waiter assigned, rejection code 4 is set and a disconnect is
                    // requested; recibeRespuestaDesconectarse then handles that code through its
                    // switch.
                    MainActivity.setRechazoInicio(4);
                    ingreso.muestraProgressReiniciando();
                    envioSolicitudDesconectarse();
                }
            }
        }
    }

    /**
     * The full-order reply is sent before the seven MC header fields are removed, because it
     * echoes fields 3 and 6. The title depends on the state before the update: an order that was
     * Cerrado is reported as a cancelled bill.
     */
    private void recibe_modificacion_pedidoMC(ArrayList<String> bandejaitems, int codigoOperacion, OrdenAux ordenAux) {
        envioRespuestaPedidoCompletoMC(codigoOperacion,bandejaitems);
        String titulo = ordenAux.getEstado().equals(Constants.Estado.Cerrado) ? mainActivity.getString(R.string.pedido_cuenta_cancelado) + " " : mainActivity.getString(R.string.modificacion_pedido_mesa) + " ";
        bandejaitems.remove(0);
        bandejaitems.remove(0);
        bandejaitems.remove(0);
        bandejaitems.remove(0);
        bandejaitems.remove(0);
        bandejaitems.remove(0);
        bandejaitems.remove(0);
        ordenAux.setPedido(arma_pedido_desde_listaMC(bandejaitems, ordenAux.getIdorden()));
        ordenAux.actualizaEstado();
        if (!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR) Collections.sort(ordenAux.getPedido());
        if (mainActivity.getOrdenAux() != null && mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden())
            mainActivity.modificacionPedido(ordenAux);
        DatabaseHelper.updateOrdenAux(ordenAux);

        mainActivity.actualiza_adapters_mesas();
        mainActivity.notificar(R.drawable.notif_modificado, titulo + ordenAux.getMesa(), "", ordenAux.getIdorden());
    }

    /**
     * The whole incoming list is echoed in the reply before the order id at index 0 is removed.
     * The rest is parsed as five-field item blocks.
     */
    private void recibe_modificacion_pedido(ArrayList<String> bandejaitems, int codigoOperacion, OrdenAux ordenAux) {
        envioRespuestaModificarPedido(codigoOperacion, bandejaitems);
        String titulo = ordenAux.getEstado().equals(Constants.Estado.Cerrado) ? mainActivity.getString(R.string.pedido_cuenta_cancelado) + " " : mainActivity.getString(R.string.modificacion_pedido_mesa) + " ";
        bandejaitems.remove(0);
        ordenAux.setPedido(arma_pedido_desde_lista(bandejaitems, ordenAux.getIdorden()));

        ordenAux.actualizaEstado();
        if (!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR) Collections.sort(ordenAux.getPedido());
        if (mainActivity.getOrdenAux() != null && mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden())
            mainActivity.modificacionPedido(ordenAux);
        DatabaseHelper.updateOrdenAux(ordenAux);

        mainActivity.actualiza_adapters_mesas();
        mainActivity.notificar(R.drawable.notif_modificado, titulo + ordenAux.getMesa(), "", ordenAux.getIdorden());
    }

    /**
     * Applies a new state to the items named in lista. Only when at least one item changed are the
     * detail lines built, Listo items grouped, the order state recomputed and stored, and a
     * notification sent.
     */
    private void cambioEstadoPedido(OrdenAux ordenAux, ArrayList<String> lista, Constants.Estado estado) {
        ArrayList<OrdenItemAux> itemsCambiados = Tablas.actualizaEstadoPedidoPorIditem(ordenAux.getPedido(), lista, estado);
        mainActivity.actualiza_adapters_mesas();
        if (itemsCambiados != null && itemsCambiados.size() > 0) {
            if(mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden() && mainActivity.getOrdenAux().getPedido().size() > mainActivity.getFragmentPedido().getCantidad_items_enviados())
                mainActivity.getFragmentPedido().verifica_modificacion_pedido();

            String detalle = "";
            for (int i = 0; i < itemsCambiados.size(); i++) {
                OrdenItemAux item = itemsCambiados.get(i);
                Fraccion f = item.getFraccion();

                if (!detalle.equals("")) detalle += "\n";
                detalle += "* " + item.getCantidad() + " " + f.getNombreComidaComp();
            }

            // Items are grouped only on Listo.
            if (estado.equals(Constants.Estado.Listo)) Tablas.agrupa_items(ordenAux.getPedido());

            if(mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden())
                mainActivity.cambioEstado(ordenAux);
            ordenAux.actualizaEstado();
            DatabaseHelper.updateEstadoOrdenAux(ordenAux.getIdorden(),ordenAux.getEstado().ordinal());
            String titulo = estado.name() + " " + mainActivity.getString(R.string.mesa) + " " + ordenAux.getMesa();
            // PorPreparar gets the red circle, Preparando the yellow one, and any other state the
            // green one.
            int icono = estado.equals(Constants.Estado.PorPreparar) ? R.drawable.circulo_rojo : estado.equals(Constants.Estado.Preparando) ? R.drawable.circulo_amarillo : R.drawable.circulo_verde;
            mainActivity.notificar(icono, titulo, detalle, ordenAux.getIdorden());
        }
    }

    /**
     * Maps an ordinal string to the Estado enum. With three states, "2" gives the third and "3" or
     * "-1" gives null; non-numeric text throws NumberFormatException.
     */
    private Constants.Estado estadoDesdeCampo(String campo) {
        int indice = Integer.parseInt(campo);
        Constants.Estado[] estados = Constants.Estado.values();
        return indice >= 0 && indice < estados.length ? estados[indice] : null;
    }

    // Cada item ocupa 5 campos: iditem, idfraccion, cantidad, observacion, estado
    private ArrayList<OrdenItemAux> arma_pedido_desde_lista(ArrayList<String> bandejaitems, int idorden) {
        ArrayList<OrdenItemAux> ordenitems = new ArrayList<>();
        // The loop steps five fields per item (i += 4 plus i++). With 10 fields it reads blocks at
        // 0 and 5. With 12, i reaches 10 and 14 < 12 fails, so the 2 extra fields are ignored.
        // Items with an unknown fraccion or state are skipped but still use their five fields.
        for (int i = 0; i + 4 < bandejaitems.size(); i++) {
            int idItemServidor = Integer.parseInt(bandejaitems.get(i));
            Constants.Estado estado = estadoDesdeCampo(bandejaitems.get(i + 4));
            Fraccion fraccion = Tablas.busca_fraccion_por_idfraccion(Integer.parseInt(bandejaitems.get(i + 1)));
            if (fraccion != null && estado != null)
                ordenitems.add(new OrdenItemAux(Tablas.getUltimoIdItem(), idItemServidor, fraccion, Integer.parseInt(bandejaitems.get(i + 2)), estado, idorden, bandejaitems.get(i + 3), fraccion.getPrecio()));
            i += 4;
        }
        return ordenitems;
    }

    // Cada item ocupa 6 campos: iditem, idfraccion, cantidad, observacion, estado, precio en centavos
    private ArrayList<OrdenItemAux> arma_pedido_desde_listaMC(ArrayList<String> bandejaitems, int idorden) {
        ArrayList<OrdenItemAux> ordenitems = new ArrayList<>();
        // Same walk in six-field steps. The price comes from field i + 5 in cents, for example
        // 1250 becomes 12.5, instead of from the fraccion's current price.
        for (int i = 0; i + 5 < bandejaitems.size(); i++) {
            int idItemServidor = Integer.parseInt(bandejaitems.get(i));
            Constants.Estado estado = estadoDesdeCampo(bandejaitems.get(i + 4));
            float precio = Integer.parseInt(bandejaitems.get(i + 5)) / 100f;
            Fraccion fraccion = Tablas.busca_fraccion_por_idfraccion(Integer.parseInt(bandejaitems.get(i + 1)));
            if (fraccion != null && estado != null)
                ordenitems.add(new OrdenItemAux(Tablas.getUltimoIdItem(), idItemServidor, fraccion, Integer.parseInt(bandejaitems.get(i + 2)), estado, idorden, bandejaitems.get(i + 3), precio));
            i += 5;
        }
        return ordenitems;
    }

    /**
     * Reopens a closed order: the order and its items go back to Listo. For the open order the
     * sent-item count is reset to the full list and the pedido screen is redrawn.
     */
    private void reabrirMesa(OrdenAux ordenAux) {
        ordenAux.actualizaEstadoItems(Constants.Estado.Listo, true);
        ordenAux.setEstado(Constants.Estado.Listo);
        DatabaseHelper.updateEstadoOrdenAux(ordenAux.getIdorden(),ordenAux.getEstado().ordinal());
        mainActivity.actualiza_adapters_mesas();

        if (mainActivity.getOrdenAux().getIdorden() == ordenAux.getIdorden()) {
            mainActivity.getFragmentPedido().setCantidad_items_enviados(mainActivity.getOrdenAux().getPedido().size());
            mainActivity.getFragmentPedido().getPedidoAdapter().notifyDataSetChanged();
            mainActivity.actualizaDatosPedido(ordenAux);
        }

        mainActivity.notificar(R.drawable.notif_modificado, mainActivity.getString(R.string.pedido_cuenta_cancelado) + " " + ordenAux.getMesa(), "", ordenAux.getIdorden());
    }

    /**
     * Routes answers to this tablet's own requests by function code. Unknown codes are reported
     * twice through ClassFabric, and the exchange is not acknowledged.
     */
    @Override
    public void recibeMensajeRespuesta(ArrayList<String> lista, int codigoOperacion, int funcion) {
        switch (funcion) {
            case MSJ_REINICIO_CONEXION:
                recibeRespuestaReinicioConexion(codigoOperacion);
                break;
            case Constants.M_TABLET_DESCONECTADA:
                recibeRespuestaTabletDesconectada();
                break;
            case Constants.M_MENSAJE_DEPRECADO_TABLET:
                recibeRespuestaMensajeDeprecado(lista, codigoOperacion);
                break;
            case Constants.M_NUEVO_MESAS_OCUPADAS:
                recibeRespuestaNuevoMesasOcupadas(lista, codigoOperacion);
                break;
            case Constants.M_INICIO_SESION:
                recibeRespuestaInicioSesionNuevo(lista, codigoOperacion);
                break;
            case Constants.M_CIERRE_SESION:
                recibeRespuestaDesconectarse();
                break;
            // A price-request answer only needs acknowledging; the data arrives later as a file
            // through recibeArchivoBD.
            case Constants.M_ACTUALIZAR_PRECIOS:
                protocoloRecibeMensajeRespuesta(codigoOperacion);
                break;
            case MSJ_HEARTBEAT:
                recibeRespuestaHeartBeat(codigoOperacion);
                break;
            case Constants.M_MESAS_OCUPADAS:
                recibeRespuestaMesasOcupadas(lista, codigoOperacion);
                break;
            case Constants.M_NUEVO_PEDIDO_TABLET:
                recibeRespuestaPedidoEnviado(lista, codigoOperacion);
                break;
            case Constants.M_NUEVO_PEDIDO_TABLET_DELIVERY:
                recibeRespuestaPedidoDeliveryNuevo(lista, codigoOperacion);
                break;
            case Constants.M_CERRAR_PEDIDO_TABLET:
                recibeRespuestaCierrePedido(lista, codigoOperacion);
                break;
            case Constants.M_COBRAR_PEDIDO_MULTICAJA:
                recibeRespuestaInicioCobroMulticaja(lista, codigoOperacion);
                break;
            case Constants.M_NUEVO_CLIENTE:
                recibeRespuestaNuevoCliente(lista, codigoOperacion);
                break;
            case Constants.M_MODIFICAR_PEDIDO_TABLET:
                recibeRespuestaPedidoModificado(lista, codigoOperacion);
                break;
            case Constants.M_FALLO_NUEVO_PEDIDO_TABLET:
                recibeRespuestaFalloPedido(lista, codigoOperacion);
                break;
            case Constants.M_FALLO_NUEVO_CLIENTE:
                recibeRespuestaFalloNuevoCliente(lista, codigoOperacion);
                break;
            case Constants.M_FALLO_NUEVO_PEDIDO_DELIVERY:
                recibeRespuestaFalloPedidoDelivery(lista, codigoOperacion);
                break;
            default:
                ClassFabric.crashlyticsERROR(2, "Operacion a Ejecutar Invalida", String.valueOf(funcion));
                ClassFabric.registraEventoConexion("Error", "Operacion a Ejecutar Invalida", String.valueOf(funcion));
        }
    }

    /**
     * Routes requests the server starts. Each handler sends its reply with the same
     * codigoOperacion; unknown codes are only reported through ClassFabric.
     */
    @Override
    public void recibeMensajeSolicitud(ArrayList<String> lista, int codigoOperacion, int funcion) {
        switch (funcion) {
            // A server heartbeat needs only the code 7 reply.
            case MSJ_HEARTBEAT_SERVIDOR:
                envioRespuestaHeartBeatServidor(codigoOperacion);
                break;

            case Constants.M_NUEVO_PEDIDO_SERVIDOR:
                recibeSolicitudNuevoPedido(lista, codigoOperacion);
                break;
            case Constants.M_MODIFICAR_PEDIDO_SERVIDOR:
                recibeSolicitudModificacionPedido(lista, codigoOperacion);
                break;
            case Constants.M_CERRAR_PEDIDO_SERVIDOR:
                recibeSolicitudCierraPedido(lista, codigoOperacion);
                break;
            case Constants.M_COBRAR_PEDIDO_SERVIDOR:
                recibeSolicitudPedidoCobrado(lista, codigoOperacion);
                break;
            case Constants.M_ELIMINAR_PEDIDO_SERVIDOR:
                recibeSolicitudEliminaPedido(lista, codigoOperacion);
                break;
            case Constants.M_CAMBIAR_ESTADO:
                recibeSolicitudCambioDeEstado(lista, codigoOperacion);
                break;
            case Constants.M_NUEVO_PEDIDO_POR_CAMBIO_MOZO:
                recibeSolicitudNuevoPedidoPorCambioMozo(lista, codigoOperacion);
                break;
            case Constants.M_ELIMINAR_PEDIDO_POR_CAMBIO_MOZO:
                recibeSolicitudEliminaPedidoPorCambioMozo(lista, codigoOperacion);
                break;
            case Constants.M_MENSAJE_SERVIDOR:
                recibeSolicitudMensajeDesdeServidor(lista, codigoOperacion);
                break;
            case Constants.M_CAMBIAR_NUM_MESA:
                recibeSolicitudCambioNumMesa(lista, codigoOperacion);
                break;
            case Constants.M_CAMBIAR_OBSERVACION:
                recibeSolicitudCambioObservacion(lista, codigoOperacion);
                break;
            case Constants.M_NUEVO_PEDIDO_COMPLETO:
                recibeSolicitudNuevoPedidoMC(lista, codigoOperacion);
                break;
            case Constants.M_ACTUALIZAR_IMPORTES_PËDIDO:
                recibeSolicitudActualizarImportesPedido(lista, codigoOperacion);
                break;
            case Constants.M_MULTICAJA_COBRAR:
                recibeSolicitudMulticajaCobrar(lista, codigoOperacion);
                break;
            default:
                ClassFabric.crashlyticsERROR(2, "Operacion a Ejecutar Invalida", String.valueOf(funcion));
                ClassFabric.registraEventoConexion("Error", "Operacion a Ejecutar Invalida", String.valueOf(funcion));
        }
    }

    /**
     * Handles the login answer. The layout is: 2 tablet id, 3 IP, 4 rejection code, 5 API version,
     * 6 server MAC, 7 connection mode, 8 and 9 flags, 10 rejection message. Later fields are read
     * only when the version includes them.
     */
    private void recibeRespuestaInicioSesionNuevo(ArrayList<String> lista, int codigoOperacion) {
        if(Constants.isProbandoPopappSinConexion()){
            Constants.setProbandoPopappSinConexion(false);
            DatabaseHelper.updateSinConexion(0);
            mainActivity.notificationmanager.cancel(Constants.NOTIFICACION_SIN_CONEXION);
        }
        // A tablet id of 0 means this tablet has no id yet, so it takes the one from field 2 and
        // records the offered IP.
        if (Tablas.getTablet().getIdtablet() == 0) {
            MainActivity.setIpaAsignar(lista.get(3));
            DatabaseHelper.updateIdTablet(Integer.parseInt(lista.get(2)));
            Tablas.getTablet().setIdtablet(Integer.parseInt(lista.get(2)));
        }

        if(ingreso != null) ingreso.toastShow(mainActivity.getString(R.string.conectado), Toast.LENGTH_SHORT, Color.GREEN);

        File fDir = new File(mainActivity.getExternalFilesDir(null), "enuso");
        fDir.mkdirs();
        WifiConfig.lockWifi(mainActivity);
        if (SharedPrefGAMR.leeSharedBool("MULTICASTLOCK_ACTIVADO", false, mainActivity)) {
            WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && (multicastLock == null || !multicastLock.isHeld())) {
                multicastLock = wifi.createMulticastLock("MULTICASTLOCK_ACTIVADO");
                multicastLock.acquire();
            }
        }

        // The version is stored first because each later block, and every other handler, depends
        // on getVersionApiServidor.
        setVersionApiServidor(Integer.parseInt(lista.get(5)));
        SharedPrefGAMR.escribeSharedInt("versionServidor", getVersionApiServidor(), mainActivity);
        if (getVersionApiServidor() >= 4) {
            setDirMacServidor(lista.get(6));
            SharedPrefGAMR.escribeSharedString("macServidor", getDirMacServidor(), mainActivity);
        }
        if (getVersionApiServidor() >= Constants.VERSION_CONEXION_DHCP) {
            int configConexionServidor = Integer.parseInt(lista.get(7));
            // On API levels above LOLLIPOP_MR1, mode 1 is replaced by 2.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && configConexionServidor == 1)
                configConexionServidor = 2;

            // A changed mode is saved. If no IP is pending, rejection code 8 is set along with the
            // IP (mode 1) or "DHCP", which forces the disconnect below.
            if (configConexionServidor != SharedPrefGAMR.leeSharedInt("configConexion", getValorDefectoConfigConexion(), mainActivity)) {
                SharedPrefGAMR.escribeSharedInt("configConexion", configConexionServidor, mainActivity);
                if (MainActivity.getIpaAsignar().equals("")) {
                    MainActivity.setRechazoInicio(8);
                    if (configConexionServidor == 1)
                        MainActivity.setIpaAsignar(lista.get(3));
                    else
                        MainActivity.setIpaAsignar("DHCP");
                }
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            MainActivity.setRechazoInicio(Constants.SERVIDOR_INCOMPATIBLE_MARSHMALLOW);

        // Flags arrive as 0 or 1 and are converted through Tablas.false0true1 before being stored
        // in memory and in shared preferences.
        if (getVersionApiServidor() >= Constants.VERSION_EXIGIR_COMENSALES_LIBERAR_MESAS_RECHAZO_CON_MENSAJE) {
            MainActivity.setExigirComensales(Tablas.false0true1(Integer.parseInt(lista.get(8))));
            Constants.setLiberarMesaDesdeTablet(Tablas.false0true1(Integer.parseInt(lista.get(9))));
            SharedPrefGAMR.escribeSharedBool("exigirComensales", MainActivity.isExigirComensales(), mainActivity);
            SharedPrefGAMR.escribeSharedBool("liberarMesa", Constants.isLiberarMesaDesdeTablet(), mainActivity);
        }

        // The send counter continues from the server's codigoOperacion, and the exchange is
        // acknowledged before any download or disconnect starts.
        Tablas.getTablet().setCont_envio(codigoOperacion);
        DatabaseHelper.updateContEnvio(codigoOperacion);
        protocoloRecibeMensajeRespuesta(codigoOperacion);

        // Order of checks: a version below VERSION_MINIMA_COMPATIBLE gives code 2; otherwise an
        // existing code stays. A zero in field 4 starts the price download, and any other value
        // becomes the rejection code, with field 10 as its text for RECHAZO_CON_MSJ.
        if (getVersionApiServidor() < VERSION_MINIMA_COMPATIBLE)
            MainActivity.setRechazoInicio(2);
        else if (MainActivity.getRechazoInicio() == 0) {
            if (Integer.parseInt(lista.get(4)) == 0)
                actualizarPrecios(true);
            else {
                MainActivity.setRechazoInicio(Integer.parseInt(lista.get(4)));
                if (MainActivity.getRechazoInicio() == Constants.RECHAZO_CON_MSJ)
                    MainActivity.setMensajeRechazoInicio(lista.get(10));
            }
        }

        // Any rejection ends in a disconnect, and recibeRespuestaDesconectarse shows the matching
        // message.
        if (MainActivity.getRechazoInicio() > 0) {
            if(ingreso != null) ingreso.muestraProgressReiniciandoPorRechazo();
            envioSolicitudDesconectarse();
        }
    }

    private void recibeRespuestaMensajeDeprecado(ArrayList<String> lista, int codigoOperacion) {
        protocoloRecibeMensajeRespuesta(codigoOperacion);
    }

    /**
     * The tabletDesconectada preference makes this react once: later notices are only logged until
     * something clears the flag.
     */
    private void recibeRespuestaTabletDesconectada() {
        ClassFabric.registraEventoConexion("Viejos Reg Conexión F","Disp desconectado en servidor","Disp desconectado en servidor");
        ClassFabric.registraEventoConexion("Viejos Reg Conexión F"+nomRed(),"Disp desconectado en servidor",idTablet());
        if (!SharedPrefGAMR.leeSharedBool("tabletDesconectada", false, mainActivity)) {
            if (!SharedPrefGAMR.escribeSharedBool("tabletDesconectada", true, mainActivity))
                ClassFabric.registraEventoConexion("ERROR SHAREDPREFS", "NO SE ESCRIBIO", "linea 1180 Constants.TABLET_DESCONECTADA_DESDE_SERVIDOR, true");
            mainActivity.tabletDesconectadaDesdeServidor();
        }
    }

    /**
     * The newer occupancy answer, handled like recibeRespuestaMesasOcupadas but through
     * Tablas.nuevoOcupaMesas and with null checks on the activity and the fragment.
     */
    private void recibeRespuestaNuevoMesasOcupadas(ArrayList<String> mesasOcupadas, int codigoOperacion) {
        protocoloRecibeMensajeRespuesta(codigoOperacion);
        mesasOcupadas.remove(0);
        mesasOcupadas.remove(0);
        Tablas.nuevoOcupaMesas(mesasOcupadas);
        if(mainActivity != null && mainActivity.getFragmentPedido() != null && mainActivity.getFragmentPedido().getMesaAsignada()>0){
            Mesa m = Tablas.busca_mesa_por_numero(DialogGridMesas.getMesas(),mainActivity.getFragmentPedido().getMesaAsignada());
            // A picked table marked "Actualizar Mozos" is relabelled "Sin Asignar" before its
            // occupied state is checked.
            if(m != null && m.getOcupadaPor().equals("Actualizar Mozos")) m.setOcupadaPor("Sin Asignar");

            if(m != null && m.isOcupada()){
                mainActivity.getFragmentPedido().setMesaAsignada(0);
                mainActivity.actualizaMesa();
            }
        }
        if(mainActivity != null && DialogGridMesas.getMesasAdapter() != null)
            mainActivity.actualiza_adapters_mesas();
    }

    /**
     * After the two header fields are removed, field 0 is the client name and field 1 the id the
     * server gave it. Tablas.actualizaCliente matches by name, and the database row is updated
     * with the new id.
     */
    private void recibeRespuestaNuevoCliente(ArrayList<String> lista, int codigoOperacion) {
        protocoloRecibeMensajeRespuesta(codigoOperacion);
        lista.remove(0);
        lista.remove(0);
        Cliente cliente = Tablas.actualizaCliente(lista.get(0), Integer.parseInt(lista.get(1)));
        if( cliente != null) {
            DatabaseHelper.updateIdCliente(cliente.getIdCliente(), cliente.getNombre());
            mainActivity.toastShow("Cliente creado en el servidor", Toast.LENGTH_SHORT, Color.GREEN);
            if( mainActivity.getOrdenAux().getCliente() != null && mainActivity.getOrdenAux().getCliente().equals(cliente) )
                mainActivity.actualiza_total_mesa_boton();
        }
    }

    /**
     * Builds a code 99 reply with only the operation code and tablet id.
     */
    private void envioRespuestaMensajeDeprecado(int codigoOperacion) {
        String mensaje = codigoOperacion + "|" ;
        mensaje += "99|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioRespuesta(mensaje, codigoOperacion);
    }

    /**
     * Always returns "0", which is the last field of the login frame.
     */
    private String obtenerIdAndroidMC(){
        return "0";
    }
}
