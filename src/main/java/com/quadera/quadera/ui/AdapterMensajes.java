/*
 * Lists the Mensaje entries of a DialogMisMensajes, showing each title and a body whose web
 * addresses can be tapped. A delete icon on each row removes that entry from this list and then
 * reports it to the dialog.
 */
package com.quadera.quadera.ui;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadera.quadera.DialogMisMensajes;
import com.quadera.quadera.R;
import com.quadera.quadera.modelo.Mensaje;

import java.util.ArrayList;

public class AdapterMensajes extends RecyclerView.Adapter<AdapterMensajes.ViewHolderMsjs>{
	private DialogMisMensajes dialog;
	private ArrayList<Mensaje> lista;
	
	public AdapterMensajes(DialogMisMensajes dialog, ArrayList<Mensaje> lista){
		this.lista=lista;
		this.dialog=dialog;
	}

	@Override
	public ViewHolderMsjs onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the dialog's activity as the context, so the dialog must be attached to an
		// activity when rows are created.
		View view = LayoutInflater.from(dialog.getActivity()).inflate(R.layout.row_mensaje, parent, false);
		return new ViewHolderMsjs(view);
	}
	
	@Override
	public void onBindViewHolder(ViewHolderMsjs holder, int position) {
		if(lista.size()>0)
			holder.bindObjectForAdapter(lista.get(position));
	}

	@Override
	public int getItemCount(){
		return lista.size();
	}
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}
	
	/**
	 * Removes the row only when mensaje is still in the list, matched by equals, but passes it to
	 * eliminaMensaje in either case.
	 */
	private void deleteMensaje(Mensaje mensaje){
		int index=lista.indexOf(mensaje);
		if(index!=-1){
			lista.remove(index);
			notifyItemRemoved(index);			
		}
        dialog.eliminaMensaje(mensaje);
	}
	
	public class ViewHolderMsjs extends RecyclerView.ViewHolder implements View.OnClickListener{
		private final AppCompatTextView tvTitulo, tvMensaje;
		private final ImageView imgDelete;
		private Mensaje mensaje;
		public ViewHolderMsjs(View itemView) {
			super(itemView);
			this.tvTitulo=(AppCompatTextView)itemView.findViewById(R.id.tvTitulo);
			this.tvMensaje=(AppCompatTextView)itemView.findViewById(R.id.tvMensaje);
			this.imgDelete=(ImageView)itemView.findViewById(R.id.imgDelete);
			imgDelete.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			// Deletes the Mensaje last bound to this holder.
			deleteMensaje(mensaje);
		}
		
		public void bindObjectForAdapter(Mensaje mensaje) {
			this.mensaje=mensaje;
			SpannableString spannable=new SpannableString(this.mensaje.getMensaje());
			// Linkify marks web URLs as link spans, and the LinkMovementMethod set below makes
			// those spans respond to taps.
			Linkify.addLinks(spannable, Linkify.WEB_URLS);
	        tvMensaje.setText(spannable);
	        tvMensaje.setMovementMethod(LinkMovementMethod.getInstance());
			tvTitulo.setText(this.mensaje.getTitulo());
		}
	}

}
