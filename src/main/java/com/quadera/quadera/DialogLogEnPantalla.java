/*
 * Shows log entries in a list inside an untitled dialog with a dark translucent window, using a
 * LogAdapter built from the activity; actualizaLista redraws the list when entries change.
 */
package com.quadera.quadera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class DialogLogEnPantalla extends AppCompatDialogFragment {

    private MainActivity mainActivityPopApp;
    private ListView listViewLog;
    private LogAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_log, null);
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.drawable.screen_background_dark_transparent));
        mainActivityPopApp=(MainActivity) getActivity();
        listViewLog  = (ListView) rootView.findViewById(R.id.listViewLog);
        adapter = new LogAdapter(mainActivityPopApp);
        listViewLog.setAdapter(adapter);
        return rootView;
    }

    /**
     * The adapter is only set in onCreateView, so calling this before the view exists hits a null
     * field.
     */
    public void actualizaLista() {
        adapter.notifyDataSetChanged();
    }

}
