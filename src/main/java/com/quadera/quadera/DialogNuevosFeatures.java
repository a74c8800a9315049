/*
 * Shows the notifications layout filled by a NotificacionesAdapter in a titleless dialog with a
 * dark transparent background. Unlike DialogNotificaciones, no click listener is set, so rows are
 * display only. The host must be MainActivity, since onCreateView casts getActivity() to it.
 */
package com.quadera.quadera;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class DialogNuevosFeatures extends AppCompatDialogFragment {

    private ListView listView;
    private MainActivity mainActivity;
    private NotificacionesAdapter notificacionesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout parameters are not applied
        // against any container.
        View view = inflater.inflate(R.layout.dialog_notificaciones,null);
        mainActivity = (MainActivity) getActivity();
        carga_objetos(view);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);
        return view;
    }

    private void carga_objetos(View view) {

        listView = (ListView)view.findViewById(R.id.listViewNotificaciones);
        notificacionesAdapter = new NotificacionesAdapter(mainActivity);
        // The adapter is given the activity, and nothing else is wired to the list.
        listView.setAdapter(notificacionesAdapter);
    }
}
