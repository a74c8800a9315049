package com.quadera.quadera.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadera.quadera.R;
import com.quadera.quadera.modelo.carta.Modifier;
import com.quadera.quadera.modelo.carta.VariantGroup;

import java.util.ArrayList;

/**
 * Shows the modifiers of one group and tracks which are chosen. listElegidos stays null until the
 * first selection.
 */
class AdapterModifier extends RecyclerView.Adapter<ViewHolderModifier>{
	private ArrayList<Modifier> list;
	private Context context;
	private VariantGroup group;
	private ArrayList<Modifier> listElegidos;
	
	AdapterModifier(ArrayList<Modifier> list, Context context, VariantGroup group){
		this.list=list;
		this.context=context;
		this.group=group;
	}
	
	public ArrayList<Modifier> getListElegidos(){
		return listElegidos;
	}
	
	@Override
	public ViewHolderModifier onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.cell_modifier, parent, false);
		return new ViewHolderModifier(view,context);
	}                                                 

	@Override
	public void onBindViewHolder(ViewHolderModifier holder, int position) {
		Modifier current=list.get(position);
		holder.nombre.setText(current.getNameWithPrice(context));
		holder.bindOmniModifier(current, group);
		if(listElegidos!=null && listElegidos.contains(current)){
			holder.nombre.setBackgroundResource(R.drawable.modifier_selected);
			holder.nombre.setTextColor(Color.WHITE);
		} else {
			holder.nombre.setTextColor(Color.DKGRAY);
			holder.nombre.setBackgroundResource(0);
		}
	}
	
	@Override
	public int getItemCount() {
        return list.size();
	}
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}
	
	/**
	 * Toggles a modifier. When selecting one would go past maxRequerido, the most recent pick is
	 * dropped first. For example, with a max of 2 and [A,B] chosen, picking C gives [A,C].
	 */
	public void selectModifier(Modifier modifier, int maxRequerido){
		boolean isSeleccionado= listElegidos!=null && listElegidos.contains(modifier);		
		if(listElegidos==null)
			listElegidos=new ArrayList<>();
		if(!isSeleccionado){//si es false es porque se desea seleccionar y entonces se debe checar si la lista de elegidios ya tiene el maximo seleccionable 
			if(listElegidos.size()==maxRequerido){ //ahi ya completo el maximo requerido de este modifier group 
				Modifier mod= listElegidos.get(listElegidos.size() - 1);
				listElegidos.remove(mod);
				// The dropped item is redrawn so it loses its selected background.
				int index=list.indexOf(mod);
				notifyItemChanged(index);
			}
		}
		int index=list.indexOf(modifier);
		if(isSeleccionado)//si es true es porque estaba seleccioando ahora se des selecciona abajo
			listElegidos.remove(modifier);
		else//si es false es porque no esta seleccionado y entonces se seleccionara abajo
			listElegidos.add(modifier);
		notifyItemChanged(index);
	}
	
	
	
	
	 
}
