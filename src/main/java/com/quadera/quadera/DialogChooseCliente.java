/*
 * Shows the client table from Tablas.getClientes() as a searchable list and lets the user add a
 * new client. The list holds copies made by copiaDe, first capped at CANT_MAX_BUSCADOR. Every
 * change to the search text goes through onQueryTextChange into filterItems, which rebuilds the
 * list and hands it to the adapter, while tvMostrandoMax shows whether the list was cut. The
 * create button opens a form whose OK handler checks the name and calls creaCliente, which closes
 * this dialog, stores the client and passes it to MainActivity. The sendIntent flag must come
 * through newInstance, since onCreate reads it before onCreateView builds the adapter with it.
 */
package com.quadera.quadera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadera.quadera.modelo.Cliente;
import com.quadera.quadera.tallyutil.TallyMethods;
import com.quadera.quadera.ui.AdapterCliente;

import java.util.ArrayList;

public class DialogChooseCliente extends DialogFragment implements SearchView.OnQueryTextListener {

    private ImageView imageAtras;
    private AppCompatButton buttonNuevo;
    private SearchView searchViewClientes;
    private RecyclerView recycleCleitnes;
    private AdapterCliente adapter;
    private String textoABuscar;
    private ArrayList<Cliente> clientes;
    private String filtro;
    private boolean sendIntent;
    /**
     * Last non-blank values typed in the create form, saved when that form closes and written back
     * into it the next time it opens.
     */
    private String nombreNuevoClienteAux = null, domicilioNuevoClienteAux = null, telefonoNuevoClienteAux = null;
    private AppCompatTextView tvMostrandoMax;
    /**
     * Length of the accent-normalized search text from the previous filterItems call, or 0 after a
     * null query.
     */
    private int cantidadDeCaracteresAnteriores;
    private static final int CANT_MAX_BUSCADOR = 50;


    /**
     * Keeps the flag in the fragment arguments, so onCreate reads it back, including when the
     * system recreates the fragment.
     */
    static DialogChooseCliente newInstance(boolean sendIntent) {
        DialogChooseCliente dialog = new DialogChooseCliente();
        Bundle args = new Bundle();
        args.putBoolean("ar.com.tally.moms.sendIntent", sendIntent);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; a fragment created any other way has no bundle
        // here, and this call fails.
        sendIntent = getArguments().getBoolean("ar.com.tally.moms.sendIntent", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_choose_clientes, container, false);
        findViews(v);
        getDialog().setTitle("Elige un cliente");
        // Asks for the keyboard to open with the dialog, so the user can type in the search field
        // at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return v;
    }

