package com.quadera.quadera.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.quadera.R;
import com.quadera.quadera.modelo.carta.ComidaProducto;
import com.quadera.quadera.modelo.carta.FraccionTamanio;
import com.quadera.quadera.modelo.carta.Modifier;
import com.quadera.quadera.modelo.carta.VariantGroup;

import java.util.ArrayList;

/**
 * Shows one row per variant group, each with a nested AdapterModifier. It also keeps the chosen
 * size, which changes the required flag, the max and the min of every group.
 */
public class AdapterModifierGroup extends RecyclerView.Adapter<ViewHolderModifierGoup>{
	private ArrayList<VariantGroup> list; //lista de los grupos de modificaciones
	private Context context;
	private ComidaProducto comidaProducto;
	private ArrayList<AdapterModifier> adapterModifiers;
	private FraccionTamanio sizeElegido;
	
	public AdapterModifierGroup(ComidaProducto comidaProducto, Context context){
		this.context=context;
		this.comidaProducto=comidaProducto;
		this.list=comidaProducto.getVariantGroupsAsArray(); //lista original de los grupos de modificaciones
	}

	@Override
	public ViewHolderModifierGoup onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.row_modif_group, parent, false);
		return new ViewHolderModifierGoup(view,context);
	}

	@Override
	public void onBindViewHolder(ViewHolderModifierGoup holder, int position) {
		VariantGroup vg=list.get(position);		
		if(vg.isRequired(comidaProducto,sizeElegido)){
            String textoAconcatenar=vg.getName()+" *";
			Spannable spannable = new SpannableString(textoAconcatenar);
			spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, vg.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(Color.RED), vg.getName().length(),textoAconcatenar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            
			holder.nombre.setText(spannable, TextView.BufferType.SPANNABLE);
		} else {
            String textoAconcatenar=vg.getName();
            Spannable spannable = new SpannableString(textoAconcatenar);
            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, vg.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nombre.setText(spannable, TextView.BufferType.SPANNABLE);
		}
		// Odd rows get a light grey background, even rows a transparent one.
		if(position%2==1)
			holder.itemView.setBackgroundColor(Color.LTGRAY);
		else
			holder.itemView.setBackgroundColor(Color.TRANSPARENT);
		if(adapterModifiers==null)
			adapterModifiers=new ArrayList<>();
		// A rebound row gets back the nested adapter saved at its position, with its choices; that
		// adapter is the one that selectModifier and getTotal read.
		AdapterModifier am=new AdapterModifier(vg.getListaModifiers(), context,vg);
		// adapterModifiers is indexed by position and must line up with list. A bind beyond the
		// next free slot is not stored at all.
		if(position<adapterModifiers.size())//si ya existe entonces se usa el guardado
			am=adapterModifiers.get(position);
		else if(position==adapterModifiers.size())//si el size del list es menor quiere decir que es un nuevo item, un nuevo adapter
			adapterModifiers.add(am);			
		holder.recyclerView.setAdapter(am);
	}

	@Override
	public int getItemCount(){
		return list.size();
	}
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	 /**
	  * Removes up to cantidad groups from the end, with their nested adapters. The notify reports
	  * only the groups that were there.
	  */
	 public void remove(int cantidad){
		int cantidadPrevia=list.size();
		for(int i=0;list.size()>0 && i<cantidad;i++)
			list.remove(list.size()-1);		
		while(adapterModifiers!=null && adapterModifiers.size()>list.size())
			adapterModifiers.remove(adapterModifiers.size()-1);
		notifyItemRangeRemoved(list.size(), cantidadPrevia-list.size());
	}
	
	 public void add(VariantGroup vg){
		 list.add(vg);
		 notifyItemInserted(list.size()-1);
	 }
	 
	 public ArrayList<VariantGroup> getList(){
		 return list;
	 }

	 public void selectModifier(Modifier mod,VariantGroup vg){
		 // The size is saved before getMax below so that the new size is used for the limit.
		 if(mod instanceof FraccionTamanio) //si el modifier es un sizeSelcted entonces que se guarde en esta clase porque ese sizee selecte impacta sobre los demas adapters
             this.sizeElegido =(FraccionTamanio)mod;
		int index=list.indexOf(vg);
		if(index!=-1){
			// Assumes this group has already been bound; adapterModifiers is null, or too short,
			// before that.
			AdapterModifier am=adapterModifiers.get(index);
			am.selectModifier(mod,vg.getMax(comidaProducto,sizeElegido));
		}
	 }

    /**
     * Goes through the groups in list order and uses the loop index to find each group's adapter.
     * A group with no min/max settings makes the whole check fail.
     */
    public boolean validTicketModifiers(){//return false si todos los requerimientis de todos los modicicadores que tiene este producto en su ticket no estan cubiertos
        int indexModAdapter=0;
        for(VariantGroup vg : list){
            if(vg.getFireMinMax(this.comidaProducto,this.sizeElegido)!=null){
                //si estan definidos los minmax (los requerimientos de modifier)
                int size=0;
                if(adapterModifiers!=null)
                if(adapterModifiers.size()>indexModAdapter){
                    AdapterModifier adapter=adapterModifiers.get(indexModAdapter);
                    // si existe un adapter modifier en el indice de este ciclo entonces checa cuantos elementos se selecciono en este adapter
                    if(adapter.getListElegidos()!=null)
                        size=adapter.getListElegidos().size();
                }
                if(vg.isRequired(this.comidaProducto,this.sizeElegido) && size < vg.getMinimum(comidaProducto,this.sizeElegido))// si es requerido y el numero de items seleccionados es menor al minimo requerido con respecto a su posicion, entonces false para que no se pueda hacer click con el ticket
                    return false;
            } else
               return false;
            indexModAdapter++;
        }
        return true;
    }

	 /**
	  * A fixed-price product ignores its modifiers. Otherwise the base price is added to the
	  * prices of all chosen modifiers across every nested adapter.
	  */
	 public double getTotal(){
		 double total=0;
		 double precioProducto=comidaProducto.getFireComidaProducto().getPrice();
		 if(comidaProducto.getFireComidaProducto().isPrecioFijo())
			 return precioProducto;
		 else
			 total+=precioProducto;
		 if(adapterModifiers!=null)
			for(AdapterModifier item : adapterModifiers){
				if(item.getListElegidos()!=null){					
					for(Modifier mod : item.getListElegidos())
						total+=mod.getFireComidaProducto().getPrice();			
				}
			}
		 return total;
	 }
	 
}
