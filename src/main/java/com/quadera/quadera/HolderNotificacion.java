/*
 * Holds one notification row's views; NotificacionesAdapter keeps it as the row tag for reuse.
 */
package com.quadera.quadera;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class HolderNotificacion {
    TextView titulo;
    TextView descripcion;
    TextView hora;
    ImageView icono;
    RelativeLayout relative;
}