    private void findViews(View v) {
        imageAtras = v.findViewById(R.id.imageAtras);
        buttonNuevo = v.findViewById(R.id.buttonNuevo);
        tvMostrandoMax = v.findViewById(R.id.tvMostrandoMax);
        tvMostrandoMax.setText("Mostrando sólo " + CANT_MAX_BUSCADOR + " resultados");
        searchViewClientes = v.findViewById(R.id.searchViewClientes);
        recycleCleitnes = v.findViewById(R.id.recyclerClientes);

        imageAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // Each text change lands in onQueryTextChange, which runs filterItems.
        searchViewClientes.setOnQueryTextListener(this);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleCleitnes.setLayoutManager(layoutManager);

        // The first screen shows at most CANT_MAX_BUSCADOR copies, e.g. the first 50 of 300
        // clients, so the "showing only" label starts visible when there are more.
        adapter=new AdapterCliente(copiaDe(CANT_MAX_BUSCADOR), getActivity(),false, sendIntent);
        muestraMaximoSiHayMas();
        recycleCleitnes.setAdapter(adapter);
        recycleCleitnes.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        buttonNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogCrearCliente();
            }
        });
    }

    /**
     * Builds the create form in code: three single-line fields in a vertical layout, each refilled
     * from its saved auxiliary value when earlier input exists.
     */
    private void alertDialogCrearCliente() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Crear nuevo cliente");
        LinearLayoutCompat layoutCompat = new LinearLayoutCompat(getActivity());
        layoutCompat.setOrientation(LinearLayoutCompat.VERTICAL);
        // These padding values are in pixels.
        layoutCompat.setPadding(16, 4, 16, 4);

        TextInputLayout nombreET = new TextInputLayout(getActivity());
        final AppCompatEditText eTNombre = new AppCompatEditText(getActivity());
        eTNombre.setHint("Nombre");
        eTNombre.setMaxLines(1);
        eTNombre.setSingleLine(true);
        // The name allows up to 100 characters and the address and phone up to 200; every field
        // also passes through TallyMethods.filterLetra.
        eTNombre.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100), TallyMethods.filterLetra()});
        nombreET.addView(eTNombre);
        layoutCompat.addView(nombreET);
        if (nombreNuevoClienteAux != null) eTNombre.setText(nombreNuevoClienteAux);

        TextInputLayout domET = new TextInputLayout(getActivity());
        final AppCompatEditText eTDomicilio = new AppCompatEditText(getActivity());
        eTDomicilio.setHint("Domicilio");
        eTDomicilio.setMaxLines(1);
        eTDomicilio.setSingleLine(true);
        eTDomicilio.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200), TallyMethods.filterLetra()});
        domET.addView(eTDomicilio);
        layoutCompat.addView(domET);
        if (domicilioNuevoClienteAux != null) {
            eTDomicilio.setText(domicilioNuevoClienteAux);
        }

        TextInputLayout telET = new TextInputLayout(getActivity());
        final AppCompatEditText eTTelefono = new AppCompatEditText(getActivity());
        eTTelefono.setHint("Teléfono");
        eTTelefono.setMaxLines(1);
        eTTelefono.setSingleLine(true);
        eTTelefono.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200), TallyMethods.filterLetra()});
        eTTelefono.setInputType(InputType.TYPE_CLASS_PHONE);
        telET.addView(eTTelefono);
        layoutCompat.addView(telET);
        if (telefonoNuevoClienteAux != null) eTTelefono.setText(telefonoNuevoClienteAux);

        builder.setView(layoutCompat);
        // The listeners are null here because the real OK handler is attached in onShow. That way
        // a failed check leaves the form open, whereas a listener set through the builder closes
        // the dialog on every press.
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("CANCELAR", null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog is shown, which is why the
                // handler is attached in this listener.
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean error = false;
                        boolean existe = false;
                        // Only the name has its accents replaced. The duplicate check compares
                        // that normalized name with each stored name using exact, case-sensitive
                        // equals, so "Ana" and "ana" count as different clients.
                        String nombre = TallyMethods.reemplazaacentos(eTNombre.getText().toString().trim());
                        String domicilio = eTDomicilio.getText().toString().trim();
                        String telefono = eTTelefono.getText().toString().trim();

                        // A blank or whitespace-only name is rejected, and so is a name already in
                        // the table; either error appears on the name field.
                        if (nombre.length() > 0) {
                            if (Tablas.getClientes() != null) {
                                for (Cliente c : Tablas.getClientes()) {
                                    if (nombre.equals(c.getNombre())) {
                                        existe = true;
                                        break;
                                    }
                                }
                            }
                            if (existe) {
                                error = true;
                                eTNombre.setError("Ya existe un cliente con ese nombre");
                            }
                        } else {
                            error = true;
                            eTNombre.setError("No puede ser vacío");
                        }

                        // The client is created and the form closed only when both checks pass.
                        if (!error) {
                            creaCliente(nombre, domicilio, telefono);
                            alertDialog.dismiss();
                        }
                    }
                });

            }
        });
        // Runs on every close, whether through OK, CANCELAR or a touch outside. A blank field
        // leaves its saved value unchanged, so a field the user cleared is refilled with the older
        // text next time.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (eTNombre.getText().toString().trim().length() > 0)
                    nombreNuevoClienteAux = eTNombre.getText().toString().trim();
                if (eTDomicilio.getText().toString().trim().length() > 0)
                    domicilioNuevoClienteAux = eTDomicilio.getText().toString().trim();
                if (eTTelefono.getText().toString().trim().length() > 0)
                    telefonoNuevoClienteAux = eTTelefono.getText().toString().trim();
            }
        });
        // Opens the keyboard over the form as well.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * Closes the chooser first. It then adds the client to the in-memory table, selects it in
     * MainActivity and inserts it in the database. Unless Constants.isProbandoPopappSinConexion()
     * is true, it also sends the message built by mensajeClienteNuevo. The toast and the
     * connection feed report the sending.
     */
    private void creaCliente(String nombre, String domicilio, String telefono) {
        dismiss();
        // The id comes from Cliente.getLast(). Going by the argument order used in copiaDe, the
        // new client gets an empty cuit, IVA type CF, and both eliminado and enServidor set to
        // false.
        Cliente nuevoCliente = new Cliente(Cliente.getLast(), nombre, domicilio, telefono, "", Cliente.ResponsabilidadIVA.CF, false, false);
        Tablas.getClientes().add(nuevoCliente);
        ((MainActivity)getActivity()).seleccionaCliente(nuevoCliente, sendIntent);
        DatabaseHelper.insertCliente(nuevoCliente);
        String msjCliente = ((MainActivity)getActivity()).mensajeClienteNuevo(nuevoCliente);
        if(!Constants.isProbandoPopappSinConexion()) ((MainActivity)getActivity()).enviarMensajePorProtocolo(msjCliente);
        SingleToast.show(getActivity(), "Enviando cliente al servidor...", Toast.LENGTH_SHORT, R.dimen.texto_row_pedido_tipos, 0);
        ((MainActivity)getActivity()).updateUIFeedConexionEnvioTrue(true, true, "Enviando cliente al servidor...", 0);
    }

    /**
     * Splits the query on spaces into non-empty tokens; a trailing space is appended so the loop
     * adds the last token. For example, "ana  perez" gives [ana, perez], "ana" gives [ana], and "
     * " gives an empty list. Only the space character separates tokens.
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
        if (clientes == null) {
            clientes = copiaDe(CANT_MAX_BUSCADOR);
            muestraMaximoSiHayMas();
        }
        // An empty query goes back to the first CANT_MAX_BUSCADOR clients, with the adapter
        // unfiltered.
        if (newText == null || newText.length() == 0) {
            clientes = copiaDe(CANT_MAX_BUSCADOR);
            adapter.setFiltered(false);
            muestraMaximoSiHayMas();
        } else {
            adapter.setFiltered(true);
            // Accents are replaced before tokenizing, so the tokens and the stored length both use
            // the normalized text.
            newText = TallyMethods.reemplazaacentos(newText);
            ArrayList<Cliente> listaAuxCliente = new ArrayList<>();

            ArrayList<String> filtros = getFiltros(newText);

            // Compares the text with the previous query length. Whether the text grew or shrank,
            // the full table from copiaDe(0) is scanned, not the list currently shown.
            if (cantidadDeCaracteresAnteriores < newText.length()) {
                if(filtros.size() > 0) {
                    tvMostrandoMax.setVisibility(View.GONE);
                    // Keeps, in table order, the clients whose filtrarItem accepts the tokens, and
                    // stops at CANT_MAX_BUSCADOR. With 120 matches, the first 50 are kept and the
                    // label turns on when the 50th is added.
                    for (Cliente cli : copiaDe(0)) {
                        if (cli.filtrarItem(filtros)) {
                            listaAuxCliente.add(cli);
                            if (listaAuxCliente.size() >= CANT_MAX_BUSCADOR) {
                                tvMostrandoMax.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                } else {
                    // Text made only of spaces yields no tokens, so the first CANT_MAX_BUSCADOR
                    // clients are shown while the adapter stays in filtered mode.
                    listaAuxCliente = copiaDe(CANT_MAX_BUSCADOR);
                    muestraMaximoSiHayMas();
                }
            } else {
                if (filtros.size() > 0) {
                    tvMostrandoMax.setVisibility(View.GONE);
                    for (Cliente cli : copiaDe(0)) {
                        if (cli.filtrarItem(filtros)) {
                            listaAuxCliente.add(cli);
                            if (listaAuxCliente.size() >= CANT_MAX_BUSCADOR) {
                                tvMostrandoMax.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                } else {
                    muestraMaximoSiHayMas();
                    listaAuxCliente = copiaDe(CANT_MAX_BUSCADOR);
                }
            }

            clientes = listaAuxCliente;
            // The adapter receives the tokens here, and the new list below.
            adapter.updateFiltro(filtros);
        }

        // Stored for the comparison in the next call.
        if (newText == null) cantidadDeCaracteresAnteriores = 0;
        else cantidadDeCaracteresAnteriores = newText.length();

        // The adapter moves from its current items to the new list; scrolling to position 0 puts
        // the first match in view.
        adapter.animateTo(clientes);
        recycleCleitnes.scrollToPosition(0);
    }

    /** The "showing only" label, for a list cut to the first CANT_MAX_BUSCADOR clients. */
    private void muestraMaximoSiHayMas() {
        // Depends on the size of the whole table, not the list shown: with 30 clients the label
        // stays hidden, and with 51 it shows.
        tvMostrandoMax.setVisibility(Tablas.getClientes() != null && Tablas.getClientes().size() > CANT_MAX_BUSCADOR ? View.VISIBLE : View.GONE);
    }

    // cantidadMax <= 0 copia todos los clientes
    private ArrayList<Cliente> copiaDe(int cantidadMax) {
        // Each entry is a new Cliente built from the stored one's fields, so the list and the
        // table hold different objects. A null table gives an empty list, and copiaDe(50) on 30
        // clients returns 30.
        ArrayList<Cliente> arrayListC = new ArrayList<>();
        if (Tablas.getClientes() != null) {
            int copiados = 0;
            for (Cliente cli : Tablas.getClientes()) {
                if (cantidadMax > 0 && copiados >= cantidadMax) break;
                arrayListC.add(new Cliente(cli.getIdCliente(), cli.getNombre(), cli.getDomicilio(), cli.getTelefono(), cli.getCuit(), cli.getIva(), cli.isEliminado(), cli.isEnServidor()));
                copiados++;
            }
        }
        return arrayListC;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {return false;}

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
