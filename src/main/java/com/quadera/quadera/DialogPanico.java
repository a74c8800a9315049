/*
 * Shows a full-screen help dialog listing connection troubleshooting steps in fixed Spanish text;
 * tapping the background view closes it. The host must be MainActivity, since its fonts are read
 * through a cast of getActivity().
 */
package com.quadera.quadera;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class DialogPanico extends AppCompatDialogFragment {

	TextView textViewTitulo;
	TextView textViewSoluciones;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	    setStyle(DialogFragment.STYLE_NO_TITLE,0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_panico,null);

		getDialog().getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);

		view.findViewById(R.id.fondo_soporte).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		textViewTitulo = (TextView) view.findViewById(R.id.textViewTituloPanico);
		textViewSoluciones = (TextView) view.findViewById(R.id.textViewSoluciones);

		textViewTitulo.setTypeface(((MainActivity)getActivity()).RobotoCBold);
		textViewSoluciones.setTypeface(((MainActivity)getActivity()).RobotoCLight);

		// Title and steps are literal strings rather than resources, so they are not looked up per
		// locale.
		textViewTitulo.setText("Prueba estas soluciones");
		textViewSoluciones.setText("1. Ac\u00e9rcate al router\n2. Comprueba si otros dispositivos funcionan correctamente\n3. Cerr\u00e1 la app y el sistema en la pc y volve a abrirlos\n4. Desconecta el dispositivo manualmente desde la opci\u00f3n en el men\u00fa desplegable");

		return view;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Each time the dialog starts, its window is stretched to fill the screen both ways, and
		// the transparent background is set again.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);
	}
}
