/*
 * Shows Cliente rows with name and phone as the title and the address as the subtitle, and
 * highlights filter terms in yellow while filtering is on. updateFiltro stores the terms and
 * refreshes rows. animateTo turns the shown list into a new one through removals, then additions,
 * then moves. A row tap passes its Cliente and sendIntent to MainActivity.seleccionaCliente.
 */
package com.quadera.quadera.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.quadera.MainActivity;
import com.quadera.quadera.R;
import com.quadera.quadera.modelo.Cliente;
import com.quadera.quadera.tallyutil.TallyMethods;

import java.util.ArrayList;

public class AdapterCliente extends RecyclerView.Adapter<AdapterCliente.ViewHolderCliente>{
	private ArrayList<Cliente> list;
	private Context context;
	public boolean isFitered;
	/**
	 * Filter terms, null until updateFiltro runs; a bind with isFitered true reads their size, so
	 * they must be set before such a bind.
	 */
	private ArrayList<String> filtros;
	public boolean sendIntent;
	
	public AdapterCliente(ArrayList<Cliente> list, Context context, boolean isFiltered, boolean sendIntent){
		this.list=list;	
		this.context=context;
		this.isFitered=isFiltered;
		this.sendIntent=sendIntent;
	}
	

	public void updateFiltro(ArrayList<String> filtros){
		this.filtros=filtros;
        // only the first rows are refreshed
        for(int i=0;i<list.size() && i<=50;i++)
            notifyItemChanged(i);		
	}
	
	@Override
	public ViewHolderCliente onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.row_cliente, parent, false);
		return new ViewHolderCliente(view);
	}


	@Override
	public void onBindViewHolder(ViewHolderCliente holder, int position) {
		holder.bindOmniMenuItem(list.get(position));
		
	}

	/**
	 * Marks the first match of filtro in the accent-replaced address and in the accent-replaced
	 * name-plus-phone text. If accent replacement leaves it unchanged, then for nombre Ana,
	 * telefono 555 and filtro 55 the title text is Ana 555, the match is at 4, and characters 4
	 * and 5 get the yellow background.
	 */
	private void pinta(String filtro, Cliente cliente, Spannable spanNombre, Spannable spanDomicilio){
		int index=-1;			
			index=TallyMethods.reemplazaacentos(cliente.getDomicilio()).indexOf(filtro);
			if(index!=-1)
				spanDomicilio.setSpan(new BackgroundColorSpan(Color.YELLOW),index,index+filtro.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			index=TallyMethods.reemplazaacentos(cliente.getNombre()+" "+cliente.getTelefono()).indexOf(filtro);
			if(index!=-1)
				spanNombre.setSpan(new BackgroundColorSpan(Color.YELLOW),index,index+filtro.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	@Override
	public int getItemCount()
	{
		return list.size();
	}
	
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}


    private Cliente removeItem(int position) {
        Cliente model = list.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, Cliente model) {
        list.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Cliente model = list.remove(fromPosition);
        list.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

	/**
	 * Matching uses Cliente.equals through contains and indexOf. For example, with list [A,B,C]
	 * and models [C,A,D]: B is removed, giving [A,C]; D is added at 2, giving [A,C,D]; A moves
	 * from 0 to 1, giving [C,A,D].
	 */
	public void animateTo(ArrayList<Cliente> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(ArrayList<Cliente> newModels) {
        // Walks from the end so that a removal does not shift the positions still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            final Cliente model = list.get(i);
            if (!newModels.contains(model))
                removeItem(i);
        }
    }

    private void applyAndAnimateAdditions(ArrayList<Cliente> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Cliente model = newModels.get(i);
            // A model not yet shown is inserted at its index in the new list; the move pass then
            // settles any remaining order.
            if (!list.contains(model)) 
                addItem(i, model);
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<Cliente> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Cliente model = newModels.get(toPosition);
            final int fromPosition = list.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) 
                moveItem(fromPosition, toPosition);
        }
    }
	
	public class ViewHolderCliente extends RecyclerView.ViewHolder implements View.OnClickListener{
		AppCompatTextView  textViewTitle, textViewSubTitle;
		RelativeLayout relativeItem;
		private Cliente cliente;
		ViewHolderCliente(View itemView){
			super(itemView);
			textViewTitle=(AppCompatTextView)itemView.findViewById(R.id.textViewTitle);
			textViewSubTitle=(AppCompatTextView)itemView.findViewById(R.id.textViewSubTitle);
			relativeItem=(RelativeLayout)itemView.findViewById(R.id.relativeCompleto);
			relativeItem.setOnClickListener(this);
		}
		/**
		 * Building fresh spans on every bind keeps a recycled holder from showing the highlights
		 * of its previous Cliente; each term in filtros is applied in turn.
		 */
		void bindOmniMenuItem(Cliente cliente) {
			this.cliente=cliente;
			Spannable spanNombre=new SpannableString(this.cliente.getNombre()+" "+this.cliente.getTelefono());
			String domicilio=this.cliente.getDomicilio();
			Spannable spanDomicilio=new SpannableString(domicilio);
			if(isFitered && filtros.size()>0)
				for(int i=0;i<filtros.size();i++){
					pinta(filtros.get(i),cliente,spanNombre,spanDomicilio);
				}

            textViewSubTitle.setText(spanDomicilio, TextView.BufferType.SPANNABLE);
            textViewTitle.setText(spanNombre, TextView.BufferType.SPANNABLE);

		}
		/**
		 * context must be a MainActivity, because it is cast before seleccionaCliente receives the
		 * bound Cliente.
		 */
		@Override
		public void onClick(View v) {
			((MainActivity)context).seleccionaCliente(cliente, sendIntent);
		}
	}

    /**
     * Only stores the flag; rows already bound keep their highlighting until they are rebound.
     */
    public void setFiltered(boolean fil){
        this.isFitered=fil;
    }

}
