/*
 * Declares what a connection component's host must provide: handlers for incoming response and
 * request messages, a received database file, the offline bar and log updates, toasts and a
 * Context.
 */
package com.quadera.quadera;

import android.content.Context;

import java.util.ArrayList;

public interface CallbacksDeConexion {
    void recibeMensajeRespuesta(ArrayList<String> mensajes, int codigoOperacion, int funcion);
    void recibeMensajeSolicitud(ArrayList<String> mensajes, int codigoOperacion, int funcion);
    void recibeArchivoBD(boolean hayQueReenviarArchivo);
    void actualizaSinConexionBarra(boolean estado, String mensaje);
    void actualizaLog(LogEnPantalla logEnPantalla);
    Context getContext();
    void showToast(String msg);
}
