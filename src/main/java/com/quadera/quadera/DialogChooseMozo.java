/*
 * Shows the users from Tablas.getMozos() as a searchable list in a dialog. The list holds the
 * copies made by copiaDe, with its exclusions applied. Each search change goes through
 * onQueryTextChange into filterItems, which rebuilds the list with no size cap and hands it to the
 * adapter. The sendIntent flag travels in the arguments set by newInstance, is read in onCreate,
 * and is passed to AdapterMozo when onCreateView builds the list.
 */
package com.quadera.quadera;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quadera.quadera.tallyutil.TallyMethods;
import com.quadera.quadera.ui.AdapterMozo;

import java.util.ArrayList;

public class DialogChooseMozo extends DialogFragment implements SearchView.OnQueryTextListener {

    private ImageView imageAtras;
    private SearchView searchView;
    private RecyclerView recycle;
    private AdapterMozo adapter;
    private String textoABuscar;
    private ArrayList<Mozo> mozos;
    private String filtro;
    private boolean sendIntent;
    private String nombreNuevoMozoAux = null;

    static DialogChooseMozo newInstance(boolean sendIntent) {
        DialogChooseMozo dialog = new DialogChooseMozo();
        Bundle args = new Bundle();
        args.putBoolean("ar.com.tally.moms.sendIntent", sendIntent);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; without them getArguments() returns null.
        sendIntent = getArguments().getBoolean("ar.com.tally.moms.sendIntent", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_choose_mozo, container, false);
        findViews(v);
        getDialog().setTitle("Elige un usuario");
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return v;
    }

    private void findViews(View v) {
        imageAtras = v.findViewById(R.id.imageAtras);
        searchView = v.findViewById(R.id.searchView);
        recycle = v.findViewById(R.id.recycler);

        imageAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        searchView.setOnQueryTextListener(this);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycle.setLayoutManager(layoutManager);
        // Every user that copiaDe returns is listed; unlike the client chooser, this list has no
        // result cap.
        adapter = new AdapterMozo(copiaDe(), getActivity(), false, sendIntent);
        recycle.setAdapter(adapter);
        recycle.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Splits the query as the client chooser does, into non-empty tokens separated by spaces. For
     * example, "juan  g" gives [juan, g], and spaces alone give none.
     */
    private ArrayList<String> getFiltros(String nuevoTexto) {
        ArrayList<String> filtros = new ArrayList<>();
        if (nuevoTexto.contains(" ")) {
            nuevoTexto += " ";
            String aux = "";
            for (int i = 0; i < nuevoTexto.length(); i++) {
                if (nuevoTexto.charAt(i) != ' ') aux = aux + nuevoTexto.charAt(i);
                else {
                    if (aux.length() > 0) {
                        filtros.add(aux);
                        aux = "";
                    }
                }
            }
        } else filtros.add(nuevoTexto);

        return filtros;
    }

    /* *********************************** BUSQUEDA ************************************ */

    void filterItems(String newText) {
        filtro = newText;
        if (mozos == null) mozos = copiaDe();
        // An empty query restores the full list, with the adapter unfiltered.
        if (newText == null || newText.length() == 0) {
            mozos = copiaDe();
            adapter.setFiltered(false);
        } else {
            adapter.setFiltered(true);
            newText = TallyMethods.reemplazaacentos(newText);
            ArrayList<Mozo> listaAuxMozo = new ArrayList<>();
            ArrayList<String> filtros = getFiltros(newText);

            // Keeps, in table order, each user whose filtrarItem accepts the tokens. A query made
            // only of spaces has no tokens, so it shows everyone while the adapter stays filtered.
            if (filtros.size() > 0) {
                for (Mozo mz : copiaDe()) {
                    if (mz.filtrarItem(filtros)) {
                        listaAuxMozo.add(mz);
                    }
                }
            } else {
                listaAuxMozo = copiaDe();
            }
            mozos = listaAuxMozo;
            adapter.updateFiltro(filtros);
        }

        adapter.animateTo(mozos);
        recycle.scrollToPosition(0);
    }

    // Excluye el usuario 998 y muestra el 999 como "Sin Asignar"
    private ArrayList<Mozo> copiaDe() {
        // Builds new Mozo objects field by field, so filtering never touches the stored ones; a
        // null table gives an empty list.
        ArrayList<Mozo> arrayListC = new ArrayList<>();
        if (Tablas.getMozos() != null) {
            for (Mozo mo : Tablas.getMozos()) {
                if (mo.getDnimozo() != 998) {
                    if (mo.getDnimozo() != 999) arrayListC.add(new Mozo(mo.getDnimozo(), mo.getNommozo(), mo.getApellidomozo(), mo.getNummozo(), mo.getContrasenia(), mo.getNomusuario()));
                    else arrayListC.add(new Mozo(mo.getDnimozo(), "Sin Asignar", mo.getApellidomozo(), mo.getNummozo(), mo.getContrasenia(), mo.getNomusuario()));
                }
            }
        }
        return arrayListC;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit is left to the SearchView; filtering already runs on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterItems(newText);
        return true;
    }

    /**
     * Redraws the current rows; it does nothing before onCreateView has built the adapter.
     */
    public void actualizaAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

}
