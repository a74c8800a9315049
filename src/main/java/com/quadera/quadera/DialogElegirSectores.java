/*
 * Lets the user switch sectors on or off by editing the shared Sector objects from Tablas
 * directly, then keeps or undoes those edits when the dialog closes. On open, each sector's flag
 * is copied into valores_al_entrar. Cancel writes those copies back. Accept requires at least one
 * active sector, then saves every flag to the database, reloads the table list, and refreshes the
 * table grid adapter if it exists. Select all, clear all and row taps change only the in-memory
 * flags and redraw the list.
 */
package com.quadera.quadera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DialogElegirSectores extends AppCompatDialogFragment {
    private Button cerrar;
    private Button aceptar;
    private ListView listSectores;
    private MainActivity mainActivity;
    private ArrayList<Sector> sectores;
    /**
     * Public so the button listeners and row listeners can redraw the list after changing flags.
     */
    public ListViewSectoresAdapter sectoresAdapter;
    private Button selecTodo;
    private Button deSelecTodo;
    private ArrayList<Boolean> valores_al_entrar; //sirve para saber que sector estaba seleccionado al entrar, por si se cancela no tenga efecto los cambios


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_elegir_sectores, container);
        // Not cancelable, so leaving is only through the cancel or accept buttons, which restore
        // or save the state. Set on the fragment, which hands its flag to the dialog once it is
        // created.
        setCancelable(false);

        mainActivity = (MainActivity) getActivity();
        TextView tituloChooser = (TextView) v.findViewById(R.id.titulo_sectores);
        tituloChooser.setTypeface(mainActivity.RobotoCBold);

        valores_al_entrar = new ArrayList<>();
        // This list holds the same objects the rest of the app reads, so changes made here are
        // visible elsewhere before accept or cancel.
        sectores = Tablas.getSectores();
        for (Sector sector : sectores) {
            valores_al_entrar.add(sector.isActivado());
        }

        cerrar = (Button) v.findViewById(R.id.boton_cancelar_chooser);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Restores flags by index, which relies on sectores keeping the same size and
                // order it had when the snapshot was taken.
                for (int i = 0; i < sectores.size(); i++) {
                    sectores.get(i).setActivado(valores_al_entrar.get(i)); //vuelvo el valor al original
                }
                DialogElegirSectores.this.dismiss();
            }
        });

        aceptar = (Button) v.findViewById(R.id.boton_guardar_chooser);
        aceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If no sector is active, the dialog stays open and shows a red message, and
                // nothing is written to the database.
                if (validaQueHayaUnSectorElegido()) {
                    for (Sector sector : sectores) {
                        // Every sector is written, not only the ones that changed.
                        DatabaseHelper.updateSectorActivado(sector.getIdsector(), sector.isActivado());
                    }
                    // Reloads the table list only after the flags are saved.
                    Tablas.carga_lista_mesas();
                    // The grid adapter is refreshed only when one exists.
                    if (DialogGridMesas.getMesasAdapter() != null) {
                        DialogGridMesas.getMesasAdapter().notifyDataSetChanged();
                    }
                    DialogElegirSectores.this.dismiss();
                } else {
                    SingleToast.show(getActivity(), mainActivity.getString(R.string.debe_elegir_sector), Toast.LENGTH_LONG, R.dimen.texto_row_pedido_tipos, Color.RED);
                }
            }
        });

        selecTodo = (Button) v.findViewById(R.id.boton_selecTodo);
        selecTodo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < sectores.size(); i++) {
                    sectores.get(i).setActivado(true);
                }
                sectoresAdapter.notifyDataSetChanged();
            }
        });

        deSelecTodo = (Button) v.findViewById(R.id.boton_deSelecTodo);
        deSelecTodo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < sectores.size(); i++) {
                    sectores.get(i).setActivado(false);
                }
                sectoresAdapter.notifyDataSetChanged();
            }
        });

        listSectores = (ListView) v.findViewById(R.id.lista_sectores);
        sectoresAdapter = new ListViewSectoresAdapter();
        listSectores.setAdapter(sectoresAdapter);
        return v;
    }


    /**
     * Returns true at the first active sector. An empty list returns false, so accept is refused.
     */
    private boolean validaQueHayaUnSectorElegido() {
        for (Sector sector : sectores) {
            if (sector.isActivado()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the row's radio button so recycled rows skip findViewById.
     */
    class ViewHolder {
        RadioButton rdbutton;
    }

    class ListViewSectoresAdapter extends ArrayAdapter<Sector> {
        /**
         * ArrayAdapter writes each Sector's toString into R.id.radioButton. getView then replaces
         * that text with the sector name.
         */
        ListViewSectoresAdapter() {
            super(getActivity(),
                    R.layout.row_dialog_elegir_sector,
                    R.id.radioButton, sectores);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The parent class inflates new rows or reuses convertView. A holder is created only
            // for newly inflated rows.
            View row = super.getView(position, convertView, parent);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                holder.rdbutton = (RadioButton) row.findViewById(R.id.radioButton);
                holder.rdbutton.setTypeface(mainActivity.RobotoRegular);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            holder.rdbutton.setText(sectores.get(position).getNombre());
            // The checked state is set from the model on every bind, because recycled rows still
            // carry the previous sector's state.
            holder.rdbutton.setChecked(sectores.get(position).isActivado());
            holder.rdbutton.setVerticalScrollbarPosition(position);
            // The listener is replaced on each bind, so it always refers to the row's current
            // position.
            holder.rdbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is toggled in the model and the list is redrawn to show it. A
                    // RadioButton cannot uncheck itself when tapped, so this is the only way to
                    // turn a sector off from its row.
                    if (sectores.get(position).isActivado()) {
                        sectores.get(position).setActivado(false);
                    } else {
                        sectores.get(position).setActivado(true);
                    }
                    sectoresAdapter.notifyDataSetChanged();
                }
            });
            return row;
        }
    }

}
