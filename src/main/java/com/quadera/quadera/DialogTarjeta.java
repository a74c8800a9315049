/*
 * Shows a no-title dialog with three links and a close button. A tap on a link opens its URL in
 * whatever app handles ACTION_VIEW. Any tap, on a link or on close, then dismisses the dialog. It
 * must be shown from MainActivity, whose fonts it reads.
 */
package com.quadera.quadera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Support card from the drawer: WhatsApp chat, tutorial video and help centre, each opening its
 * link.
 */
public class DialogTarjeta extends AppCompatDialogFragment implements View.OnClickListener {

	/**
	 * IDS[i] opens URLS[i], so the two arrays must keep the same length and order.
	 */
	private static final int[] IDS = {R.id.textViewWhatsapp, R.id.textViewVideo, R.id.textViewTutoriales};
	private static final String[] URLS = {Constants.URL_WHATSAPP_MENSAJE, Constants.URL_VIDEO_YOUTUBE, Constants.URL_TUTORIALES_FRESHDESK};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme of 0 keeps the default dialog theme and only drops the title bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_tarjeta, container, false);
		// This cast fails with a ClassCastException if the dialog is hosted by any other activity.
		MainActivity mainActivity = (MainActivity) getActivity();
		((TextView) view.findViewById(R.id.textViewTituloTarjeta)).setTypeface(mainActivity.RobotoCBold);
		for (int id : IDS) {
			TextView link = (TextView) view.findViewById(id);
			link.setTypeface(mainActivity.RobotoCLight);
			link.setOnClickListener(this);
		}
		view.findViewById(R.id.buttonCerrarTarjeta).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The close button matches no entry, so for it only dismiss runs; for a link, exactly one
		// index matches.
		for (int i = 0; i < IDS.length; i++) {
			if (v.getId() == IDS[i]) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLS[i])));
			}
		}
		dismiss();
	}
}
