/*
 * Shows a list of Mozo objects in a RecyclerView, one row per item with the name from getNommozo.
 * While isFitered is true, each filter string found in that name is painted with a yellow
 * background. Filters arrive through updateFiltro. animateTo reconciles the shown list with a new
 * one by removals, then additions, then moves, issuing per-item notifications so RecyclerView can
 * animate each change. Tapping a row hands its Mozo and the sendIntent flag to the hosting
 * MainActivity, so the context must be a MainActivity.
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
import com.quadera.quadera.Mozo;
import com.quadera.quadera.R;
import com.quadera.quadera.tallyutil.TallyMethods;

import java.util.ArrayList;

public class AdapterMozo extends RecyclerView.Adapter<AdapterMozo.ViewHolderMozo>{
	private Context context;
	public boolean isFitered;
	public boolean sendIntent;
	private  ArrayList<Mozo> list;
	private ArrayList<String> filtros;

	public AdapterMozo(ArrayList<Mozo> lista, Context context,boolean isFiltered, boolean sendIntent) {
		this.list =lista;
		this.context=context;
		this.isFitered=isFiltered;
		this.sendIntent = sendIntent;
	}

	public void updateFiltro(ArrayList<String> filtros){
		this.filtros=filtros;
		int x=0;
		// Only rows 0 through 50 are notified, so at most 51 rows are rebound with the new
		// filters; rows beyond that pick them up when they are next bound.
		while (x<list.size()&& x<=50){
			notifyItemChanged(x);
			x++;
		}
	}
	@Override
	public ViewHolderMozo onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.row_mozo, parent, false);
		return new ViewHolderMozo(view);
	}

	@Override
	public void onBindViewHolder(ViewHolderMozo holder, int position) {
		holder.bindOmniMenuItem(list.get(position));
	}
	/**
	 * Searches the name as returned by TallyMethods.reemplazaacentos and highlights only the first
	 * match, setting no span when the filter is absent; a match at index 2 for a two-character
	 * filter spans characters 2 to 4 of the displayed text.
	 */
	private void pinta(String filtro, Mozo mozo, Spannable s){
		int index= TallyMethods.reemplazaacentos(mozo.getNommozo()).indexOf(filtro);
		if(index!=-1){
			s.setSpan(new BackgroundColorSpan(Color.YELLOW), index, index + filtro.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
	private Mozo removeItem(int idx) {

		final Mozo item = list.remove(idx);
		notifyItemRemoved(idx);
		return item;
	}

	private void addItem(int idx, Mozo item) {
		list.add(idx, item);
		notifyItemInserted(idx);
	}

	private void moveItem(int idxFrom, int idxTo) {
		final Mozo item = list.remove(idxFrom);
		list.add(idxTo, item);
		notifyItemMoved(idxFrom, idxTo);
	}

	/**
	 * The order matters, and membership is tested with Mozo.equals. Example: list [A,B,C] and
	 * models [C,A,D]: removals leave [A,C], additions insert D at 2 giving [A,C,D], and the move
	 * pass shifts A from 0 to 1, giving [C,A,D].
	 */
	public void animateTo(ArrayList<Mozo> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
	}

	private void applyAndAnimateRemovals(ArrayList<Mozo> newModels) {
		// Walks from the end so that removing an item does not shift the indices still to be
		// visited.
		for (int i = list.size() - 1; i >= 0; i--) {
			final Mozo model = list.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(ArrayList<Mozo> newModels) {
		// Inserts each missing model at its index in newModels; removals have already run, so list
		// holds only models that newModels also holds.
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final Mozo model = newModels.get(i);
			if (!list.contains(model)) {
				addItem(i, model);
			}
		}
	}

	private void applyAndAnimateMovedItems(ArrayList<Mozo> newModels) {
		// Runs from the last target position down, moving each model found at another index in
		// list to the index it has in newModels.
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final Mozo model = newModels.get(toPosition);
			final int fromPosition = list.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}


	public class ViewHolderMozo extends RecyclerView.ViewHolder implements View.OnClickListener{

		AppCompatTextView textViewTitle;
		RelativeLayout relativeItem;
		private Mozo mozo;

		ViewHolderMozo(View itemView) {
			super(itemView);
			textViewTitle =(AppCompatTextView ) itemView.findViewById(R.id.textViewTitle);
			relativeItem = (RelativeLayout) itemView.findViewById(R.id.relativeCompleto);
			relativeItem.setOnClickListener(this);

		}
		/**
		 * Rebuilds the spannable from the name on every bind, so highlights from a recycled row's
		 * earlier item never carry over.
		 */
		void bindOmniMenuItem(Mozo item) {
			mozo=item;
			Spannable textopintado = new SpannableString(mozo.getNommozo());
			if(isFitered) {
				if (filtros.size() > 0) {
					for (int x = 0; x < filtros.size(); x++) {
						pinta(filtros.get(x), mozo, textopintado);
					}
				}
			}
			textViewTitle.setText(textopintado, TextView.BufferType.SPANNABLE);
		}

		/**
		 * Passes the Mozo last bound to this holder, so a click reports the row's current item.
		 */
		@Override
		public void onClick(View v) {


			((MainActivity)context).seleccionaMozo(mozo,sendIntent);
	}
}
	public void setFiltered(boolean isfiltered) {
		this.isFitered=isfiltered;
	}

}
