/*
 * Shows a full-screen dialog with the name, short description and priced portions of the dish
 * stored in Statics, and adds the portion the user taps to the main activity's current order.
 * onCreateView reads the hosting activity and the dish, then cargaViews decides which buttons to
 * show based on how many portions the dish has. onClick uses that same count to map the tapped
 * button back to a portion index, so the two methods must change together. With one portion only
 * button 0 is used. With two portions, buttons 2 and 1 show portions 0 and 1. Otherwise buttons 3,
 * 2 and 1 show portions 0, 1 and 2.
 */
package com.quadera.quadera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.quadera.modelo.ClassFabric;

public class DialogDescripcion extends AppCompatDialogFragment implements View.OnClickListener {
    MainActivity mainActivity;
    Comida comida;
    Button buttonFraccion0;
    Button buttonFraccion1;
    Button buttonFraccion2;
    Button buttonFraccion3;
    TextView nombreComida;
    TextView descripcionComida;
    TextView nombreFraccion1;
    TextView nombreFraccion2;
    TextView nombreFraccion3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar. Theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_descripcion, null);
        // The cast requires MainActivity as the host. Its typefaces, order and order fragment are
        // all read from this field.
        mainActivity = (MainActivity) getActivity();
        // The dish comes from a static holder, so the caller must set it before showing the
        // dialog.
        comida = Statics.getComida_descripcion();
        cargaViews(v);
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);
        return v;
    }

    /**
     * Binds the views, applies fonts, and fills the price buttons and portion names from comida.
     * Both mainActivity and comida must already be set.
     */
    private void cargaViews(View v) {
        buttonFraccion0 = (Button) v.findViewById(R.id.buttonDescripcion0);
        buttonFraccion1 = (Button) v.findViewById(R.id.buttonDescripcion1);
        buttonFraccion2 = (Button) v.findViewById(R.id.buttonDescripcion2);
        buttonFraccion3 = (Button) v.findViewById(R.id.buttonDescripcion3);

        nombreComida = (TextView) v.findViewById(R.id.textViewNombreComida);
        descripcionComida = (TextView) v.findViewById(R.id.textViewDescripcionComida);
        nombreFraccion1 = (TextView) v.findViewById(R.id.textViewFraccion1);
        nombreFraccion2 = (TextView) v.findViewById(R.id.textViewFraccion2);
        nombreFraccion3 = (TextView) v.findViewById(R.id.textViewFraccion3);
        View viewDescripcionCompleta = v.findViewById(R.id.viewDescripcion);
        // Tapping the full background area closes the dialog without adding anything.
        viewDescripcionCompleta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDescripcion.this.dismiss();
            }
        });

        buttonFraccion0.setTypeface(mainActivity.RobotoCBold);
        buttonFraccion1.setTypeface(mainActivity.RobotoCBold);
        buttonFraccion2.setTypeface(mainActivity.RobotoCBold);
        buttonFraccion3.setTypeface(mainActivity.RobotoCBold);

        nombreComida.setTypeface(mainActivity.RobotoCBold);
        descripcionComida.setTypeface(mainActivity.RobotoCLight);
        nombreFraccion1.setTypeface(mainActivity.RobotoCLight);
        nombreFraccion2.setTypeface(mainActivity.RobotoCLight);
        nombreFraccion3.setTypeface(mainActivity.RobotoCLight);

        // A single portion uses only button 0, which has no name label. The three labelled buttons
        // are hidden.
        if (comida.getFracciones().size() == 1) {
            buttonFraccion0.setOnClickListener(this);
            buttonFraccion1.setVisibility(View.GONE);
            buttonFraccion2.setVisibility(View.GONE);
            buttonFraccion3.setVisibility(View.GONE);
            nombreFraccion1.setVisibility(View.GONE);
            nombreFraccion2.setVisibility(View.GONE);
            nombreFraccion3.setVisibility(View.GONE);
            buttonFraccion0.setText(comida.getFracciones().get(0).getPrecioEntero());

        } else {
            // For two or more portions the labelled buttons fill from the bottom up: portion 0
            // goes on the highest-numbered visible button.
            buttonFraccion0.setVisibility(View.GONE);
            buttonFraccion1.setOnClickListener(this);
            buttonFraccion2.setOnClickListener(this);
            if (comida.getFracciones().size() == 2) {
                buttonFraccion3.setVisibility(View.GONE);
                nombreFraccion3.setVisibility(View.GONE);

                buttonFraccion2.setText(comida.getFracciones().get(0).getPrecioEntero());
                nombreFraccion2.setText(comida.getFracciones().get(0).getNombrefraccion());

                buttonFraccion1.setText(comida.getFracciones().get(1).getPrecioEntero());
                nombreFraccion1.setText(comida.getFracciones().get(1).getNombrefraccion());

            } else {
                buttonFraccion3.setOnClickListener(this);

                buttonFraccion3.setText(comida.getFracciones().get(0).getPrecioEntero());
                nombreFraccion3.setText(comida.getFracciones().get(0).getNombrefraccion());

                buttonFraccion2.setText(comida.getFracciones().get(1).getPrecioEntero());
                nombreFraccion2.setText(comida.getFracciones().get(1).getNombrefraccion());

                buttonFraccion1.setText(comida.getFracciones().get(2).getPrecioEntero());
                nombreFraccion1.setText(comida.getFracciones().get(2).getNombrefraccion());
            }
        }

        nombreComida.setText(comida.getNombrecomida());
        // A description of "-" means there is none, so the text view is hidden instead of showing
        // the dash.
        if (comida.getDescrip_chica().equals("-")) {
            descripcionComida.setVisibility(View.GONE);
        } else {
            descripcionComida.setText(comida.getDescrip_chica());
        }
    }

    @Override
    public void onClick(View v) {
        // Every tapped button plays the click animation before the order is touched.
        v.startAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.image_click));

        Fraccion fraccionSeleccionada;

        // Reverses the layout from cargaViews. With three portions, button 1 gives portion 2 and
        // button 2 gives portion 1. With two portions, button 1 gives portion 1 and button 2 gives
        // portion 0. The default covers buttons 0 and 3, which always show portion 0.
        switch (v.getId()) {
            case R.id.buttonDescripcion1:
                if (comida.getFracciones().size() > 2) {
                    fraccionSeleccionada = comida.getFracciones().get(2);
                } else {
                    fraccionSeleccionada = comida.getFracciones().get(1);
                }
                break;
            case R.id.buttonDescripcion2:
                if (comida.getFracciones().size() > 2) {
                    fraccionSeleccionada = comida.getFracciones().get(1);
                } else {
                    fraccionSeleccionada = comida.getFracciones().get(0);
                }
                break;
            default:
                fraccionSeleccionada = comida.getFracciones().get(0);
                break;
        }
        // The analytics event is logged on every tap, even when no table is selected or the order
        // is closed.
        ClassFabric.registraEventoAnalytics("Agrega item a pedido desde descripcion", "Agrega item a pedido desde descripcion", fraccionSeleccionada.getNombrefraccion());
        // A null order means no table is selected, so nothing is added and a red warning is shown
        // instead.
        if (mainActivity.getOrdenAux() != null) {

            if (!mainActivity.getOrdenAux().getEstado().equals(Constants.Estado.Cerrado)) {
                // The search returns the portion's quantity already in the order. A new item with
                // quantity 1 is added only when that quantity is 0. If the portion is already
                // there, nothing is added and the toast shows the existing count, for example "2 "
                // plus the dish name.
                int cantidad = mainActivity.getFragmentPedido().busca_item_en_pedido(fraccionSeleccionada.getIdfraccion());
                if (cantidad == 0) {
                    // The new item takes the id from Tablas.getUltimoIdItem(), the Atencion state,
                    // the current order id and the portion's price.
                    OrdenItemAux item = new OrdenItemAux(Tablas.getUltimoIdItem(), 0, fraccionSeleccionada, 1, Constants.Estado.Atencion,
                            mainActivity.getOrdenAux().getIdorden(), "0", fraccionSeleccionada.getPrecio());
                    mainActivity.getOrdenAux().getPedido().add(item);
                    cantidad++;
                }
                String texto = cantidad + " " + fraccionSeleccionada.getNombreComidaComp();
                SingleToast.show(mainActivity, texto, Toast.LENGTH_SHORT, R.dimen.texto_titulos_tipos, 0);
            } else {
                SingleToast.show(mainActivity, mainActivity.getString(R.string.mensaje_pedido_cerrado), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
            }
        } else {
            SingleToast.show(mainActivity, mainActivity.getString(R.string.mensaje_mesa_no_seleccionada), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
        }
        // The order list and total are refreshed after every tap, including taps that added
        // nothing.
        mainActivity.getFragmentPedido().getPedidoAdapter().notifyDataSetChanged();
        mainActivity.getFragmentPedido().actualiza_total_mesa_boton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog window exists, so that the window fills the whole
        // screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
    }

}
