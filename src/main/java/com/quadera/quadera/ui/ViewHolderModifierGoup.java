/*
 * Holds a group row made of a name view and a nested RecyclerView laid out as a three-column grid.
 */
package com.quadera.quadera.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadera.quadera.R;

public class ViewHolderModifierGoup extends RecyclerView.ViewHolder {
	AppCompatTextView nombre;
	RecyclerView recyclerView;
	Context context;

	ViewHolderModifierGoup(View itemView, final Context context) {
		super(itemView);
		this.context = context;
		nombre =(AppCompatTextView)itemView.findViewById(R.id.textViewName);
		recyclerView=(RecyclerView)itemView.findViewById(R.id.recyclerviewModifiers);
		// With auto-measure enabled, the nested grid sizes itself to its content, so its height
		// inside the row follows how many rows of three items it holds.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
		gridLayoutManager.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(gridLayoutManager);

	}




}
