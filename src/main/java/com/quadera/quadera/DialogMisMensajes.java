/*
 * Shows stored push messages in a list dialog, reading them from shared preferences.
 * saveNotification stores each message under an index key plus a shared counter "cantNotif".
 * Messages sit at indices 0..cantNotif-1 as a title key, a body key and a shown flag. onCreateView
 * reads them newest first and marks them all as shown. eliminaMensaje shifts later entries down so
 * the indices stay contiguous. The count reaches the fragment through its arguments, so it must be
 * created with newInstance; onCreate reads the count before the view is built.
 */
package com.quadera.quadera;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadera.quadera.modelo.Mensaje;
import com.quadera.quadera.tallyutil.SharedPrefGAMR;
import com.quadera.quadera.tallyutil.TallyMethods;
import com.quadera.quadera.ui.AdapterMensajes;

import java.util.ArrayList;
import java.util.Map;

public class DialogMisMensajes extends DialogFragment {

    /**
     * Number of stored messages this dialog reads. It comes from the arguments, and eliminaMensaje
     * lowers it together with the preference.
     */
    int cantNotif;
    private ArrayList<Mensaje> listaMensajes;

    /**
     * Puts the count in the arguments bundle so it survives re-creation of the fragment; onCreate
     * reads it back with default 0.
     */
    static DialogMisMensajes newInstance(int cantidadNotif) {
        DialogMisMensajes f = new DialogMisMensajes();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("cantNotif", cantidadNotif);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance or had
        // arguments set another way.
        cantNotif = getArguments().getInt("cantNotif", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mensajes, container, false);
        getDialog().setTitle("Mis mensajes");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        listaMensajes = new ArrayList<>();
        // Walks the indices downward so the newest message is the first row; for example,
        // cantNotif 3 gives rows for indices 2, 1, 0. Each Mensaje keeps its index as id, which
        // eliminaMensaje uses to find its keys.
        for (int i = cantNotif - 1; i >= 0; i--) {
            // An index whose keys were never written reads back as "" through the default, so its
            // row is shown empty.
            String titulo = SharedPrefGAMR.leeSharedString("cantNotiftitulo" + i, "", getActivity());
            String mensaje = SharedPrefGAMR.leeSharedString("cantNotif" + Constants.DATA_INTENT_MENSAJE + i, "", getActivity());
            listaMensajes.add(new Mensaje(i, titulo, mensaje));
        }
        if (listaMensajes.size() > 0) {
            AdapterMensajes adapterMensajes = new AdapterMensajes(this, listaMensajes);
            recyclerView.setAdapter(adapterMensajes);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); //disposicion lineal
            //Comienza separador
            TallyMethods.decorateSeparator(recyclerView, 1, getActivity());
            //Termina separador
            for (int i = 0; i < cantNotif; i++) {
                // Every index up to cantNotif-1 is flagged as shown once the list is attached, not
                // only the rows the user scrolls to.
                SharedPrefGAMR.escribeSharedBool("cantNotif" + Constants.SHARED_PREF_SE_MOSTRO + i, true, getActivity());
            }
        }
        // Empty when cantNotif is 0 or negative, since the loop above does not run; the "none"
        // text view is revealed instead.
        if (listaMensajes.size() == 0) {
            AppCompatTextView tvNo = (AppCompatTextView) view.findViewById(R.id.tvNoHay);
            tvNo.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Appends one message at index cantNotif, read from the data map under "titulo" and
     * Constants.DATA_INTENT_MENSAJE. Its shown flag starts false.
     */
    public static void saveNotification(Map<String, String> remoteMessage, Context context) {
        int cantNotif = SharedPrefGAMR.leeSharedInt("cantNotif", 0, context);
        String titulo = remoteMessage.get("titulo");
        String mensaje = remoteMessage.get(Constants.DATA_INTENT_MENSAJE);
        if (titulo != null && mensaje != null) {
            SharedPrefGAMR.escribeSharedString("cantNotiftitulo" + cantNotif, titulo, context);
            SharedPrefGAMR.escribeSharedString("cantNotif" + Constants.DATA_INTENT_MENSAJE + cantNotif, mensaje, context);
            SharedPrefGAMR.escribeSharedBool("cantNotif" + Constants.SHARED_PREF_SE_MOSTRO + cantNotif, false, context);
        }
        // The counter advances even when titulo or mensaje was missing and nothing was written.
        // That index then reads back as empty strings in onCreateView.
        cantNotif += 1;
        SharedPrefGAMR.escribeSharedInt("cantNotif", cantNotif, context);
    }

    private void revisaYmuestraNotif() {
        int cantNotif = SharedPrefGAMR.leeSharedInt("cantNotif", 0, getActivity());
        // Only the newest entry, at index cantNotif-1, is checked. With cantNotif 0 the key ends
        // in -1 and defaults to false, but the cantNotif > 0 test stops the call.
        boolean seMostro = SharedPrefGAMR.leeSharedBool("cantNotif" + Constants.SHARED_PREF_SE_MOSTRO + (cantNotif - 1), false, getActivity());
        if (cantNotif > 0 && !seMostro) {
            showMensajes(cantNotif);
        }

    }

    private void showMensajes(int cantNotif) {
    }

    /**
     * The adapter has already taken the row off the list. The stored messages after this one move
     * down one index, so the stored ones stay numbered 0..cantNotif-1, as this dialog reads them.
     */
    public void eliminaMensaje(Mensaje mensaje) {
        if (mensaje.getId() < 0) return; // a row already deleted
        Context context = getActivity();
        int cant = SharedPrefGAMR.leeSharedInt("cantNotif", 0, context);
        // Copies each entry from i+1 to i. For example, cant 4 and deleting id 1 copies 2→1 and
        // 3→2. Index 3 stays in the preferences, but the counter drops to 3, so it is no longer
        // read.
        for (int i = mensaje.getId(); i < cant - 1; i++) {
            SharedPrefGAMR.escribeSharedString("cantNotiftitulo" + i, SharedPrefGAMR.leeSharedString("cantNotiftitulo" + (i + 1), "", context), context);
            SharedPrefGAMR.escribeSharedString("cantNotif" + Constants.DATA_INTENT_MENSAJE + i, SharedPrefGAMR.leeSharedString("cantNotif" + Constants.DATA_INTENT_MENSAJE + (i + 1), "", context), context);
            SharedPrefGAMR.escribeSharedBool("cantNotif" + Constants.SHARED_PREF_SE_MOSTRO + i, SharedPrefGAMR.leeSharedBool("cantNotif" + Constants.SHARED_PREF_SE_MOSTRO + (i + 1), false, context), context);
        }
        cantNotif = cant - 1;
        SharedPrefGAMR.escribeSharedInt("cantNotif", cantNotif, context);
        // Keeps the arguments in step, so a re-created fragment reads the reduced count rather
        // than the old one.
        getArguments().putInt("cantNotif", cantNotif);
        // Rows after the deleted one get ids lowered by one to match the shifted keys, so a later
        // delete hits the right index. The deleted row's id becomes -1, so a second call on it
        // returns at the guard above.
        for (Mensaje m : listaMensajes) if (m.getId() > mensaje.getId()) m.setId(m.getId() - 1);
        mensaje.setId(-1);
    }
}
