/*
 * Drives a tutorial navigation list. Tapping a module row shows or hides its function rows
 * directly below it, and tapping a function row selects it in ActivityTutorial and highlights it.
 * setDataModulos rebuilds the whole flat list from the stored expanded flags. collapseOrExpand
 * edits the list in place, and seleccionaFx moves the single highlight; both locate rows through
 * the positions kept by AbstractListAdapter.
 */
package com.quadera.quadera.ui;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadera.quadera.ActivityTutorial;
import com.quadera.quadera.POJOs.modulos.FxsPOJO;
import com.quadera.quadera.POJOs.modulos.Modulo;
import com.quadera.quadera.R;
import com.quadera.quadera.tallyutil.AbstractListAdapter;
import com.quadera.quadera.tallyutil.TallyMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A flat list of modules, each followed by its functions when expanded. Entries are Modulo or
 * FxsPOJO objects, and the expanded state is kept per module id.
 */
public class AdapterModulosFxs extends AbstractListAdapter<Object, AdapterModulosFxs.ViewHolderModulosFxs>{
	ActivityTutorial activity;
	/**
	 * Maps a module id to its expanded flag; a missing id counts as collapsed, and the map is kept
	 * across setDataModulos calls.
	 */
	private HashMap<String, Boolean> expanded;
	/**
	 * The one highlighted function, null until seleccionaFx first runs.
	 */
	private FxsPOJO fxSelected;
	
	public AdapterModulosFxs(ArrayList<Modulo> lista, ActivityTutorial ac) {
		this.activity=ac;		
		this.expanded=new HashMap<>();
		setDataModulos(lista);
	}

	/**
	 * Modules without functions are left out. An expanded module keeps its function rows, in the same
	 * order and with the same filter as collapseOrExpand.
	 */
	public void setDataModulos(List<Modulo> list){
		ArrayList<Object> data=new ArrayList<>();
		for(int i=0;i<list.size();i++)
			if(list.get(i).getModuloPOJO().getFxs()!=null && list.get(i).getModuloPOJO().getFxs().size()>0){			
				data.add(list.get(i));
				if(isExpanded(list.get(i))){
					ArrayList<FxsPOJO> fxs=new ArrayList<>(list.get(i).getModuloPOJO().getFxs().values());
					Collections.sort(fxs);
					for(FxsPOJO fx : fxs)
						if(fx!=null && fx.getSlides()!=null && fx.getSlides().size()>0)
							data.add(fx);
				}
			}
		super.setData(data);
	}
	
	
	@Override
	public ViewHolderModulosFxs onCreateViewHolder(ViewGroup parent, int viewType) {
	    View view = LayoutInflater.from(activity).inflate(R.layout.row_nav_mod_fxs, parent, false);
		return new ViewHolderModulosFxs(view);
	}
	
	@Override
	public void onBindViewHolder(ViewHolderModulosFxs viewHolder, int index) {
		// Positions with no item are left unbound.
		Object object = getItemByPosition(index);
		if (object!=null) {
			viewHolder.bindModuloFxs(object);
		}
	}
	
	/**
	 * A function counts as expanded when the module found through its getIdModulo is expanded;
	 * anything else, including null, gives false.
	 */
	public boolean isExpanded(Object modulo_fx){
		boolean resp=false;
		if(modulo_fx!=null){
			if(modulo_fx instanceof Modulo){
				Boolean isE=expanded.get(((Modulo)modulo_fx).getModuloPOJO().getId());
				resp=(isE!=null && isE);
			} else if(modulo_fx instanceof FxsPOJO)
				resp=isExpanded(Modulo.buscaModuloById(((FxsPOJO)modulo_fx).getIdModulo()));
		}
		return resp;
	}
	
	
	
