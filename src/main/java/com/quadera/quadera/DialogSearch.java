/*
 * Runs a full-screen search over the dishes in Tablas.getComidas(), sorted alphabetically. Each
 * change to the text field rebuilds a ComidasAdapter from the filtered list and the typed text.
 * Filtering lowercases the text, replaces five accented vowels, asks Tablas.getFiltros for terms
 * and keeps the dishes whose filtrarComida accepts them. The watcher is removed and the text
 * cleared on pause and on close, and it is added again on resume. The close button is shown only
 * in landscape.
 */
package com.quadera.quadera;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

public class DialogSearch extends DialogFragment{

	EditText inputSearch;
	MainActivity mainActivity;
	private ImageView cerrar;
	private ArrayList<Comida> comidas;
	private ListView lista_comidas;
	public ComidasAdapter comidasAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	    setStyle(DialogFragment.STYLE_NO_TITLE,0);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_searchable,container);
		mainActivity = (MainActivity) getActivity();
		cerrar= (ImageView)view.findViewById(R.id.cerrar_dialog);

		cerrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The watcher comes off before the text is cleared, so setText("") does not
				// trigger one more filtering pass.
				inputSearch.removeTextChangedListener(watcher);
				inputSearch.setText("");
				dismiss();
			}
		});

		int orientation = getResources().getConfiguration().orientation;

		// In portrait the close button is hidden, leaving dismissal to the system back action.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			cerrar.setVisibility(View.GONE);
		} else {
			cerrar.setVisibility(View.VISIBLE);
		}

		getDialog().getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);
		
		 comidas = Tablas.getComidas();
        /*
		 *  Ordenamos las comidas alfabéticamente, utilizando el método
		 *  compareTo de Comida (Comparable)
		 */
	    Collections.sort(comidas);
	    lista_comidas=(ListView)view.findViewById(R.id.listafiltrada);

	    comidasAdapter = new ComidasAdapter(mainActivity, comidas, R.layout.row_comidas_nuevo, R.id.textView_nombre_comida, mainActivity.getFragmentPedido(), "");

	    lista_comidas.setAdapter(comidasAdapter);

	    inputSearch = (EditText)view.findViewById(R.id.autocomplete_search);
	    inputSearch.setTypeface(((MainActivity)getActivity()).RobotoCRegular);
	    
		inputSearch.addTextChangedListener(watcher);
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	
		return view;
	}

	private void filtroComidas() {


		// The full-screen size is set again on every pass.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

		String nuevoTexto = String.valueOf(inputSearch.getText());
		nuevoTexto= nuevoTexto.toLowerCase();
		nuevoTexto = reemplazaacentos(nuevoTexto);

		// Empty text shows the whole list and resets the length counter, so the next character
		// narrows from the full list.
		if(nuevoTexto.length()==0){
			comidas= Tablas.getComidas();
			cantidadDeCaracteresAnteriores = 0;
		}
		else
		{
			ArrayList<Comida> comidaArrayList = new ArrayList<>();
			ArrayList<String> filtros = Tablas.getFiltros(nuevoTexto);
			// When text grew, only the previous results are narrowed; otherwise the full list is
			// filtered again. The counter takes the text's length, so a paste of several characters
			// counts whole.
			if (cantidadDeCaracteresAnteriores < inputSearch.getText().length()){
				cantidadDeCaracteresAnteriores = inputSearch.getText().length();
				// When getFiltros returns no terms, the full list is shown rather than an empty
				// result.
				if(filtros.size()>0) {
					for(Comida comida:comidas){
						if(comida.filtrarComida(filtros)) {
							comidaArrayList.add(comida);
						}
					}
				} else {
					comidaArrayList = Tablas.getComidas();
				}
			} else {
				cantidadDeCaracteresAnteriores = inputSearch.getText().length();
				if(filtros.size()>0) {
					for(Comida comida:Tablas.getComidas()){
						if(comida.filtrarComida(filtros)) {
							comidaArrayList.add(comida);
						}
					}
				} else {
					comidaArrayList = Tablas.getComidas();
				}
			}
			comidas=comidaArrayList;

		}

		// A new adapter is built on each change, with the search text passed along.
		comidasAdapter = new ComidasAdapter(mainActivity, comidas, R.layout.row_comidas_nuevo, R.id.textView_nombre_comida, mainActivity.getFragmentPedido(), nuevoTexto);
		lista_comidas.setAdapter(comidasAdapter);
	}

	/**
	 * Length of the search text at the previous filtering pass, compared against the new length to
	 * choose the narrowing branch.
	 */
	int cantidadDeCaracteresAnteriores = 0;
	TextWatcher watcher = new TextWatcher() {
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	filtroComidas();
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    
	    }
	};
	
	/**
	 * Replaces only the lowercase forms of the five accented vowels. It is called after
	 * toLowerCase, so uppercase forms were lowered first; other marks such as ñ stay as they are.
	 */
	private String reemplazaacentos (String s){
		s= s.replace("\u00e1","a");
		s= s.replace("\u00e9","e");
		s= s.replace("\u00ed","i");
		s= s.replace("\u00f3","o");
		s= s.replace("\u00fa","u");
		return s;
	}

	@Override
	public void onPause() {
		inputSearch.removeTextChangedListener(watcher);
		// cantidadDeCaracteresAnteriores keeps its old length here. For example, if it was 3 and
		// one character is typed after resume, 3 < 1 fails and the full list is filtered.
		inputSearch.setText("");
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		// The watcher that onPause removed is added again; it is removed first so the one added in
		// onCreateView is not added twice.
		inputSearch.removeTextChangedListener(watcher);
		inputSearch.addTextChangedListener(watcher);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
