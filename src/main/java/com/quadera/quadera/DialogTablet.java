/*
 * Lets the user change the tablet id. The current id is shown as the hint; confirming parses the
 * input, writes it to the database and to Tablas, and shows a toast with the new id. Empty input
 * simply closes the dialog.
 */
package com.quadera.quadera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogTablet extends AppCompatDialogFragment implements View.OnClickListener {

	Button confirma;
	TextView titulo;
	EditText nuevatablet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	    setStyle(DialogFragment.STYLE_NO_TITLE,0);
	}

	@Override
	public void onClick(View v) {
		// With nothing typed, the dialog closes and the id stays as it was.
		if(nuevatablet.getText().length()==0){
			dismiss();
		}else{
			// Input that is not a number or is out of int range is refused and the dialog stays open.
			try {
				// The database is written before the in-memory tablet. If the first parse throws,
				// neither one changes.
				DatabaseHelper.updateIdTablet(Integer.parseInt(nuevatablet.getText().toString()));
				Tablas.getTablet().setIdtablet(Integer.parseInt(nuevatablet.getText().toString()));
			} catch (NumberFormatException e) {
				SingleToast.show(getActivity(),"IdTablet inválido: "+nuevatablet.getText(),Toast.LENGTH_SHORT,R.dimen.texto_row_pedido_tipos,Color.RED);
				return;
			}
			// The shown id is read back from Tablas, so it reflects the value actually stored in
			// memory.
			SingleToast.show(getActivity(),"Nuevo IdTablet: "+Tablas.getTablet().getIdtablet(),Toast.LENGTH_SHORT,R.dimen.texto_row_pedido_tipos,Color.TRANSPARENT);
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.dialog_cambia_datos,container,false);
		confirma = (Button)view.findViewById(R.id.buttonok);
		confirma.setOnClickListener(this);
		nuevatablet= (EditText)view.findViewById(R.id.editText);
		// The current id appears as the hint, so an empty field shows the value that stays if
		// confirmed.
		nuevatablet.setHint(""+Tablas.getTablet().getIdtablet());
		titulo=(TextView)view.findViewById(R.id.titulo);
		titulo.setText("Id Tablet");
		return view;
	}
}
