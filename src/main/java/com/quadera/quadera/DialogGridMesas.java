/*
 * Shows every table in the static mesas list as a grid cell whose icon and text colours follow the
 * table's occupancy and the state of the order that Tablas.busca_orden_por_mesa finds for it. A
 * tap compares the PedidoFragment order's item count with its count of sent items. It then either
 * gives that order the free table, loads the order already stored for the table, or appends the
 * unsent items to that stored order, asking first wherever unsent items would be lost. Sends go
 * through MainActivity, which builds the protocol message; the dialog then refreshes the static
 * adapter, resets the fragment and dismisses itself. setMesas must be called before the view is
 * created, since the adapter is built on that list.
 */
package com.quadera.quadera;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class DialogGridMesas extends AppCompatDialogFragment implements AdapterView.OnItemClickListener {

    TextView textViewPorCocinar, textViewPreparando, textViewListo,textViewCerrado;
    PedidoFragment fragmentPedido;
    GridView grid_mesas;
    /**
     * Static, so others can refresh the open grid; it is replaced on every onCreateView and let go
     * in onDestroyView.
     */
    private static MesasAdapter mesasAdapter;
    /**
     * Backing list for MesasAdapter, passed straight to the ArrayAdapter constructor, so it has to
     * be set before onCreateView builds the adapter.
     */
    private static ArrayList<Mesa> mesas;
    MainActivity mainActivity;


    /**
     * Caches a cell's views in the row tag, so recycled cells skip the findViewById calls and the
     * typeface setup.
     */
    static class ViewHolder {
        TextView nummesa;
        TextView ocupadaPor;
        ImageView estadomesa;
    }
    public static MesasAdapter getMesasAdapter() {
        return mesasAdapter;
    }

    public static void setMesasAdapter(MesasAdapter mesasAdapter) {
        DialogGridMesas.mesasAdapter = mesasAdapter;
    }
    public static ArrayList<Mesa> getMesas() {
        return mesas;
    }

    public static void setMesas(ArrayList<Mesa> mesas) {
        DialogGridMesas.mesas = mesas;
    }
    /**
     * Binds each Mesa to a cell: super.getView inflates cell_gridmesas and writes the item's
     * toString into num_mesa, then the code below sets the state icon, the second label and the
     * colour of both labels.
     */
    class MesasAdapter extends ArrayAdapter<Mesa> {

        MesasAdapter() {
            super(getActivity(), R.layout.cell_gridmesas, R.id.num_mesa, getMesas());

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = super.getView(position, convertView, parent);

            ViewHolder holder;

            // Reset to white on every call, so a recycled cell that was drawn black does not keep
            // that colour; only a free table without an order, Preparando and Listo turn it black.
            int color_letra=Color.WHITE;

            // Only freshly inflated rows get a new holder and typefaces; a recycled convertView
            // already carries its holder in the tag.
            if (convertView == null) {

                holder = new ViewHolder();
                holder.nummesa = (TextView) row.findViewById(R.id.num_mesa);
                holder.ocupadaPor =  (TextView) row.findViewById(R.id.textViewMozo);
                holder.estadomesa = (ImageView) row.findViewById(R.id.estado_mesa);
                holder.nummesa.setTypeface(((MainActivity) getActivity()).RobotoCBold);
                holder.ocupadaPor.setTypeface(((MainActivity) getActivity()).RobotoCLight);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Occupied tables show oval2 and their occupant text and skip the order lookup
            // entirely, so their labels stay white.
            if (getMesas().get(position).isOcupada()) {
                holder.estadomesa.setImageResource(R.drawable.oval2);
                holder.estadomesa.setClickable(true);
                holder.ocupadaPor.setText(getMesas().get(position).getOcupadaPor());
            } else {
                // Whatever text is set here can still be replaced below: when the table has no
                // stored order the label is cleared to an empty string.
                if (Constants.isProbandoPopappSinConexion()){
                    holder.ocupadaPor.setText(mainActivity.getString(R.string.sin_conexion));
                } else {
                    Mesa mesa=getMesas().get(position);
                    if (mesa!=null){
                        holder.ocupadaPor.setText(mesa.getOcupadaPor());
                    } else if (Tablas.getMozoActual()!=null){
                        holder.ocupadaPor.setText(Tablas.getMozoActual().getNommozo());
                    } else {
                        holder.ocupadaPor.setText("Ocupada");
                    }

                }

                holder.estadomesa.setClickable(false);
                // For a free table the stored order decides the look: no order gives oval11, black
                // text and a blank label, otherwise the order's state picks the icon.
                OrdenAux orden=Tablas.busca_orden_por_mesa(getMesas().get(position).getNummesa());

                if (orden==null){
                    color_letra=Color.BLACK;
                    holder.estadomesa.setImageResource(R.drawable.oval11);
                    holder.ocupadaPor.setText("");
                } else {
                    // PorPreparar keeps white text on oval4, Preparando and Listo use black text,
                    // and any other state, such as Cerrado, falls to oval6 with white text.
                    switch (orden.getEstado()){
                        case PorPreparar:
                            holder.estadomesa.setImageResource(R.drawable.oval4);
                            break;
                        case Preparando:
                            color_letra=Color.BLACK;
                            holder.estadomesa.setImageResource(R.drawable.oval5);
                            break;
                        case Listo:
                            color_letra=Color.BLACK;
                            holder.estadomesa.setImageResource(R.drawable.oval3);
                            break;
                        default:
                            holder.estadomesa.setImageResource(R.drawable.oval6);
                            break;
                    }
                }
            }
            holder.nummesa.setTextColor(color_letra);
            holder.ocupadaPor.setTextColor(color_letra);

            return row;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {


        View rootView = inflater.inflate(R.layout.dialog_mesas, null);
        // Both references are taken before carga_objetos, which needs mainActivity for the
        // orientation check; the click handlers all work through fragmentPedido.
        mainActivity =(MainActivity) getActivity();
        fragmentPedido=mainActivity.getFragmentPedido();

        carga_objetos(rootView);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The static adapter holds this dialog and its activity, so it goes with the view.
        if (grid_mesas != null && grid_mesas.getAdapter() == getMesasAdapter()) setMesasAdapter(null);
        super.onDestroyView();
    }
    private void carga_objetos(View rootView) {

        textViewPorCocinar = (TextView) rootView.findViewById(R.id.textViewPorCocinar);
        textViewPreparando = (TextView) rootView.findViewById(R.id.textViewCocinando);
        textViewListo = (TextView) rootView.findViewById(R.id.textViewListo);
        textViewCerrado = (TextView) rootView.findViewById(R.id.textViewCerrado);

        textViewPorCocinar.setTypeface(((MainActivity) getActivity()).RobotoCRegular);
        textViewPreparando.setTypeface(((MainActivity) getActivity()).RobotoCRegular);
        textViewListo.setTypeface(((MainActivity) getActivity()).RobotoCRegular);
        textViewCerrado.setTypeface(((MainActivity) getActivity()).RobotoCRegular);


        grid_mesas = (GridView) rootView.findViewById(R.id.grid_mesas);
        // Replaces any earlier static adapter, so outside refreshes now reach this grid.
        setMesasAdapter(new MesasAdapter());

        grid_mesas.setAdapter(getMesasAdapter());
        grid_mesas.setOnItemClickListener(this);
        // Landscape shows 10 tables per row, portrait 5.
        if (mainActivity.isOrientacionLandscape()) {
            grid_mesas.setNumColumns(10);
        } else {
            grid_mesas.setNumColumns(5);
        }

    }
    /**
     * Loads the table's stored order into the fragment and sets the sent count to its item count,
     * so a later tap finds nothing unsent. Callers reach it only after busca_orden_por_mesa found
     * an order for the table; a null result would throw at getPedido().
     */
    private void elige_pedido_mesa_atendida(int nummesa) {
        fragmentPedido.setPedido(Tablas.busca_orden_por_mesa(nummesa));
        fragmentPedido.setMesaAsignada(0);
        fragmentPedido.setCantidad_items_enviados(fragmentPedido.getPedido().getPedido().size());

        fragmentPedido.actualiza_mesa();
        dismiss();
    }
    /**
     * Gives the fragment's order the tapped table, optionally after crear_pedido; when the order
     * is being sent from this grid it goes on to the send step instead of closing.
     */
    private void elige_nueva_mesa( int position, boolean crear_pedido_nuevo) {
        // si se eligio un pedido nuevo, se crea uno nuevo
        if (crear_pedido_nuevo){
            fragmentPedido.crear_pedido();
        }
        fragmentPedido.setMesaAsignada(getMesas().get(position).getNummesa());
        // verificamos si el pedido viene desde mesas o desde la nueva comanda lateral
        if (fragmentPedido.isEnviar_pedido_desde_mesas()){
            solicitud_boton_enviar();
        } else {
            fragmentPedido.actualiza_mesa();
            dismiss();
        }
    }
    /**
     * With confirmarEnvios the send waits for the user: No only refreshes the fragment's table and
     * leaves this grid open, Si validates and sends. Without it, validation runs at once. A failed
     * valida_datos_a_enviar stops here and the grid stays open.
     */
    private void solicitud_boton_enviar(){
        if (Constants.confirmarEnvios){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(mainActivity.getString(R.string.confirmar));
            builder.setMessage(mainActivity.getString(R.string.enviar_pedido) +"?");
            builder.setIcon(R.mipmap.ic_reminder);
            builder.setNeutralButton(mainActivity.getString(R.string.no),  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    fragmentPedido.actualiza_mesa();
                }
            });
            builder.setPositiveButton(mainActivity.getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (fragmentPedido.valida_datos_a_enviar(true)) {
                        confirma_solicitud_enviar();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            if (fragmentPedido.valida_datos_a_enviar(true)) {
                confirma_solicitud_enviar();
            }

        }

    }
    /**
     * Appends the fragment's unsent items to the order stored for nummesa once that order passes
     * the check; No on the confirmation only closes the prompt, leaving the grid open.
     */
    private void solicitud_enviar_modificacion(int nummesa){
        final OrdenAux orden=Tablas.busca_orden_por_mesa(nummesa);
        if (valida_datos_a_enviar_modificacion(orden)){
            if (Constants.confirmarEnvios) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(mainActivity.getString(R.string.confirmar));
                builder.setMessage(mainActivity.getString(R.string.pregunta_agregar_items));

                builder.setIcon(R.mipmap.ic_reminder);
                builder.setNeutralButton(mainActivity.getString(R.string.no), null);
                builder.setPositiveButton(mainActivity.getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        confirma_solicitud_enviar_modificacion(orden);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                confirma_solicitud_enviar_modificacion(orden);
            }
        }
    }
    private boolean valida_datos_a_enviar_modificacion(OrdenAux orden) {
        // A missing order and a closed one get the same red toast and both block the append.
        if (orden==null || orden.getEstado().equals(Constants.Estado.Cerrado)){
            SingleToast.show(getActivity(), mainActivity.getString(R.string.mesa_elegida_cerrada), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos,Color.RED);
            return false;
        }
        return true;
    }
    /**
     * Sends the fragment's order as a new one. The message string is taken from MainActivity
     * first, before crear_pedido and the other fragment calls below run.
     */
    private void confirma_solicitud_enviar(){
        String mensaje = mainActivity.pedidoNuevo();

        // ordenamos por mesa y volvemos a actualizar el listado
        Collections.sort(Tablas.getOrdenesAux());
        // The static adapter is this open grid's, since onCreateView set it; notifying it redraws
        // the cells with the new order state.
        getMesasAdapter().notifyDataSetChanged();
        // The toast only reports the mode: offline test mode says sent, a Wi-Fi connection says
        // sending, and no Wi-Fi says added to the list.
        if (Constants.isProbandoPopappSinConexion()){
            SingleToast.show(getActivity(),mainActivity.getString(R.string.solicitud_enviada), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.TRANSPARENT);
        } else if (WifiConfig.isConnectedToWifi(getActivity())) {
            SingleToast.show(getActivity(),mainActivity.getString(R.string.enviando_solicitudd), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.TRANSPARENT);
        } else {
            SingleToast.show(getActivity(),mainActivity.getString(R.string.solicitud_agregada_a_lista), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.TRANSPARENT);
        }
        fragmentPedido.crear_pedido();
        fragmentPedido.actualiza_mesa();
        fragmentPedido.setEnviar_pedido_desde_mesas(false);
        if (!mainActivity.isOrientacionLandscape()) {
            mainActivity.ocultarPedidoPortrait();
        }

        // In offline test mode no message goes out; otherwise the connection feed is updated and
        // the message built in the first step is sent.
        if (!Constants.isProbandoPopappSinConexion()) {
            ((MainActivity) getActivity()).updateUIFeedConexionEnvioTrue(true, true, mainActivity.getString(R.string.enviando_solicitudd), 0);
            mainActivity.enviarMensajePorProtocolo(mensaje);
        }
        dismiss();

    }
    /**
     * In offline test mode the stored order and the current order's items jump straight to Listo;
     * otherwise the order goes back to PorPreparar. Either way it is flagged not sent, which
     * DialogMesasAtendidas shows with the sending icon.
     */
    private void confirma_solicitud_enviar_modificacion(final OrdenAux orden){

        if (Constants.isProbandoPopappSinConexion()){
            orden.setEstado(Constants.Estado.Listo);
            mainActivity.getOrdenAux().actualizaEstadoItems(Constants.Estado.Listo, true);
        } else {
            orden.setEstado(Constants.Estado.PorPreparar);
        }
        orden.setEnviado(false);

        // mensaje del pedido nuevo
        String mensaje = mainActivity.mensajeAgregarAlPedido(orden, mainActivity.getOrdenAux().getPedido(), fragmentPedido.getCantidad_items_enviados());
        // insertamos el mismo pedido al pedido que se conserva: only the unsent items, the same
        // ones the message carries
        Iterator<OrdenItemAux> iterador = mainActivity.getOrdenAux().getPedido().listIterator(fragmentPedido.getCantidad_items_enviados());
        OrdenItemAux item;
        while (iterador.hasNext()){
            item = iterador.next();
            orden.getPedido().add(item);
        }
        // Persists the new state, the sent flag and the longer item list before the grid is
        // redrawn.
        DatabaseHelper.updateOrdenAux(orden);

        getMesasAdapter().notifyDataSetChanged();
        if (Constants.isProbandoPopappSinConexion()){
            SingleToast.show(getActivity(),mainActivity.getString(R.string.solicitud_enviada), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.TRANSPARENT);
        } else if (WifiConfig.isConnectedToWifi(getActivity())) {
            SingleToast.show(getActivity(),mainActivity.getString(R.string.enviando_solicitudd), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.TRANSPARENT);
        } else {
            SingleToast.show(getActivity(),mainActivity.getString(R.string.solicitud_agregada_a_lista), Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, Color.TRANSPARENT);
        }

        fragmentPedido.crear_pedido();
        fragmentPedido.actualiza_mesa();
        fragmentPedido.setEnviar_pedido_desde_mesas(false);

        if (!Constants.isProbandoPopappSinConexion()) {
            mainActivity.updateUIFeedConexionEnvioTrue(true, true, mainActivity.getString(R.string.enviando_solicitudd), 0);
            mainActivity.enviarMensajePorProtocolo(mensaje);
        }
        dismiss();

    }

    /**
     * Picks an action from two facts: whether the tapped table has a stored order, and how the
     * fragment's item count compares with its sent count.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));

        // verificamos si la mesa elegida no tiene un pedido
        if (Tablas.busca_orden_por_mesa(getMesas().get(position).getNummesa())==null){
            // verificamos si los items fueron enviados todos o si existen algunos nuevos no enviados
            if (fragmentPedido.getCantidad_items_enviados()==0){
                // Nothing sent yet: the current order, with any unsent items, simply takes this
                // table.
                elige_nueva_mesa(position,false);
            } else if (fragmentPedido.getPedido().getPedido().size()==fragmentPedido.getCantidad_items_enviados()) {
                elige_nueva_mesa(position,true);
            } else {
                // Some items sent and some not, e.g. 4 items and 2 sent: picking a table would
                // drop the 2 unsent items, so the user must confirm; Si runs
                // verifica_modificacion_pedido first.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.atencion));
                builder.setMessage(mainActivity.getString(R.string.mensaje_perdida_pedido_actual));
                builder.setIcon(R.mipmap.ic_alerta);
                builder.setNeutralButton(mainActivity.getString(R.string.no), null);
                builder.setPositiveButton(mainActivity.getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        fragmentPedido.verifica_modificacion_pedido();
                        elige_nueva_mesa(position,true);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            // The table already has an order and the current one has nothing unsent: open the
            // table's order.
            if (fragmentPedido.getPedido().getPedido().size()==fragmentPedido.getCantidad_items_enviados()) {
                elige_pedido_mesa_atendida(getMesas().get(position).getNummesa());
            } else if (fragmentPedido.getPedido().getMesa()==-1) {
                elige_pedido_mesa_atendida(getMesas().get(position).getNummesa());
            } else {
                // From the send flow, the unsent items are added to this table's order; otherwise
                // opening the table would drop them, so a warning comes first.
                if (fragmentPedido.isEnviar_pedido_desde_mesas()){
                    solicitud_enviar_modificacion(getMesas().get(position).getNummesa());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.atencion));
                    builder.setMessage(mainActivity.getString(R.string.mensaje_perdida_pedido_actual));
                    builder.setIcon(R.mipmap.ic_alerta);
                    builder.setNeutralButton(mainActivity.getString(R.string.no), null);
                    builder.setPositiveButton(mainActivity.getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            fragmentPedido.verifica_modificacion_pedido();
                            elige_pedido_mesa_atendida(getMesas().get(position).getNummesa());
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        }

    }

}
