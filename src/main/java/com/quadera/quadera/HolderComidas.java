/*
 * Plain container for one food row's views: two labels, an image, a layout and three buttons.
 */
package com.quadera.quadera;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class HolderComidas {
    TextView comida;
    ImageView botonfavorito;
    LinearLayout linearFracciones;
    TextView nombreEnfraccion;
    Button boton1;
    Button boton2;
    Button boton3;
}
