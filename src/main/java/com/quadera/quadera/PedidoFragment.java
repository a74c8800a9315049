/*
 * Builds, edits and sends one order at a time, for a table or for a client as delivery or express,
 * and redraws the order screen after every change. The current order lives in `pedido`. The first
 * `cantidad_items_enviados` entries of its item list are items already sent, and every entry after
 * them is a pending addition. The nested adapter edits that list in place and calls back into
 * `actualiza_total_mesa_boton`, which redraws the total, the destination buttons, the note button
 * and the activity's floating send button. Sending runs `valida_datos_a_enviar`, then
 * `solicitud_boton_enviar`, then `confirma_solicitud_enviar`, which builds a protocol message from
 * the order. `paso2ConfirmaSolicitudEnviar` then swaps in a fresh empty order and passes the
 * message to `MainActivity`.
 */
package com.quadera.quadera;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.quadera.modelo.ClassFabric;
import com.quadera.quadera.modelo.Cliente;
import com.quadera.quadera.tallyutil.TallyMethods;

import java.util.ArrayList;
import java.util.Collections;

import net.glxn.qrgen.android.QRCode;

public class PedidoFragment extends Fragment {

    public ListView getLista_pedido() {
        return lista_pedido;
    }

    public void setLista_pedido(ListView lista_pedido) {
        this.lista_pedido = lista_pedido;
    }

    /**
     * Read through this getter by other code; inside this fragment the flag is only ever set to
     * true, just before the table grid or a client chooser is opened.
     */
    public boolean isEnviar_pedido_desde_mesas() {
        return enviar_pedido_desde_mesas;
    }

    public void setEnviar_pedido_desde_mesas(boolean enviar_pedido_desde_mesas) {
        this.enviar_pedido_desde_mesas = enviar_pedido_desde_mesas;
    }

    /**
     * Adapter bound to the current order's item list; it is rebuilt whenever `pedido` is replaced,
     * because it wraps that list instance directly.
     */
    private NuevoPedidoAdapter pedidoAdapter;
    private ListView lista_pedido;
    private TextView text_total, pago_parcial;
    private ImageView imageViewPedidoNuevo, imageViewBack;
    /**
     * Number of leading entries in the order's item list that were already sent; rows below this
     * index render read-only, and `busca_item_en_pedido` starts searching here. `crear_pedido`
     * resets it to 0.
     */
    private int cantidad_items_enviados = 0;
    /**
     * `mesaAsignada` is a table picked before the order itself has one, where 0 means none;
     * `posicion_itemaux` is the row whose note is being edited.
     */
    private int mesaAsignada = 0, posicion_itemaux;
    /**
     * `express` only matters once a client is set: true means an express order and false means a
     * delivery order for that client.
     */
    private boolean enviar_pedido_desde_mesas = false, express;
    private Button button_mesa_elegida, btMozoElegido, buttonDelivery, buttonExpress;
    private FloatingActionButton floatingEnviar;
    private AppCompatButton buttonCommentPedido, buttonShowQR;
    private FrameLayout frameMesa, frameDelivery, frameExpress;
    /**
     * Platform fragment manager, used only for the notes dialog; the client and waiter dialogs go
     * through the support manager instead.
     */
    private FragmentManager manager;
    /**
     * The order being shown and edited; it is shared with `NuevoPedidoAdapter`, which edits its
     * item list directly.
     */
    private OrdenAux pedido;
    private DialogChooseCliente dialogCliente;
    private DialogChooseMozo dialogChooseMozo;

    public int getPosicion_itemaux() {
        return posicion_itemaux;
    }

    public void setPosicion_itemaux(int posicion_itemaux) {
        this.posicion_itemaux = posicion_itemaux;
    }

    public int getMesaAsignada() {
        return mesaAsignada;
    }

    public void setMesaAsignada(int mesaAsignada) {
        this.mesaAsignada = mesaAsignada;
    }

    public NuevoPedidoAdapter getPedidoAdapter() {
        return pedidoAdapter;
    }

    public void setPedidoAdapter(NuevoPedidoAdapter pedidoAdapter) {
        this.pedidoAdapter = pedidoAdapter;
    }

    /**
     * When this count is larger than the list size, every row renders as sent and the adapter
     * offers no plus or minus controls.
     */
    public int getCantidad_items_enviados() {
        return cantidad_items_enviados;
    }

    public void setCantidad_items_enviados(int cantidad_items_enviados) {
        this.cantidad_items_enviados = cantidad_items_enviados;
    }

    public OrdenAux getPedido() {
        return pedido;
    }

    /**
     * An order with both a table and an id above 0 keeps a GONE note button as INVISIBLE, so the
     * button still takes its layout space; any other order hides the QR button.
     */
    public void setPedido(OrdenAux pedido) {
        this.pedido = pedido;
        if(pedido != null && pedido.getMesa() > 0 && pedido.getIdorden() > 0){
            if(buttonCommentPedido !=null && buttonCommentPedido.getVisibility() == View.GONE){
                buttonCommentPedido.setVisibility(View.INVISIBLE);
            }
        }
        else {
            buttonShowQR.setVisibility(View.GONE);
        }
    }

    public PedidoFragment() {
    }

