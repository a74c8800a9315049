/*
 * Edits the note and the "entrada" flag of one order item. The item is taken from the current
 * order at the order fragment's selected position, falling back to Statics.getItemAux(). Without
 * either, the dialog dismisses at once. Toggling entrada changes the item immediately; cancel
 * restores the value captured at open. Confirm saves the note only for an item not yet sent; for a
 * sent item it restores the flag and shows a toast. The note value "0" means no note.
 */
package com.quadera.quadera;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.quadera.modelo.ClassFabric;

public class DialogObservaciones extends DialogFragment implements View.OnClickListener{
		
	Button confirma;
	Button cancela;
	TextView titulo;
	EditText observacion;
	MainActivity mainActivity;
	OrdenItemAux itemAux;
	ImageView entrada;
	/**
	 * Value of the item's entrada flag when the dialog opened, used to undo toggles on cancel or
	 * refusal.
	 */
	boolean entradaInicial;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	    setStyle(DialogFragment.STYLE_NO_TITLE,0);
	    
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_observaciones,null);
		mainActivity = (MainActivity) getActivity();
		if(mainActivity!=null&& mainActivity.getOrdenAux()!=null && mainActivity.getFragmentPedido()!=null) {
			itemAux =mainActivity.getOrdenAux().getItem(mainActivity.getFragmentPedido().getPosicion_itemaux());
		} else {
			itemAux = null;
		}
		if(itemAux==null && Statics.getItemAux()!=null) {
			itemAux= Statics.getItemAux();
		}
		// With no item, the bare view is returned without listeners, and the other fields stay
		// null.
		if(itemAux ==null) {
			dismiss();
			return view;
		}
		entradaInicial = itemAux.isEntrada();
		confirma = (Button)view.findViewById(R.id.button_aceptar);
		cancela = (Button)view.findViewById(R.id.button_cancelar);
		cancela.setTypeface(((MainActivity)getActivity()).RobotoCBold);
		confirma.setOnClickListener(this);
		cancela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemAux.setEntrada(entradaInicial);
				dismiss();
			}
		});
		
		observacion= (EditText)view.findViewById(R.id.observacion);
		// "0" is the stored marker for no note, so it leaves the field empty rather than showing
		// the digit.
		if(!itemAux.getObservacion().equals("0")){
			observacion.setText(itemAux.getObservacion());
		}
	    observacion.setHint(mainActivity.getString(R.string.observacion));
	    titulo = (TextView)view.findViewById(R.id.item_observacion);
	    titulo.setText(itemAux.getCantidad()+" "+itemAux.getFraccion().getNombreComidaComp());

		confirma.setTypeface(((MainActivity)getActivity()).RobotoCBold);
		observacion.setTypeface(((MainActivity)getActivity()).RobotoCLight);
		titulo.setTypeface(((MainActivity)getActivity()).RobotoCRegular);

		// Limits the typed note to 40 characters.
		observacion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});

		entrada = (ImageView) view.findViewById(R.id.imageViewEntrada);

		asignaIconoAEntrada();

		entrada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entrada toggle changes the item right away; cancel, or a sent item, puts
				// entradaInicial back.
				itemAux.setEntrada(!itemAux.isEntrada());
				asignaIconoAEntrada();
			}
		});

		// Asks for the soft keyboard to be shown as the dialog opens, so the note can be typed at
		// once.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		return view;
	}

	private void asignaIconoAEntrada() {
		if(itemAux.isEntrada()) {
			entrada.setImageResource(R.drawable.icono_entrada_act);
		} else {
			entrada.setImageResource(R.drawable.icono_entrada_desc);
		}
	}

	@Override
	public void onClick(View v) {
		// An item is editable only at or past the sent count. For example, with 3 items sent,
		// position 3 or higher is saved, while position 1 is refused.
		if(mainActivity.getFragmentPedido().getPosicion_itemaux() >=mainActivity.getFragmentPedido().getCantidad_items_enviados()){
			final String textoObservaciones = observacion.getText().toString();
			if(textoObservaciones.equals("")){
				ClassFabric.registraEventoAnalytics("En Dialog Observacion", "Observacion", "Observac vacia");
				// An empty field is stored as "0", the same marker checked when the dialog opens.
				itemAux.setObservacion("0");
			} else{
				ClassFabric.registraEventoAnalytics("En Dialog Observacion", "Observacion",textoObservaciones);
				// The note is stored upper-cased, whatever case was typed.
				itemAux.setObservacion(textoObservaciones.toUpperCase());
			}
			// Refreshes the order fragment so the changed item is redrawn.
			mainActivity.getFragmentPedido().actualiza_mesa();
		} else {
			itemAux.setEntrada(entradaInicial);
			SingleToast.show(mainActivity, mainActivity.getString(R.string.mensaje_modif_obs_item_enviado), Toast.LENGTH_LONG,R.dimen.texto_row_pedido_tipos,Color.RED);
		}
		dismiss();

	}

}
