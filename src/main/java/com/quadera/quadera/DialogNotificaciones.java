/*
 * Lists notifications in a titleless dialog and acts on a tapped row. idOrden -5 asks MainActivity
 * to rate the app. Other values of -5 or below do nothing. Any other value loads the
 * notification's order into the order fragment, asking for confirmation first when the current
 * order has unsent items. The host must be MainActivity: onCreateView casts getActivity() to it,
 * and the click path works through its order fragment.
 */
package com.quadera.quadera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class DialogNotificaciones extends AppCompatDialogFragment {

    private ListView listViewNotificaciones;
    private MainActivity mainActivity;
    private NotificacionesAdapter notificacionesAdapter;

    /**
     * Returns null until onCreateView has run carga_objetos.
     */
    public NotificacionesAdapter getNotificacionesAdapter() {
        return notificacionesAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notificaciones, null);
        // Throws ClassCastException when the host activity is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        carga_objetos(view);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);
        return view;
    }

    private void carga_objetos(View view) {

        listViewNotificaciones = (ListView) view.findViewById(R.id.listViewNotificaciones);
        notificacionesAdapter = new NotificacionesAdapter(mainActivity);
        listViewNotificaciones.setAdapter(notificacionesAdapter);
        listViewNotificaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));

                // The clicked position indexes Tablas.getNotificaciones() directly, so the
                // adapter's rows must follow that list's order.
                Notificacion notificacion = Tablas.getNotificaciones().get(position);

                // Ids of -5 or below mark entries with no order behind them; only -5 triggers an
                // action.
                if (notificacion.getIdOrden() <= -5) {
                    if (notificacion.getIdOrden() == -5) {
                        ((MainActivity) getActivity()).rateApp("Rate Notificacion");
                    }
                } else {
                    OrdenAux orden = notificacion.getOrden();
                    if (orden != null) {
                        elige_pedido(orden);
                    } else {
                        // The notification points at an order that no longer exists, so a red
                        // toast is shown and the dialog stays open.
                        SingleToast.show(getActivity(), mainActivity.getString(R.string.pedido_no_existe), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.RED);
                    }
                }
            }
        });
    }


    private void rateApp() {
        ((MainActivity) getActivity()).timesMensajePopApp = -2;
        String url = "market://details?id=" + getActivity().getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void elige_pedido(final OrdenAux ordenAux) {

        // When every item of the current order has been sent, nothing would be lost, so the switch
        // happens at once. For example, 3 items with 3 sent switches directly; 3 items with 2 sent
        // asks first.
        if (mainActivity.getOrdenAux().getPedido().size() == mainActivity.getFragmentPedido().getCantidad_items_enviados()) {
            elige_pedido_mesa_atendida(ordenAux);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.atencion));
            builder.setMessage(mainActivity.getString(R.string.mensaje_perdida_pedido_actual));
            builder.setIcon(R.mipmap.ic_alerta);
            // The neutral "no" button has no listener, so it only closes the alert and keeps the
            // current order.
            builder.setNeutralButton(mainActivity.getString(R.string.no), null);
            builder.setPositiveButton(mainActivity.getString(R.string.si), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Runs on the current order before it is replaced by the chosen one.
                    mainActivity.getFragmentPedido().verifica_modificacion_pedido();
                    elige_pedido_mesa_atendida(ordenAux);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Loads the order and sets the table to 0. The sent count is set to the loaded order's item
     * count, so all its items count as sent. For example, a 5-item order sets the count to 5, and
     * a later elige_pedido switches without asking unless items are added.
     */
    private void elige_pedido_mesa_atendida(OrdenAux ordenAux) {
        mainActivity.getFragmentPedido().setPedido(ordenAux);
        mainActivity.getFragmentPedido().setMesaAsignada(0);
        mainActivity.getFragmentPedido().setCantidad_items_enviados(mainActivity.getFragmentPedido().getPedido().getPedido().size());
        mainActivity.getFragmentPedido().actualiza_mesa();
        // Only in portrait is the order view brought forward explicitly; in landscape nothing more
        // is shown before the dialog closes.
        if (!mainActivity.isOrientacionLandscape()) {
            mainActivity.mostrarPedidoPortrait();
        }
        dismiss();
    }



}