    /**
     * Creates the order before the view exists, so `onViewCreated` finds a non-null `pedido` and
     * binds the adapter at once.
     */
    public static PedidoFragment newInstance() {
        PedidoFragment fragment = new PedidoFragment();
        fragment.crear_pedido();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved here because `showDialogObservaciones` needs the activity's platform fragment
        // manager later.
        manager = getActivity().getFragmentManager();

        return inflater.inflate(R.layout.fragment_pedido, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        frameMesa = (FrameLayout) view.findViewById(R.id.frameButtonMesa);
        frameDelivery = (FrameLayout) view.findViewById(R.id.frameButtonDelivery);
        frameExpress = (FrameLayout) view.findViewById(R.id.frameButtonExpress);
        button_mesa_elegida = (AppCompatButton) view.findViewById(R.id.mesa);
        // Table selection is handled by the activity's `MesasOnclick`; this fragment only forwards
        // the tap.
        button_mesa_elegida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).MesasOnclick(view);
            }
        });
        btMozoElegido = (Button) view.findViewById(R.id.btMozoElegido);
        buttonDelivery = (AppCompatButton) view.findViewById(R.id.buttonDelivery);
        buttonExpress = (AppCompatButton) view.findViewById(R.id.buttonExpress);
        buttonCommentPedido = (AppCompatButton) view.findViewById(R.id.buttonCommentPedido);
        buttonShowQR = (AppCompatButton) view.findViewById(R.id.buttonShowQR);
        imageViewPedidoNuevo = (ImageView) view.findViewById(R.id.nuevo);
        imageViewBack = (ImageView) view.findViewById(R.id.backFromPedido);
        lista_pedido = (ListView) view.findViewById(R.id.list_pedido);
        // Without an order there is nothing to bind yet; `actualiza_mesa` creates the adapter
        // later.
        if (pedido != null){
            pedidoAdapter = new NuevoPedidoAdapter(getActivity(), this, pedido);
            lista_pedido.setAdapter(pedidoAdapter);
        }
        text_total = (TextView) view.findViewById(R.id.total);
        pago_parcial = (TextView) view.findViewById(R.id.pago_parcial);
        TextView textoTotalFijo = (TextView) view.findViewById(R.id.text_total_fijo);

        // Typefaces are fields of `MainActivity`, so this fragment must be hosted by that
        // activity; the cast fails otherwise.
        text_total.setTypeface(((MainActivity) getActivity()).RobotoCLight);
        pago_parcial.setTypeface(((MainActivity) getActivity()).RobotoCLight);
        textoTotalFijo.setTypeface(((MainActivity) getActivity()).RobotoCRegular);

        imageViewPedidoNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassFabric.registraEventoAnalytics("Pedido Nuevo", "Fragment Pedido", "Pedido Nuevo");

                LimpiarPedidoOnClick(view);
            }
        });
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).ocultarPedidoPortrait();
            }
        });
        // The send button belongs to the activity layout rather than this fragment's layout, so
        // only a reference is kept. The back arrow is shown only in portrait, where the order
        // panel can be hidden.
        floatingEnviar = ((MainActivity) getActivity()).floatingPedido;
        if (((MainActivity) getActivity()).isOrientacionLandscape()) {
            imageViewBack.setVisibility(View.GONE);
        } else {
            imageViewBack.setVisibility(View.VISIBLE);
        }
        buttonCommentPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The note dialog opens in offline demo mode or when the server API version
                // reaches `VERSION_DELIVERY_Y_OBSERVACION_APP`; older servers get an explanatory
                // alert instead.
                if(Constants.isProbandoPopappSinConexion()){
                    alertComentar();
                }else if(LibreriaConexion.getVersionApiServidor() >= Constants.VERSION_DELIVERY_Y_OBSERVACION_APP){
                    alertComentar();
                }else {
                    showAlertServidorIncompatibleConexion("El servidor no recibe pedidos con observación, debes actualizarlo a la última versión" +
                            "\n\nSi ya lo actualizaste debes volver a iniciar sesión");
                }

            }
        });
        // Hands the current order object to the activity's `enviarPedidoAMC`.
        buttonShowQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).enviarPedidoAMC(pedido);
            }
        });

        buttonExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The client chooser opens when already in express mode, when there is no order,
                // or when no client is set. Otherwise a delivery client is already chosen, and the
                // tap only switches that same client to express. For example, with a delivery
                // client set and `express` false, a tap sets `express` to true and the redraw
                // moves the client name onto the express button.
                if(express || pedido == null || pedido.getCliente()==null) {
                    express = true;
                    // In offline demo mode an empty client table is seeded with four placeholder
                    // clients, so the chooser has entries to pick from.
                    if (Constants.isProbandoPopappSinConexion()) {
                        if (Tablas.getClientes().size() == 0) {
                            Tablas.getClientes().add(new Cliente(1, "Mostrador", "", "", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                            Tablas.getClientes().add(new Cliente(2, "Comercio Demo", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                            Tablas.getClientes().add(new Cliente(3, "PopApp", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                            Tablas.getClientes().add(new Cliente(4, "Soporte", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                        }
                        enviar_pedido_desde_mesas = true;
                        showDialogCliente(false);
                    } else if (LibreriaConexion.getVersionApiServidor() >= Constants.VERSION_PEDIDO_EXPRESS_DESDE_MOZO) {
                        enviar_pedido_desde_mesas = true;
                        showDialogCliente(false);
                    } else {
                        showAlertServidorIncompatibleConexion("El servidor no recibe pedidos express, debes actualizarlo a la última versión" +
                                "\n\nSi ya lo actualizaste debes volver a iniciar sesión");
                    }
                }
                else{
                    express = true;
                    actualiza_total_mesa_boton();
                }
            }
        });
        buttonDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the express button: the chooser opens unless a client is set for
                // express, in which case the tap only switches that client back to delivery.
                // Delivery is gated by `VERSION_DELIVERY_Y_OBSERVACION_APP`.
                if(!express || pedido == null || pedido.getCliente()==null) {
                    express = false;
                    if (Constants.isProbandoPopappSinConexion()) {
                        if (Tablas.getClientes().size() == 0) {
                            Tablas.getClientes().add(new Cliente(1, "Mostrador", "", "", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                            Tablas.getClientes().add(new Cliente(2, "Comercio Demo", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                            Tablas.getClientes().add(new Cliente(3, "PopApp", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                            Tablas.getClientes().add(new Cliente(4, "Soporte", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                        }
                        enviar_pedido_desde_mesas = true;
                        showDialogCliente(false);
                    } else if (LibreriaConexion.getVersionApiServidor() >= Constants.VERSION_DELIVERY_Y_OBSERVACION_APP) {
                        enviar_pedido_desde_mesas = true;
                        showDialogCliente(false);
                    } else {
                        showAlertServidorIncompatibleConexion("El servidor no recibe pedidos delivery, debes actualizarlo a la última versión" +
                                "\n\nSi ya lo actualizaste debes volver a iniciar sesión");
                    }
                }
                else{
                    express = false;
                    actualiza_total_mesa_boton();
                }

            }
        });
        btMozoElegido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The waiter can be changed only in multi-user mode and only while nothing of this
                // order has been sent.
                if(Tablas.esMultiUsuario() && cantidad_items_enviados == 0){
                    showDialogMozo(false);
                }
            }
        });
        // First draw of every label and button state for the order created in `newInstance`.
        actualiza_total_mesa_boton();
    }



    /**
     * Returns false when the package has no launch intent or when starting it throws
     * `ActivityNotFoundException`; returns true once the activity has been started.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.i("ErrorRRRRRRRRRRRRRRRRR",e.getMessage());
            return false;
        }
    }

    /**
     * Removes any fragment already tagged "dialogMozo" in the same transaction, so only one
     * chooser is shown. The instance is kept so `selectMozo` can dismiss it.
     */
    private void showDialogMozo(boolean conOpcionCancelar) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialogMozo");
        if (prev != null) {
            ft.remove(prev);
        }
        // Create and show the dialog.
        dialogChooseMozo = DialogChooseMozo.newInstance(conOpcionCancelar);
        dialogChooseMozo.show(ft, "dialogMozo");
    }

    private void showQR(String mensaje) {
        // The QR code encodes the message with a fixed text prefix, and the dialog also prints the
        // bare message so it can be typed in by hand.
        String TEXTO = "onepay=ott:" + mensaje;
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        ImageView imageView = new ImageView(getActivity());
        Bitmap myBitmap = QRCode.from(TEXTO).bitmap();
        imageView.setImageBitmap(myBitmap);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(420, 420));
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        layout.addView(imageView);
        alert.setTitle("Escanea el QR con tu app de one pay").setMessage("O ingresa los dígitos: " + mensaje).setView(layout).setPositiveButton("OK", null).show();
    }

    private void showAlertServidorIncompatibleConexion(String mensaje) {
        new AlertDialog.Builder(getActivity())
                .setMessage(mensaje)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Edits the order-level note. The text "0" stands for no note, so a saved empty input becomes
     * "0", and "0" is never prefilled. Input is capped at 60 characters and also passes
     * `TallyMethods.filterLetra`.
     */
    private void alertComentar() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final AppCompatEditText edittext = new AppCompatEditText(getActivity());
        alert.setMessage("Observación del pedido");
        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60), TallyMethods.filterLetra()});
        edittext.setHint("Máx. 60 letras, números o /");
        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setPadding(16, 4, 16, 4);
        textInputLayout.addView(edittext);
        if (pedido.getObservacion() != null && !pedido.getObservacion().equals("0")) {
            edittext.setText(pedido.getObservacion());
            // Puts the cursor after the existing text, so typing appends to the note.
            edittext.setSelection(pedido.getObservacion().length());
        }
        alert.setView(textInputLayout);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String nota = edittext.getText().toString();
                if (nota.length() == 0) {
                    pedido.setObservacion("0");
                } else {
                    pedido.setObservacion(nota);
                }
                // Refreshes the note button right away, so its label shows the saved text or
                // "COMENTAR".
                updateButtonObservacionPedido();
            }
        });
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog dialog = alert.create();
        Window window = dialog.getWindow();
        // Asks for the soft keyboard to be visible when the dialog opens, so the user can type
        // without tapping the field first.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Any exception is swallowed, so callers can toggle the arrow at any point in the lifecycle
     * without first checking the view.
     */
    public void oculta_backButton(boolean ocultar) {
        try {
            if (ocultar) {
                imageViewBack.setVisibility(View.GONE);
            } else {
                imageViewBack.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            //no esta creada la vista
        }
    }
    /**
     * Redraws everything that depends on the order: labels, total, discount and payment summary,
     * destination buttons, the floating send button and the note button. It does nothing when
     * `pedido` is null. The adapter's click handlers, `showDialogCantidad`, the client and waiter
     * selections and the mode buttons call it after each change.
     */
    public void actualiza_total_mesa_boton() {
        if (pedido != null) {
            actualizaTextoMesaDelivery();

            float total = pedido.getTotal();
            // A zero total gets a fixed "$ 0,00" label; otherwise the activity formatter is used,
            // and the raw float is printed if that lookup throws.
            if (total == 0) {
                text_total.setText("$ 0,00");
            } else {
                try {
                    text_total.setText("$ " + ((MainActivity) getActivity()).df.format(total));
                } catch (Exception e) {
                    text_total.setText("$ " + total);
                }
            }
            // The summary line is hidden only when both discount and partial payment are zero. A
            // positive discount shows as "Desc", and a negative one shows as "Recargo" with its
            // sign flipped. Remaining = total − discount − paid: total 100, discount 10 and paid
            // 30 leave 60, while a discount of −15 with nothing paid leaves 100 − (−15) = 115.
            if( pedido.getDescuento() ==0 && pedido.getPagoParcial()==0){
                pago_parcial.setVisibility(View.GONE);
            }else{
                String stringPagoParcial="";
                if( pedido.getDescuento() > 0) {
                    stringPagoParcial = "Desc: - $" + pedido.getDescuento()+" ";
                }
                else if( pedido.getDescuento() < 0) {
                    stringPagoParcial = "Recargo: + $" + pedido.getDescuento()*-1+" ";
                }
                if( pedido.getPagoParcial() !=0){
                    stringPagoParcial += " - Pagado:  $" +pedido.getPagoParcial()+" ";
                }
                try {
                    stringPagoParcial += " = $" + ((MainActivity) getActivity()).df.format(total - pedido.getDescuento() - pedido.getPagoParcial()) + " (Restante)";
                } catch (Exception e) {
                    stringPagoParcial += " = $" + (total - pedido.getDescuento() - pedido.getPagoParcial()) + " (Restante)";
                }
                pago_parcial.setText(stringPagoParcial);
                pago_parcial.setVisibility(View.VISIBLE);
            }

            // The floating button starts as "send" and is wanted whenever the order has items; the
            // branches below may clear the icon or the wish to show it.
            int idDrawableSubmenu = R.drawable.icono_enviar_solo;
            boolean debePedirElEnviarSolo = pedido.getPedido().size() > 0;

            // A closed order on a device that may not free tables is frozen: the table and waiter
            // buttons are grey and unclickable, delivery and express are hidden, and the send
            // button is not shown.
            if (pedido.getEstado() == Constants.Estado.Cerrado && !Constants.isLiberarMesaDesdeTablet()) {
                idDrawableSubmenu = 0;
                button_mesa_elegida.setClickable(false);
                button_mesa_elegida.setTextColor(Color.LTGRAY);
                button_mesa_elegida.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                btMozoElegido.setClickable(false);
                btMozoElegido.setTextColor(Color.LTGRAY);
                btMozoElegido.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                frameDelivery.setVisibility(View.GONE);
                frameExpress.setVisibility(View.GONE);
                frameMesa.setVisibility(View.VISIBLE);
                if(Tablas.esMultiUsuario()) btMozoElegido.setVisibility(View.VISIBLE);
                debePedirElEnviarSolo = false;
            } else if (cantidad_items_enviados > 0) {
                if (pedido.getCliente() != null && !express) {
                    frameMesa.setVisibility(View.GONE);
                    btMozoElegido.setVisibility(View.GONE);
                    frameExpress.setVisibility(View.GONE);
                    frameDelivery.setVisibility(View.VISIBLE);
                    buttonDelivery.setClickable(false);
                    buttonDelivery.setTextColor(Color.LTGRAY);
                    buttonDelivery.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    idDrawableSubmenu = 0;
                    debePedirElEnviarSolo = false;
                } else if (pedido.getCliente() != null) {
                    frameMesa.setVisibility(View.GONE);
                    btMozoElegido.setVisibility(View.GONE);
                    // The express frame is shown only when the server supports express orders; on
                    // older servers both frames stay hidden here.
                    if (LibreriaConexion.getVersionApiServidor() >= Constants.VERSION_PEDIDO_EXPRESS_DESDE_MOZO) {
                        frameExpress.setVisibility(View.VISIBLE);
                    }
                    frameDelivery.setVisibility(View.GONE);
                    buttonExpress.setClickable(false);
                    buttonExpress.setTextColor(Color.LTGRAY);
                    buttonExpress.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    idDrawableSubmenu = 0;
                    debePedirElEnviarSolo = false;
                } else {
                    frameMesa.setVisibility(View.VISIBLE);
                    if(Tablas.esMultiUsuario()) btMozoElegido.setVisibility(View.VISIBLE);
                    frameDelivery.setVisibility(View.GONE);
                    frameExpress.setVisibility(View.GONE);
                    button_mesa_elegida.setClickable(false);
                    button_mesa_elegida.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    btMozoElegido.setClickable(false);
                    btMozoElegido.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    button_mesa_elegida.setTextColor(Color.LTGRAY);
                    btMozoElegido.setTextColor(Color.LTGRAY);
                    if (pedido.getCliente() == null) {
                        // todo enviado: el boton pasa a pedir la cuenta
                        if (pedido.getPedido().size() == cantidad_items_enviados) {
                            idDrawableSubmenu = R.drawable.icono_pedir_cuenta;
                        }
                    } else {
                        idDrawableSubmenu = 0;
                        debePedirElEnviarSolo = false;
                    }
                }
            } else {
                frameMesa.setVisibility(View.VISIBLE);
                if(Tablas.esMultiUsuario()) btMozoElegido.setVisibility(View.VISIBLE);
                button_mesa_elegida.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_edit, 0);
                btMozoElegido.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_edit, 0);
                button_mesa_elegida.setClickable(true);
                btMozoElegido.setClickable(true);
                if (mesaAsignada > 0) {
                    button_mesa_elegida.setTextColor(Color.CYAN);
                    btMozoElegido.setTextColor(Color.CYAN);
                } else {
                    button_mesa_elegida.setTextColor(Color.LTGRAY);
                    btMozoElegido.setTextColor(Color.LTGRAY);
                }

                // When delivery is enabled, both client modes are offered. The active mode's label
                // is cyan if the client is already on the server, magenta if it is not, and light
                // grey for the other mode. The waiter button is hidden once a client is chosen.
                if (Constants.delivery) {
                    frameDelivery.setVisibility(View.VISIBLE);
                    buttonDelivery.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_edit, 0);

                    if (LibreriaConexion.getVersionApiServidor() >= Constants.VERSION_PEDIDO_EXPRESS_DESDE_MOZO) {
                        frameExpress.setVisibility(View.VISIBLE);
                    }
                    buttonExpress.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_edit, 0);
                    buttonDelivery.setClickable(true);
                    buttonExpress.setClickable(true);
                    if (pedido.getCliente() == null) {
                        buttonDelivery.setTextColor(Color.LTGRAY);
                        buttonExpress.setTextColor(Color.LTGRAY);
                        if(Tablas.esMultiUsuario()) btMozoElegido.setVisibility(View.VISIBLE);
                    } else {
                        if (pedido.getCliente().isEnServidor()) {
                            if(!express) {
                                buttonDelivery.setTextColor(Color.CYAN);
                                buttonExpress.setTextColor(Color.LTGRAY);
                                btMozoElegido.setVisibility(View.GONE);
                            }
                            else{
                                buttonExpress.setTextColor(Color.CYAN);
                                buttonDelivery.setTextColor(Color.LTGRAY);
                                btMozoElegido.setVisibility(View.GONE);
                            }

                        } else {
                            if(!express) {
                                buttonDelivery.setTextColor(Color.MAGENTA);
                                buttonExpress.setTextColor(Color.LTGRAY);
                                btMozoElegido.setVisibility(View.GONE);
                            }
                            else{
                                buttonExpress.setTextColor(Color.MAGENTA);
                                buttonDelivery.setTextColor(Color.LTGRAY);
                                btMozoElegido.setVisibility(View.GONE);
                            }

                        }
                    }
                } else {
                    if(Tablas.esMultiUsuario()) btMozoElegido.setVisibility(View.VISIBLE);
                    frameDelivery.setVisibility(View.GONE);
                    frameExpress.setVisibility(View.GONE);
                }
            }

            // The floating button is touched only while it can be seen, in landscape or while the
            // order panel is open. A new image is set only when the button should show, so the
            // cleared icon value 0 is never applied.
            if (getActivity() != null && floatingEnviar != null && (((MainActivity) getActivity()).isOrientacionLandscape() || ((MainActivity) getActivity()).viendoPedido)) {
                if (debePedirElEnviarSolo) {
                    floatingEnviar.setImageResource(idDrawableSubmenu);
                }

                // Animates only on a real change between wanted and current visibility, so
                // repeated redraws do not replay the entry or exit animation.
                if (debePedirElEnviarSolo != (floatingEnviar.getVisibility() == View.VISIBLE)) {
                    if (debePedirElEnviarSolo) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.entrada);
                        floatingEnviar.startAnimation(animation);
                        floatingEnviar.setVisibility(View.VISIBLE);
                    } else {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.salida);
                        floatingEnviar.startAnimation(animation);
                        floatingEnviar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Runs last because the note button's state depends on `cantidad_items_enviados` and
            // on the QR button's visibility set elsewhere.
            updateButtonObservacionPedido();
        }
    }

    /**
     * Fills the button labels. An order with a table shows that table number, or the client name
     * on the active mode's button. Otherwise the label shows the pre-picked `mesaAsignada`, or the
     * "choose table" text when it is 0. The null checks let this run before the view is built.
     */
    private void actualizaTextoMesaDelivery() {

        if (button_mesa_elegida != null && buttonDelivery != null && buttonExpress != null) {
            if (pedido.getMesa() > 0) {
                if (pedido.getCliente() == null) {
                    if (getActivity() != null) {
                        button_mesa_elegida.setText(getActivity().getString(R.string.mesa) + " " + pedido.getMesa());
                    }
                } else {
                    if(express){
                        buttonExpress.setText(pedido.getCliente().getNombre());
                    }
                    else {
                        buttonDelivery.setText(pedido.getCliente().getNombre());
                    }
                }
            } else {
                if (mesaAsignada == 0) {
                    if (getActivity() != null) {
                        button_mesa_elegida.setText(getActivity().getString(R.string.elegir_mesa));
                    }
                } else {
                    if (getActivity() != null) {
                        button_mesa_elegida.setText(getActivity().getString(R.string.mesa) + " " + mesaAsignada);
                    }
                }
                if (pedido.getCliente() == null) {
                    buttonDelivery.setText("Delivery");
                    buttonExpress.setText("Express");
                } else {
                    if(express){
                        buttonExpress.setText(pedido.getCliente().getNombre());
                        buttonDelivery.setText("Delivery");
                    }
                    else {
                        buttonDelivery.setText(pedido.getCliente().getNombre());
                        buttonExpress.setText("Express");
                    }
                }
            }
        }
        // A waiter whose dni is 999 is labelled "Sin Asignar"; an order with no waiter shows
        // "Usuario".
        if (btMozoElegido != null) {
            if (pedido.getMozo() != null) {
                if (pedido.getMozo().getDnimozo() == 999) {
                    btMozoElegido.setText("Sin Asignar");
                } else {
                    btMozoElegido.setText(pedido.getMozo().getNommozo());
                }
            } else {
                btMozoElegido.setText("Usuario");
            }
        }
    }

    /**
     * A note counts as present only when it is non-null, not "0" and not empty. A present note
     * shows as a grey read-only label once items are sent, or as an editable cyan button before
     * that. With no note, the button reads "COMENTAR" before sending and is hidden afterwards.
     */
    private void updateButtonObservacionPedido() {
        if (pedido.getObservacion() != null && !pedido.getObservacion().equals("0") && pedido.getObservacion().length() != 0) {
            if (cantidad_items_enviados > 0) {
                buttonCommentPedido.setVisibility(View.VISIBLE);
                buttonCommentPedido.setClickable(false);
                buttonCommentPedido.setText(pedido.getObservacion());
                buttonCommentPedido.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                buttonCommentPedido.setTextColor(Color.LTGRAY);
            } else {
                buttonCommentPedido.setClickable(true);
                buttonCommentPedido.setVisibility(View.VISIBLE);
                buttonCommentPedido.setText(pedido.getObservacion());
                buttonCommentPedido.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_edit, 0);
                buttonCommentPedido.setTextColor(Color.CYAN);
            }
        } else {
            if (cantidad_items_enviados > 0) {
                // si es visible qr invisible sino gone
                if(buttonShowQR != null && buttonShowQR.getVisibility() == View.VISIBLE){
                    // INVISIBLE still takes layout space while GONE does not, so the choice
                    // decides whether the QR button keeps its position.
                    buttonCommentPedido.setVisibility(View.INVISIBLE);
                }else {
                    buttonCommentPedido.setVisibility(View.GONE);
                }
            } else {
                buttonCommentPedido.setClickable(true);
                buttonCommentPedido.setVisibility(View.VISIBLE);
                buttonCommentPedido.setText("COMENTAR");
                buttonCommentPedido.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_edit, 0);
                buttonCommentPedido.setTextColor(Color.LTGRAY);
            }
        }
    }

    /**
     * Caches row subviews in the row's tag, so recycled rows skip the `findViewById` lookups.
     */
    static class HolderNuevoPedido {
        TextView cantidad, descripcion, observacion;
        ImageView entrada, mas, menos, estado;
        RelativeLayout relative_row;
        public boolean cantidadDesplegada;
    }

    /**
     * List adapter over the order's own item list, so a `remove` on that list shows up after
     * `notifyDataSetChanged`. Each clickable view carries its row index in its
     * vertical-scrollbar-position property, and the handlers read it back to find the item.
     */
    public static class NuevoPedidoAdapter extends ArrayAdapter<OrdenItemAux> implements View.OnClickListener, View.OnLongClickListener {
        Context context;
        OrdenAux pedido;
        PedidoFragment fragment;

        public NuevoPedidoAdapter(Context context, PedidoFragment fragment, OrdenAux pedido) {
            // The base adapter inflates `row_dialog_pedido` and writes each item's `toString` into
            // the description view, which `getView` then overwrites with the item name.
            super(context, R.layout.row_dialog_pedido, R.id.textView_descripcion_row_pedido, pedido.getPedido());
            this.context = context;
            this.fragment = fragment;
            this.pedido = pedido;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = super.getView(position, convertView, parent);

            HolderNuevoPedido holderNuevoPedido;

            // A null `convertView` means the base class inflated a new row, so a holder is built
            // and stored; a recycled row already carries its holder.
            if (convertView == null) {
                holderNuevoPedido = new HolderNuevoPedido();
                holderNuevoPedido.cantidad = (TextView) row.findViewById(R.id.textView_cantidad_row_pedido);
                holderNuevoPedido.descripcion = (TextView) row.findViewById(R.id.textView_descripcion_row_pedido);
                holderNuevoPedido.observacion = (TextView) row.findViewById(R.id.textView_observacion_row_pedido);
                holderNuevoPedido.estado = (ImageView) row.findViewById(R.id.imageView_estado_item);
                holderNuevoPedido.mas = (ImageView) row.findViewById(R.id.imageView_mas);
                holderNuevoPedido.menos = (ImageView) row.findViewById(R.id.imageView_menos);
                holderNuevoPedido.entrada = (ImageView) row.findViewById(R.id.imageView_entrada_pedido);
                holderNuevoPedido.relative_row = (RelativeLayout) row.findViewById(R.id.relative_row_dialog_pedido);
                holderNuevoPedido.cantidad.setTypeface(((MainActivity) context).RobotoCBold);
                holderNuevoPedido.descripcion.setTypeface(((MainActivity) context).RobotoCRegular);
                holderNuevoPedido.observacion.setTypeface(((MainActivity) context).RobotoCLight);
                row.setTag(holderNuevoPedido);
            } else {
                holderNuevoPedido = (HolderNuevoPedido) row.getTag();
            }

            OrdenItemAux itemAux = pedido.getItem(position);
            // If no item exists at this position, the row is returned without filling it.
            if (itemAux == null) return row;
            holderNuevoPedido.cantidad.setText("" + itemAux.getCantidad());
            holderNuevoPedido.descripcion.setText(itemAux.getFraccion().getNombreComidaComp());
            holderNuevoPedido.relative_row.setVerticalScrollbarPosition(position);
            // Tapping the row body goes to `ver_observacion`, whose action depends on whether the
            // row was already sent.
            holderNuevoPedido.relative_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ver_observacion(view);
                }
            });

            // The note text "0" means no note, so the note line collapses.
            if (itemAux.getObservacion().equals("0")) {
                holderNuevoPedido.observacion.setVisibility(View.GONE);
            } else {
                holderNuevoPedido.observacion.setVisibility(View.VISIBLE);
                holderNuevoPedido.observacion.setText(itemAux.getObservacion().toUpperCase());
            }
            // Sent rows are read-only: no plus or minus controls, an entry icon only when the item
            // is marked as entry, and a state icon unless the item is closed. Atencion shows the
            // sending icon, PorPreparar red, Preparando yellow and Listo green.
            if (position < fragment.getCantidad_items_enviados()) {
                holderNuevoPedido.mas.setVisibility(View.GONE);
                holderNuevoPedido.menos.setVisibility(View.GONE);

                if (itemAux.isEntrada()) {
                    holderNuevoPedido.entrada.setVisibility(View.VISIBLE);
                    holderNuevoPedido.entrada.setImageResource(R.drawable.icono_entrada_act);
                } else {
                    holderNuevoPedido.entrada.setVisibility(View.GONE);
                }
                if (itemAux.getEstado() == Constants.Estado.Cerrado) {
                    holderNuevoPedido.estado.setVisibility(View.GONE);
                } else {
                    holderNuevoPedido.estado.setVisibility(View.VISIBLE);
                    switch (itemAux.getEstado()) {
                        case Atencion:
                            holderNuevoPedido.estado.setImageResource(R.mipmap.ic_enviando);
                            break;
                        case PorPreparar:
                            holderNuevoPedido.estado.setImageResource(R.drawable.circulo_rojo);
                            break;
                        case Preparando:
                            holderNuevoPedido.estado.setImageResource(R.drawable.circulo_amarillo);
                            break;
                        case Listo:
                            holderNuevoPedido.estado.setImageResource(R.drawable.circulo_verde);
                            break;
                    }
                }
            } else {
                holderNuevoPedido.estado.setVisibility(View.GONE);
                holderNuevoPedido.mas.setVisibility(View.VISIBLE);
                holderNuevoPedido.mas.setVerticalScrollbarPosition(position);
                holderNuevoPedido.mas.setOnClickListener(this);
                holderNuevoPedido.mas.setOnLongClickListener(this);
                holderNuevoPedido.cantidad.setVerticalScrollbarPosition(position);
                holderNuevoPedido.cantidad.setOnClickListener(this);
                holderNuevoPedido.menos.setVisibility(View.VISIBLE);
                holderNuevoPedido.menos.setVerticalScrollbarPosition(position);
                holderNuevoPedido.menos.setOnClickListener(this);
                holderNuevoPedido.menos.setOnLongClickListener(this);
                holderNuevoPedido.entrada.setVisibility(View.VISIBLE);
                holderNuevoPedido.entrada.setVerticalScrollbarPosition(position);
                holderNuevoPedido.entrada.setOnClickListener(this);
                if (itemAux.isEntrada()) {
                    holderNuevoPedido.entrada.setImageResource(R.drawable.icono_entrada_act);
                } else {
                    holderNuevoPedido.entrada.setImageResource(R.drawable.icono_entrada_desc);
                }
                // At quantity 1 the minus icon becomes a delete icon, because the next minus tap
                // removes the item from the list.
                if (itemAux.getCantidad() > 1) {
                    holderNuevoPedido.menos.setImageResource(R.drawable.icono_menos);
                } else {
                    holderNuevoPedido.menos.setImageResource(R.drawable.icono_eliminar);
                }
            }
            return row;
        }

        /**
         * For a pending row, stores the row and item, in the fragment and in `Statics`, then opens
         * the notes dialog. For a sent row, orders one more of the same product instead. With
         * grouping on, it increments a matching pending item; otherwise it appends a new
         * quantity-1 item copying the sent item's price. For example, the first tap on a sent item
         * appends "1 x item", and the second finds that entry and raises it to 2.
         */
        void ver_observacion(View view) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_click));
            final int posicion = view.getVerticalScrollbarPosition();
            if (posicion >= fragment.getCantidad_items_enviados()) {
                ClassFabric.registraEventoAnalytics("Observacion", "Observacion", "simple click");

                fragment.setPosicion_itemaux(posicion);
                Statics.setItemAux(pedido.getItem(posicion));
                fragment.showDialogObservaciones();
            } else {
                OrdenItemAux itemAux = pedido.getItem(posicion);
                if (itemAux != null) {
                    int posEnPedido = 0;
                    if (fragment.getPedido() != null) {
                        // A closed order gets a red toast and no change; an order that is not
                        // closed accepts the repeat.
                        if (!fragment.getPedido().getEstado().equals(Constants.Estado.Cerrado)) {
                            if (!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR)
                                posEnPedido = fragment.busca_item_en_pedido(itemAux.getFraccion().getIdfraccion());
                            // `busca_item_en_pedido` returns 0 when no pending match exists, and
                            // grouping off leaves it at 0, so a new line is appended. The
                            // increment makes the toast read 1 for that line.
                            if (posEnPedido == 0) {
                                OrdenItemAux ordenItemAux = new OrdenItemAux(Tablas.getUltimoIdItem(), 0, itemAux.getFraccion(), 1,
                                        Constants.Estado.Atencion, fragment.getPedido().getIdorden(), "0", itemAux.getImporte());
                                fragment.getPedido().getPedido().add(ordenItemAux);
                                posEnPedido++;
                            }
                            String textoToast = posEnPedido + " " + itemAux.getFraccion().getNombreComidaComp();
                            SingleToast.show(context, textoToast, Toast.LENGTH_SHORT, R.dimen.texto_titulos_tipos, 0);

                        } else {
                            SingleToast.show(context, context.getString(R.string.mensaje_pedido_cerrado), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
                        }
                    } else {
                        // Without an order a red toast is shown. The lines below then run
                        // regardless of which branch was taken.
                        SingleToast.show(context, context.getString(R.string.mensaje_mesa_no_seleccionada), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
                    }

                    fragment.getPedidoAdapter().notifyDataSetChanged();
                    fragment.actualiza_total_mesa_boton();
                }
            }
        }

        /**
         * Dispatches on the tapped view's id. Entry toggles the entry flag, the quantity text
         * opens the quantity dialog, and plus adds one. Minus subtracts one, or removes the item
         * when its quantity is 1. The totals are redrawn only when an item was found; the list is
         * refreshed in every case.
         */
        @Override
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_click));
            int posicion_aux = v.getVerticalScrollbarPosition();

            OrdenItemAux itemAux = pedido.getItem(posicion_aux);
            if (itemAux != null) {

                if (v.getId() == R.id.imageView_entrada_pedido) {
                    itemAux.setEntrada(!itemAux.isEntrada());
                } else if (v.getId() == R.id.textView_cantidad_row_pedido) {

                    fragment.showDialogCantidad(itemAux);

                } else if (v.getId() == R.id.imageView_mas) {

                    itemAux.incrementaCantidad();

                } else if (v.getId() == R.id.imageView_menos) {
                    if (itemAux.getCantidad() == 1) {
                        SingleToast.show(getContext(), context.getString(R.string.articulo_eliminado), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                        // Removing from the order's list shifts every later item up by one; the
                        // `notifyDataSetChanged` below re-binds all rows, so each view gets its
                        // new index.
                        pedido.getPedido().remove(posicion_aux);
                    } else {
                        itemAux.decrementaCantidad();
                    }
                }
                fragment.actualiza_total_mesa_boton();
            }
            notifyDataSetChanged();
        }

        /**
         * A long press on minus removes the item at any quantity; a long press on plus opens the
         * quantity dialog. Returning true consumes the press, so no click follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_click));
            int posicion_aux = v.getVerticalScrollbarPosition();

            if (v.getId() == R.id.imageView_menos) {
                SingleToast.show(getContext(), context.getString(R.string.articulo_eliminado), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
                pedido.getPedido().remove(posicion_aux);
                fragment.actualiza_total_mesa_boton();
                notifyDataSetChanged();
            } else if (v.getId() == R.id.imageView_mas) {

                OrdenItemAux itemAux = pedido.getPedido().get(posicion_aux);
                fragment.showDialogCantidad(itemAux);
            }
            return true;
        }


    }

    /**
     * Sending proceeds only when validation, with dialogs allowed, reports the order is ready;
     * otherwise validation has already started whatever selection is missing.
     */
    public void EnviarOnClick(View view) {

        if (valida_datos_a_enviar(false)) {
            solicitud_boton_enviar();
        }
    }

    public void LimpiarPedidoOnClick(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
        generar_nuevo_pedido();
    }


    /**
     * Unsent items ask for confirmation first; on yes, the pending items are trimmed and a new
     * order starts. With nothing pending, a reset happens only for an order with sent items or a
     * picked table, so a fresh empty order is left as it is.
     */
    private void generar_nuevo_pedido() {
        //Si hay items de mas saco una ventana de alerta para continuar o cancelar
        if (pedido.getPedido().size() != cantidad_items_enviados) {
            //Alerta de que si sigue se van a perder los cambios
            AlertDialog.Builder alert_continuar_modificacion_pedido = new AlertDialog.Builder(getActivity());
            alert_continuar_modificacion_pedido.setTitle(getString(R.string.atencion));
            alert_continuar_modificacion_pedido.setMessage(getActivity().getString(R.string.mensaje_perdida_pedido_actual));
            alert_continuar_modificacion_pedido.setIcon(R.mipmap.ic_alerta);
            alert_continuar_modificacion_pedido.setNeutralButton(getActivity().getString(R.string.no), null);
            alert_continuar_modificacion_pedido.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    verifica_modificacion_pedido();
                    nuevo_pedido();
                }
            });
            AlertDialog alert = alert_continuar_modificacion_pedido.create();
            alert.show();
        } else {

            if (cantidad_items_enviados != 0 || mesaAsignada != 0) {
                //es un pedido existente o se eligio previamente una mesa
                nuevo_pedido();

            }
        }
    }

    /**
     * Only for an order that `Tablas` finds at this order's table. Pending items are popped from
     * the end until only the sent prefix remains: with 5 items and 3 sent, indexes 4 and then 3
     * are removed.
     */
    public void verifica_modificacion_pedido() {
        //Verifica si es un pedido existente
        if (Tablas.busca_orden_por_mesa(pedido.getMesa()) != null) {
            //saco los items nuevos que contiene
            while (pedido.getPedido().size() > cantidad_items_enviados) {
                pedido.getPedido().remove(pedido.getPedido().size() - 1);
            }
        }
    }

    /**
     * Returns true only when the order can be sent now. With no table at all it starts a
     * selection: the table grid, the client chooser, or a choice alert, decided by the default
     * destination and the server version. Such a call returns false, unless a client already on
     * the server is set and the length check passes. With `sinMostrarDialogos` true, an order with
     * no table returns false silently, apart from the analytics event.
     */
    public boolean valida_datos_a_enviar(boolean sinMostrarDialogos) {
        if (pedido.getMesa() <= 0 && mesaAsignada <= 0) {
            ClassFabric.registraEventoAnalytics("Elegir Mesa", "Elegir Mesa", "Despues de armar pedido");

            if(!sinMostrarDialogos) {
                // Without delivery support the only destination is a table, so the grid opens once
                // the diners check passes.
                if (!Constants.delivery) {
                    if (validaComensales()) {
                        SingleToast.show(getActivity(), getActivity().getString(R.string.elija_una_mesa), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
                        enviar_pedido_desde_mesas = true;
                        ((MainActivity) getActivity()).showDialogGridMesas();
                    }
                } else {
                    //PEDIMOS QUE ELIJA DONDE
                    if (pedido.getCliente() == null) {
                        if (Constants.getPorDefecto().equals(Constants.PorDefecto.MESA)) {
                            if (validaComensales()) {
                                enviar_pedido_desde_mesas = true;
                                ((MainActivity) getActivity()).showDialogGridMesas();
                            }
                        } else if (Constants.getPorDefecto().equals(Constants.PorDefecto.DELIVERY)) {
                            // A default of delivery needs a server that accepts delivery orders;
                            // older servers fall back to the table grid.
                            express = false;
                            if (LibreriaConexion.getVersionApiServidor() >= Constants.VERSION_DELIVERY_Y_OBSERVACION_APP) {
                                if (Constants.isProbandoPopappSinConexion()) {
                                    if (Tablas.getClientes().size() == 0) {
                                        Tablas.getClientes().add(new Cliente(1, "Mostrador", "", "", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                                        Tablas.getClientes().add(new Cliente(2, "Comercio Demo", "Calle Ejemplo 100, Ciudad Demo", "5550000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                                        Tablas.getClientes().add(new Cliente(3, "PopApp", "Calle Ejemplo 100, Ciudad Demo", "5550000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                                        Tablas.getClientes().add(new Cliente(4, "Soporte", "Calle Ejemplo 100, Ciudad Demo", "5550000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                                    }
                                    showDialogCliente(true);
                                } else {
                                    showDialogCliente(true);
                                }
                            } else {
                                if (validaComensales()) {
                                    enviar_pedido_desde_mesas = true;
                                    ((MainActivity) getActivity()).showDialogGridMesas();
                                }
                            }
                        } else if (Constants.getPorDefecto().equals(Constants.PorDefecto.EXPRESS)) {
                            // A default of express needs the newer express version; older servers
                            // fall back to the table grid.
                            express = true;
                            if (LibreriaConexion.getVersionApiServidor() >= Constants.VERSION_PEDIDO_EXPRESS_DESDE_MOZO) {
                                if (Constants.isProbandoPopappSinConexion()) {
                                    if (Tablas.getClientes().size() == 0) {
                                        Tablas.getClientes().add(new Cliente(1, "Mostrador", "", "", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                                        Tablas.getClientes().add(new Cliente(2, "Comercio Demo", "Calle Ejemplo 100, Ciudad Demo", "5550000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                                        Tablas.getClientes().add(new Cliente(3, "PopApp", "Calle Ejemplo 100, Ciudad Demo", "5550000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                                        Tablas.getClientes().add(new Cliente(4, "Soporte", "Calle Ejemplo 100, Ciudad Demo", "5550000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                                    }
                                    showDialogCliente(true);
                                } else {
                                    // With auto-pick on, the first client is copied into a new
                                    // `Cliente` and passed to `selectClient` with `confirmar`
                                    // true. That call validates and sends immediately, with no
                                    // chooser shown.
                                    if(Constants.isElegirEl1erClienteEnExpress() && Tablas.getClientes() != null && Tablas.getClientes().size() > 0){
                                        Cliente clienteElegido = Tablas.getClientes().get(0);
                                        selectClient(new Cliente(clienteElegido.getIdCliente(), clienteElegido.getNombre(), clienteElegido.getDomicilio(),
                                                clienteElegido.getTelefono(), clienteElegido.getCuit(), clienteElegido.getIva(), clienteElegido.isEliminado(),clienteElegido.isEnServidor()), true);
                                    }else {
                                        showDialogCliente(true);
                                    }
                                }
                            } else {
                                if (validaComensales()) {
                                    enviar_pedido_desde_mesas = true;
                                    ((MainActivity) getActivity()).showDialogGridMesas();
                                }
                            }
                        } else {
                            // Any other default asks the user to choose between table, delivery
                            // and express, provided the server accepts delivery orders.
                            if (LibreriaConexion.getVersionApiServidor() >= Constants.VERSION_DELIVERY_Y_OBSERVACION_APP)
                                alertEligeMesaODelivery();
                            else {
                                if (validaComensales()) {
                                    enviar_pedido_desde_mesas = true;
                                    ((MainActivity) getActivity()).showDialogGridMesas();
                                }
                            }
                        }

                    } else {
                        // A client created on this device but not yet stored by the server blocks
                        // sending.
                        if (!pedido.getCliente().isEnServidor()) {
                            SingleToast.show(getActivity(), "El cliente todavía no llega al servidor, revise la conexión", Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
                            return false;
                        } else if (valida_largo_pedido()) {
                            return true;
                        }
                    }
                }
            }
        } else if (mesaAsignada > 0 && Tablas.busca_orden_por_mesa(mesaAsignada) != null) {
            SingleToast.show(getActivity(), getActivity().getString(R.string.mesa_elegida_ocupada), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
            mesaAsignada = 0; //DESELECCIONO LA MESA ASIGNADA PREVIAMENTE
            ((MainActivity) getActivity()).showDialogGridMesas();
        } else if (pedido.getPedido().size() > 0) {
            if (valida_largo_pedido()) {
                return validaComensales();
            } else {
                SingleToast.show(getActivity(), getString(R.string.mensaje_maximo_alcanzado), Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, Color.RED);
            }
        } else {
            SingleToast.show(getActivity(), getString(R.string.no_hay_items), Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, Color.RED);
        }
        return false;
    }

    /**
     * Passes when diners are not required, or when they are required and the order has them.
     * Otherwise it warns, hides the portrait order panel and switches to tab 1.
     */
    private boolean validaComensales() {
        if (MainActivity.isExigirComensales() && pedido.tieneComensales()) {
            return true;
        } else if (!MainActivity.isExigirComensales()) {
            return true;
        } else {
            SingleToast.show(getActivity(), "Cargue comensales", Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, Color.RED);
            if (!((MainActivity) getActivity()).isOrientacionLandscape())
                ((MainActivity) getActivity()).ocultarPedidoPortrait();
            ((MainActivity) getActivity()).fragmentTabs.eligeTab(1);
            return false;
        }
    }

    /**
     * Three-way choice. MESA opens the table grid after the diners check. DELIVERY and EXPRESS set
     * `express` accordingly and open a cancellable client chooser, seeding placeholder clients
     * first in offline demo mode.
     */
    private void alertEligeMesaODelivery() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage("Elige el tipo de pedido");

        alert.setPositiveButton("MESA", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (validaComensales()) {
                    SingleToast.show(getActivity(), getActivity().getString(R.string.elija_una_mesa), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
                    enviar_pedido_desde_mesas = true;
                    ((MainActivity) getActivity()).showDialogGridMesas();
                }
            }
        });
        alert.setNegativeButton("DELIVERY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                express = false;
                SingleToast.show(getActivity(), getActivity().getString(R.string.elija_un_cliente), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
                if (Constants.isProbandoPopappSinConexion()) {
                    if (Tablas.getClientes().size() == 0) {
                        Tablas.getClientes().add(new Cliente(1, "Mostrador", "", "", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                        Tablas.getClientes().add(new Cliente(2, "Comercio Demo", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                        Tablas.getClientes().add(new Cliente(3, "PopApp", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                        Tablas.getClientes().add(new Cliente(4, "Soporte", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                    }
                    showDialogCliente(true);
                } else {
                    showDialogCliente(true);
                }
            }
        });
        alert.setNeutralButton("EXPRESS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                express = true;
                SingleToast.show(getActivity(), getActivity().getString(R.string.elija_un_cliente), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
                if (Constants.isProbandoPopappSinConexion()) {
                    if (Tablas.getClientes().size() == 0) {
                        Tablas.getClientes().add(new Cliente(1, "Mostrador", "", "", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                        Tablas.getClientes().add(new Cliente(2, "Comercio Demo", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                        Tablas.getClientes().add(new Cliente(3, "PopApp", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                        Tablas.getClientes().add(new Cliente(4, "Soporte", "Calle Ejemplo 100, Ciudad Demo", "5490000000000", "-", Cliente.ResponsabilidadIVA.CF, false, true));
                    }
                    showDialogCliente(true);
                } else {
                    showDialogCliente(true);
                }

            }
        });
        alert.show();
    }

    /**
     * Same single-instance pattern as `showDialogMozo`; the instance is kept so `selectClient` and
     * `revisaYActualizaDialogCliente` can reach it.
     */
    private void showDialogCliente(boolean conOpcionCancelar) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialogClientes");
        if (prev != null) {
            ft.remove(prev);
        }
        // Create and show the dialog.
        dialogCliente = DialogChooseCliente.newInstance(conOpcionCancelar);
        dialogCliente.show(ft, "dialogClientes");
    }

    /**
     * Orders of 20 items or fewer always pass. Longer ones are serialised as
     * "idfraccion|cantidad|observacion|" per item and rejected once that text reaches
     * `CANTIDAD_MAXIMA_DE_ITEMS_UDP` characters. For example, 21 items of 7 characters each make
     * 147 characters to compare against the limit.
     */
    private boolean valida_largo_pedido() {
        if (pedido.getPedido().size() > 20) {
            String texto = "";
            for (int i = 0; i < pedido.getPedido().size(); i++) {
                texto += pedido.getItem(i).getFraccion().getIdfraccion() + "|" + pedido.getItem(i).getCantidad() + "|" + pedido.getItem(i).getObservacion() + "|";
            }
            if (texto.length() >= Constants.CANTIDAD_MAXIMA_DE_ITEMS_UDP) return false;
        }
        return true;
    }

    /**
     * With confirmations on, the question matches the action `confirma_solicitud_enviar` will
     * take. With no pending items it is freeing the table if the order is closed, or requesting
     * the bill if not; with pending items it is sending them. Yes validates again before sending.
     * The floating button is re-enabled whether or not the dialog is answered.
     */
    private void solicitud_boton_enviar() {
        if (Constants.confirmarEnvios) {
            String texto_confirmacion = "";
            if (pedido.getPedido().size() == cantidad_items_enviados) {
                if (pedido.getEstado().equals(Constants.Estado.Cerrado)) {
                    texto_confirmacion = getActivity().getString(R.string.liberar_mesaa) + "?";
                }else{
                    texto_confirmacion = getActivity().getString(R.string.pedir_cuenta) + "?";
                }
            } else {
                texto_confirmacion = getActivity().getString(R.string.enviar_pedido) + "?";
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getActivity().getString(R.string.confirmar));
            alert.setMessage(texto_confirmacion);
            alert.setIcon(R.mipmap.ic_reminder);
            alert.setNeutralButton(getActivity().getString(R.string.cancelar), null);
            alert.setPositiveButton(getActivity().getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (valida_datos_a_enviar(false)) {
                        confirma_solicitud_enviar();
                    }
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else {
            confirma_solicitud_enviar();
        }
        floatingEnviar.setEnabled(true);
    }

    /**
     * Chooses the outgoing message. With sent items and nothing pending, a closed order frees its
     * table and an open one requests the bill. An express client order with nothing sent first
     * asks for the payment type. Any other order with nothing sent is new and paid "1"; with sent
     * items and pending ones it becomes an addition.
     */
    private void confirma_solicitud_enviar() {
        String textoPedido = "";

        if (cantidad_items_enviados > 0 && pedido.getPedido().size() == cantidad_items_enviados) {
            if (pedido.getEstado().equals(Constants.Estado.Cerrado)) {
                textoPedido = liberarMesa();
            } else {
                textoPedido = pedidoDeCuenta();
            }
            paso2ConfirmaSolicitudEnviar(textoPedido);
        } else {
            if(cantidad_items_enviados == 0 && pedido != null && pedido.getCliente()!=null && express){
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage("Elija tipo de cobro");
                // "1" and "2" are the payment codes passed to `pedidoNuevo` for cash and card; the
                // non-express path always uses "1".
                alert.setPositiveButton("EFECTIVO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String textoPedido = pedidoNuevo("1");
                        Collections.sort(Tablas.getOrdenesAux());
                        paso2ConfirmaSolicitudEnviar(textoPedido);
                    }
                });
                alert.setNegativeButton("TARJETA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String textoPedido = pedidoNuevo("2");
                        Collections.sort(Tablas.getOrdenesAux());
                        paso2ConfirmaSolicitudEnviar(textoPedido);
                    }
                });
                alert.setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
            else if (cantidad_items_enviados == 0) {
                textoPedido = pedidoNuevo("1");
                paso2ConfirmaSolicitudEnviar(textoPedido);
            }
            else {
                textoPedido = modificacion_pedido();
                paso2ConfirmaSolicitudEnviar(textoPedido);
            }
            // This sort runs at once, so in the express case it happens before the payment dialog
            // is answered; the payment buttons sort again once the order is added.
            Collections.sort(Tablas.getOrdenesAux());
        }
    }

    /**
     * `nuevo_pedido` runs first and replaces `pedido`, so from here on the field no longer refers
     * to the order just sent; the message was already built by the caller. Toasts differ for
     * offline demo, Wi-Fi and no Wi-Fi, and only non-demo mode transmits through the activity.
     */
    private void paso2ConfirmaSolicitudEnviar(String textoPedido) {

        nuevo_pedido(); //aca se actualiza la mesa_elegida

        if (Constants.isProbandoPopappSinConexion()) {
            SingleToast.show(getActivity(), getActivity().getString(R.string.solicitud_enviada), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.GREEN);
        } else if (WifiConfig.isConnectedToWifi(this.getActivity())) {
            SingleToast.show(getActivity(), getActivity().getString(R.string.enviando_solicitudd), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
        } else {
            SingleToast.show(getActivity(), getActivity().getString(R.string.solicitud_agregada_a_lista), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
        }

        if (!Constants.isProbandoPopappSinConexion()) {
            ((MainActivity) getActivity()).updateUIFeedConexionEnvioTrue(true, true, getActivity().getString(R.string.enviando_solicitudd), 0);
            ((MainActivity) getActivity()).enviarMensajePorProtocolo(textoPedido);
        }
    }

    /**
     * In demo mode, items in Atencion move to PorPreparar and demo notifications are queued. The
     * order is then marked PorPreparar and not sent. The message is built before the sort, while
     * the new items still follow the first `cantidad_items_enviados` positions, and the sorted
     * order is saved with `updateOrdenAux`.
     */
    private String modificacion_pedido() {
        //modifica los datos del pedido por el nuevo estado del pedido con nuevos items
        if (Constants.isProbandoPopappSinConexion()) {
            pedido.actualizaEstadoItems(Constants.Estado.Atencion, Constants.Estado.PorPreparar,true);
            generarNotificacionesDemo(pedido);
        }
        pedido.setEstado(Constants.Estado.PorPreparar);

        pedido.setEnviado(false);
        String mensaje = ((MainActivity) getActivity()).mensajeAgregarAlPedido(pedido, pedido.getPedido(), cantidad_items_enviados);
        if (!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR) Collections.sort(pedido.getPedido());
        DatabaseHelper.updateOrdenAux(pedido);
        return mensaje;
    }

    /**
     * Clamps a negative `times_demo` to 0 and queues a "preparing" and a "ready" notification for
     * this order's id.
     */
    private void generarNotificacionesDemo(OrdenAux pedido) {
        if (((MainActivity) getActivity()).times_demo < 0) ((MainActivity) getActivity()).times_demo = 0;
        Tablas.getNotificacionesDemo().add(new Notificacion(0, R.drawable.circulo_amarillo, getActivity().getString(R.string.estado_preparando), "", "", false, pedido.getIdorden()));
        Tablas.getNotificacionesDemo().add(new Notificacion(0, R.drawable.circulo_verde, getActivity().getString(R.string.estado_listo), "", "", false, pedido.getIdorden()));
    }

    /**
     * Registers the current order in `Tablas` and stores it with `insertOrdenAux`. Only orders
     * without a client take `mesaAsignada` as their table. Client orders get the delivery or
     * express message carrying `mediopago`, and table orders get the plain new-order message.
     */
    public String pedidoNuevo(String mediopago) {
        //agrego el pedido y guardo a ordenesaux
        Tablas.getOrdenesAux().add(pedido);
        if (pedido.getCliente() == null) {
            pedido.setMesa(mesaAsignada);
        }
        if (Constants.isProbandoPopappSinConexion()) {
            pedido.actualizaEstadoItems(Constants.Estado.Atencion, Constants.Estado.PorPreparar,true);
            generarNotificacionesDemo(pedido);
        }

        pedido.setEstado(Constants.Estado.PorPreparar);
        pedido.setEnviado(false);


        if (!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR) Collections.sort(pedido.getPedido());
        DatabaseHelper.insertOrdenAux(pedido);
        ((MainActivity) getActivity()).actualiza_total_mesas_atendidas();
        ((MainActivity) getActivity()).actualiza_adapters_mesas();

        return pedido.getCliente() != null ? ((MainActivity) getActivity()).mensajePedidoNuevoDelivery(pedido,express, mediopago) : ((MainActivity) getActivity()).mensajePedidoNuevo(pedido);

    }

    /**
     * The bill message is built before the state changes to Cerrado. In demo mode, items are
     * closed, the order is marked sent and a "charged" notification is queued; otherwise it stays
     * unsent until the server answers. The database keeps the state as its enum ordinal.
     */
    private String pedidoDeCuenta() {
        String mensaje = ((MainActivity) getActivity()).mensajePedidoDeCuenta(this.pedido);
        pedido.setEstado(Constants.Estado.Cerrado);
        if (Constants.isProbandoPopappSinConexion()) {
            pedido.actualizaEstadoItems(Constants.Estado.Cerrado, true);
            pedido.setEnviado(true,Tablas.false0true1(true));
            if (((MainActivity) getActivity()).times_demo < 0) ((MainActivity) getActivity()).times_demo = 0;
            Tablas.getNotificacionesDemo().add(new Notificacion(0, R.drawable.notif_cobrado, getActivity().getString(R.string.estado_cerrado), "", "", false, pedido.getIdorden()));
        }
        else{
            pedido.setEnviado(false, Tablas.false0true1(false));
        }
        DatabaseHelper.updateEstadoOrdenAux(pedido.getIdorden(), Constants.Estado.Cerrado.ordinal());
        return mensaje;
    }

    /**
     * The message is built while the order still exists; the order is then removed from the
     * database and from `Tablas` by id, and the table totals are refreshed.
     */
    private String liberarMesa() {
        String mensaje = ((MainActivity) getActivity()).mensajeLiberarMesa(this.pedido);
        DatabaseHelper.deleteOrdenAux(this.pedido);
        Tablas.elimina_orden_por_idOrdenAux(this.pedido.getIdorden());
        //Actualizo el gridview de las mesas
        ((MainActivity) getActivity()).actualiza_total_mesas_atendidas();
        return mensaje;
    }

    /**
     * Replaces the order and rebinds the list to it.
     */
    public void nuevo_pedido() {
        crear_pedido();
        actualiza_mesa();
    }

    /**
     * Starts an empty order with a new id from `Tablas`. In multi-user mode it uses the last
     * waiter chosen, otherwise the current one. The table is 0, the note is "0" and the list is
     * empty. Sent count and picked table reset to 0. The null check lets `newInstance` call this
     * before the view exists.
     */
    public void crear_pedido() {
        int idorden = Tablas.busca_nuevo_idorden();
        Mozo mozo;
        if(Tablas.esMultiUsuario()) mozo = Tablas.getLastMozo();
        else mozo = Tablas.getMozoActual();
        pedido = new OrdenAux(idorden, 0, mozo, Constants.Estado.Atencion, false, new ArrayList<OrdenItemAux>(), "0", 0,null, 0, 0);
        cantidad_items_enviados = 0;
        mesaAsignada = 0;
        if(buttonShowQR != null ){
            buttonShowQR.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the view, since `lista_pedido` and the table button are used. A new adapter is created
     * because the order's list instance changed, and the table button zooms to signal the reset.
     */
    public void actualiza_mesa() {
        if (pedido != null && getActivity() != null) {
            pedidoAdapter = new NuevoPedidoAdapter(getActivity(), this, pedido);
            lista_pedido.setAdapter(pedidoAdapter);
            actualiza_total_mesa_boton();
            button_mesa_elegida.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
        }
    }

    /**
     * Scans only pending items, from `cantidad_items_enviados` onward, for the same product with
     * note "0" that is not marked as entry. On a match it increments that item and returns its new
     * quantity; otherwise it returns 0 with nothing changed. For example, a pending match at
     * quantity 2 becomes 3, and 3 is returned.
     */
    public int busca_item_en_pedido(int fraccion_id_item) {
        // busca el item considerando los items enviados y sin obervacion solamente
        int posicion;
        for (posicion = cantidad_items_enviados; posicion < pedido.getPedido().size(); posicion++) {
            OrdenItemAux item = pedido.getItem(posicion);
            if (item.getFraccion().getIdfraccion() == fraccion_id_item && item.getObservacion().equals("0") && !item.isEntrada()) {
                break; //busco solo la fraccion sin observacion y no entrada
            }
        }
        if (posicion < pedido.getPedido().size()) {
            pedido.getItem(posicion).incrementaCantidad();
            return pedido.getItem(posicion).getCantidad();
        } else {
            return 0;
        }
    }

    /**
     * `ver_observacion` stores the row index and the item before calling this, so they are set by
     * the time the dialog opens.
     */
    public void showDialogObservaciones() {
        DialogObservaciones dialog = new DialogObservaciones();
        dialog.show(manager, "dialogObservaciones");
    }

    /**
     * Asks for a new quantity, with the title showing the current one. The OK listener is replaced
     * in `onShow` so invalid input keeps the dialog open, which the builder's default button
     * behaviour would not do. Empty input, non-numbers and values at or below 0 each get their own
     * toast. A value beyond int range also fails `Integer.valueOf` and gets the not-a-number
     * toast, while "12" sets 12 and closes.
     */
    public void showDialogCantidad(final OrdenItemAux item_aux) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(item_aux.getCantidad() + " " + item_aux.getFraccion().getNombreComidaComp());
        TextInputLayout til = new TextInputLayout(getActivity());
        til.setHint("Cantidad");
        final AppCompatEditText edittext = new AppCompatEditText(getActivity());
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        til.setPadding(16, 16, 16, 16);
        til.addView(edittext);
        alertDialog.setView(til);
        alertDialog.setPositiveButton("OK", null);
        alertDialog.setNegativeButton("CANCELAR", null);
        final AlertDialog alert = alertDialog.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button botonOk = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                botonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String cantidad = edittext.getText().toString();
                        if (!TextUtils.isEmpty(cantidad)) {
                            try {
                                int cantidad_editada = Integer.valueOf(cantidad);
                                if (cantidad_editada > 0) {
                                    item_aux.setCantidad(cantidad_editada);
                                    actualiza_total_mesa_boton();
                                    pedidoAdapter.notifyDataSetChanged();
                                    alert.dismiss();
                                } else {
                                    Toast.makeText(getActivity(), "Cantidad debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "Cantidad debe ser número ", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Cantidad no debe ser vacia", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Requests the keyboard for the field once the dialog is on screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        alert.show();
    }

    /**
     * Clears the client, so the order reverts to a table order on the next redraw.
     */
    public void limpiaCliente() {
        if(pedido != null && pedido.getCliente()!=null) {
            pedido.setCliente(null);
        }
    }

    /**
     * `busca_orden_por_idCliente` returns -1 when no order has this client, and only then is the
     * client accepted; a duplicate gets a red toast. Accepting closes the chooser and drops any
     * picked table, since `pedidoNuevo` copies `mesaAsignada` only for orders without a client.
     * With `confirmar` true it validates and sends immediately.
     */
    public void selectClient(Cliente cliente, boolean confirmar) {
        if (Tablas.busca_orden_por_idCliente(cliente.getIdCliente()) == -1) {
            if (dialogCliente != null) {
                dialogCliente.dismiss();
            }
            mesaAsignada = 0;
            pedido.setCliente(cliente);
            actualiza_total_mesa_boton();
            if(confirmar) {
                if (valida_datos_a_enviar(false)) {
                    confirma_solicitud_enviar();
                }
            }
        } else {
            SingleToast.show(getActivity(), "Ya existe un pedido con ese cliente", Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, Color.RED);
        }
    }
    /**
     * Closes the chooser, drops any picked table and records the waiter in `Tablas` as the last
     * one, which `crear_pedido` uses for later orders in multi-user mode. It then sets the waiter
     * on this order. Both paths redraw; the confirm path also validates and sends.
     */
    public void selectMozo(Mozo mozo, boolean confirmar) {
        if (dialogChooseMozo != null) {
            dialogChooseMozo.dismiss();
        }
        mesaAsignada = 0;
        Tablas.setLastMozo(mozo);
        pedido.setMozo(mozo);
        if (confirmar) {
            actualiza_total_mesa_boton();
            if (valida_datos_a_enviar(false)) {
                confirma_solicitud_enviar();
            }
        } else {
            actualiza_total_mesa_boton();
        }
    }

    /**
     * Refreshes the chooser's list only while it is on screen.
     */
    public void revisaYActualizaDialogCliente() {
        if (dialogCliente != null && dialogCliente.isVisible()){
            dialogCliente.actualizaAdapter();
        }
    }


}
