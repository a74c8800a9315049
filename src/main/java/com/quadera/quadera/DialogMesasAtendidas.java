/*
 * Shows each order in Tablas.getOrdenesAux() as a grid cell with its table number or client name,
 * its total, a background colour for its state and an icon for whether it was sent. Tapping a cell
 * loads that order into the PedidoFragment with every item counted as sent and closes the dialog.
 * If the current order has unsent items, the user must confirm first, because those items would be
 * lost. The adapter is static so other code can refresh the open grid, and onDestroyView clears
 * it.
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

public class DialogMesasAtendidas extends AppCompatDialogFragment implements AdapterView.OnItemClickListener {

    TextView textViewPorCocinar, textViewPreparando, textViewListo,textViewCerrado;
    PedidoFragment fragmentPedido;
    GridView grid_mesas;
    private static MesasAdapter mesasAdapter;
    MainActivity mainActivity;


    static class ViewHolder {
        TextView nummesa, comensales ,total;
        ImageView estado;
    }
    public static MesasAdapter getMesasAdapter() {
        return mesasAdapter;
    }

    public static void setMesasAdapter(MesasAdapter mesasAdapter) {
        DialogMesasAtendidas.mesasAdapter = mesasAdapter;
    }

    /**
     * Backed by the list Tablas.getOrdenesAux() returns, so changes made to that list show once
     * the adapter is notified.
     */
    class MesasAdapter extends ArrayAdapter<OrdenAux> {

        MesasAdapter() {
            super(getActivity(), R.layout.cell_grid_mesas_atendidas, R.id.num_mesa, Tablas.getOrdenesAux());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // When the shared list has shrunk below this position, the recycled view is returned
            // as it is, without any binding.
            if (position>=Tablas.getOrdenesAux().size()){
                return convertView;
            }
            View row = super.getView(position, convertView, parent);

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                holder.nummesa = (TextView) row.findViewById(R.id.num_mesa);
                holder.comensales =  (TextView) row.findViewById(R.id.textViewCantidadComensales);
                holder.total = (TextView) row.findViewById(R.id.textViewTotalMesa);
                holder.estado = (ImageView) row.findViewById(R.id.imageViewEstadoPedido);
                holder.nummesa.setTypeface(((MainActivity) getActivity()).RobotoCBold);
                holder.comensales.setTypeface(((MainActivity) getActivity()).RobotoCRegular);
                holder.total.setTypeface(((MainActivity) getActivity()).RobotoCRegular);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // Reads the order from the same list the adapter wraps, so the label, total and
            // colours match the cell's position.
            OrdenAux orden=Tablas.getOrdenesAux().get(position);

            // Orders with a client show the client's name in place of the table number.
            if (orden.getCliente()==null){
                holder.nummesa.setText(""+orden.getMesa());
            } else {
                holder.nummesa.setText(orden.getCliente().getNombre());
            }

            holder.total.setText("$ "+((MainActivity)getActivity()).df.format(orden.getTotal()));

            // The background follows the state: red for PorPreparar, yellow for Preparando, green
            // for Listo, and blue for any other state such as Cerrado.
            switch (orden.getEstado()){
                case PorPreparar:
                    holder.nummesa.setBackgroundColor(Color.RED);
                    break;
                case Preparando:
                    holder.nummesa.setBackgroundColor(Color.parseColor(((MainActivity) getActivity()).color_amarillo));
                    break;
                case Listo:
                    holder.nummesa.setBackgroundColor(Color.parseColor(((MainActivity) getActivity()).color_verde));
                    break;
                default:
                    holder.nummesa.setBackgroundColor(Color.parseColor(((MainActivity) getActivity()).color_azul));
                    break;
            }
            // Unsent orders, such as one that was just given new items, show the sending icon
            // until isEnviado turns true.
            if (orden.isEnviado()){
                holder.estado.setImageResource(R.mipmap.ic_enviado);
            } else {
                holder.estado.setImageResource(R.mipmap.ic_enviando_negro);
            }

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


        View rootView = inflater.inflate(R.layout.dialog_mesas_atendidas, container);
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


        grid_mesas = (GridView) rootView.findViewById(R.id.grid_mesas_atendidas);
        setMesasAdapter(new MesasAdapter());

        grid_mesas.setAdapter(getMesasAdapter());
        grid_mesas.setOnItemClickListener(this);
        // Wider cells than the table grid: 4 per row in landscape, 2 in portrait.
        if (mainActivity.isOrientacionLandscape()) {
            grid_mesas.setNumColumns(4);
        } else {
            grid_mesas.setNumColumns(2);
        }

    }
    /**
     * Makes ordenAux the fragment's order and sets the sent count to its item count, so every item
     * counts as sent; in portrait the order panel is shown before the dialog closes.
     */
    private void elige_pedido_mesa_atendida(OrdenAux ordenAux) {
        fragmentPedido.setPedido(ordenAux);
        fragmentPedido.setMesaAsignada(0);
        fragmentPedido.setCantidad_items_enviados(ordenAux.getPedido().size());
        fragmentPedido.actualiza_mesa();
        if (!mainActivity.isOrientacionLandscape()) mainActivity.mostrarPedidoPortrait();
        dismiss();
    }
    /**
     * The position indexes the same shared list the adapter draws. With 3 items and 3 sent, the
     * tapped order opens at once; with 3 items and 1 sent, the two unsent items would be lost, so
     * the user must choose Si, which runs verifica_modificacion_pedido first.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));

        // verificamos si todos los items del pedido actual fueron enviados
        if (fragmentPedido.getPedido().getPedido().size()==fragmentPedido.getCantidad_items_enviados()) {
            elige_pedido_mesa_atendida(Tablas.getOrdenesAux().get(position));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.atencion));
            builder.setMessage(mainActivity.getString(R.string.mensaje_perdida_pedido_actual));
            builder.setIcon(R.mipmap.ic_alerta);
            builder.setNeutralButton(mainActivity.getString(R.string.no), null);
            builder.setPositiveButton(mainActivity.getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    fragmentPedido.verifica_modificacion_pedido();
                    elige_pedido_mesa_atendida(Tablas.getOrdenesAux().get(position));
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }


    }

}