	/**
	 * With notify false only the rows change and the stored expanded flag does not.
	 */
	public void collapseOrExpand(Modulo modulo, boolean notify){//si ya esta expandido entonces se le hara collapse y si ya esta en collapse entonces se le hara erpand
		int index = getPosition(modulo);
		if (index != -1) {
			boolean expnded=isExpanded(modulo);						
			// Collapsing removes every function of the module that is currently listed, locating
			// each one by getPosition, so positions shifted by earlier removals do not matter.
			if (expnded) {
				if(modulo.getModuloPOJO().getFxs()!=null)
					for(String keyFxs : modulo.getModuloPOJO().getFxs().keySet()){
						FxsPOJO fxs=modulo.getModuloPOJO().getFxs().get(keyFxs);
						if(fxs!=null){
							int inde=getPosition(fxs);
							if(inde!=-1)
								deleteEntity(inde);
						}
					}
			} else {
				if(modulo.getModuloPOJO().getFxs()!=null){				
					ArrayList<FxsPOJO> list=new ArrayList<>();
					for(String keyFxs : modulo.getModuloPOJO().getFxs().keySet())
						list.add(modulo.getModuloPOJO().getFxs().get(keyFxs));
					// Sorted so that functions show in the same order on every expand. Functions with
					// no slides are skipped.
					Collections.sort(list);
					// Insertion starts right after the module row: for a module at 3 with sorted
					// functions f1 and f2, f1 goes to 4 and f2 to 5.
					int indexIns=index;
					for(FxsPOJO fx : list)
						if(fx!=null && fx.getSlides()!=null && fx.getSlides().size()>0)
							addEntity(++indexIns, fx);
				}
			}
			// The flag is flipped and the module row is rebound so its arrow turns; without
			// notify, a later call reads the old flag again.
			if (notify){
				expanded.put(modulo.getModuloPOJO().getId(), !expnded);
				notifyItemChanged(index);			
			}
		}
	}

	public int getPos(Object obj){
		return getPosition(obj);
	}


	public void seleccionaFx(FxsPOJO fx){
		// The activity learns of the choice first; then the previous and the new function rows are
		// rebound so the highlight moves.
		activity.eligeFxs(fx);
		FxsPOJO ultimo=fxSelected;
		fxSelected=fx;
		if(ultimo!=null){
			int index=getPos(ultimo);
			if(index!=-1)
				notifyItemChanged(index);
		}
		int index=getPos(fx);
		if(index!=-1)
			notifyItemChanged(index);
	}
	
	class ViewHolderModulosFxs extends RecyclerView.ViewHolder implements View.OnClickListener{
		private final AppCompatTextView tvTitulo;
		private final ImageView imgCollapse;
		private Object moduloFxs;
		private final FrameLayout frameRow;
		public ViewHolderModulosFxs(View itemView) {
			super(itemView);
			this.frameRow=(FrameLayout)itemView.findViewById(R.id.frameRow);
			this.imgCollapse=(ImageView)itemView.findViewById(R.id.imgCollapse);
			this.tvTitulo=(AppCompatTextView)itemView.findViewById(R.id.tvTitulo);
			frameRow.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			// Module rows toggle and store their state; function rows are selected, and the
			// activity is sent to its first position through goPos0.
			if(activity!=null){
				if(moduloFxs instanceof Modulo){
					collapseOrExpand((Modulo)moduloFxs, true);
				} else if(moduloFxs instanceof FxsPOJO){
					seleccionaFx((FxsPOJO)moduloFxs);
					activity.goPos0();
				}
			}
		}
		/**
		 * Each branch sets the title, text size, colour, background and arrow, so a recycled
		 * holder keeps nothing from its previous row type.
		 */
		public void bindModuloFxs(Object fxMod){
			this.moduloFxs=fxMod;
			if(moduloFxs instanceof Modulo){
				tvTitulo.setText(((Modulo)moduloFxs).getModuloPOJO().getTitulo());
				TallyMethods.changeVisibilityView(imgCollapse, View.VISIBLE);
				frameRow.setBackgroundColor(activity.getResources().getColor(R.color.gris_claro));
				tvTitulo.setTextColor(Color.BLACK);
				tvTitulo.setTextSize(16);
				if(isExpanded(moduloFxs))
					imgCollapse.setImageResource(android.R.drawable.arrow_up_float);
				else
					imgCollapse.setImageResource(android.R.drawable.arrow_down_float);
			} else if(fxMod instanceof FxsPOJO){
				// Leading spaces indent function titles under their module.
				tvTitulo.setText("     "+((FxsPOJO)fxMod).getNom());
				TallyMethods.changeVisibilityView(imgCollapse, View.GONE);
				tvTitulo.setTextSize(12);
				if(fxSelected!=null && fxMod.equals(fxSelected)){
					frameRow.setBackgroundColor(Color.CYAN);
					tvTitulo.setTextColor(Color.BLUE);
				} else {
					frameRow.setBackgroundColor(Color.WHITE);
					tvTitulo.setTextColor(Color.DKGRAY);
				}
			}
		}
	}

}
