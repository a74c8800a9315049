/*
 * Holds one modifier row and reports a tap on it, together with the modifier and its variant
 * group, to MainActivity.selectModifier.
 */
package com.quadera.quadera.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadera.quadera.MainActivity;
import com.quadera.quadera.R;
import com.quadera.quadera.modelo.carta.Modifier;
import com.quadera.quadera.modelo.carta.VariantGroup;

public class ViewHolderModifier extends RecyclerView.ViewHolder implements View.OnClickListener {
	AppCompatTextView nombre;
	Context context;
	private Modifier mModifier;
	private VariantGroup mModifierGroup;

	ViewHolderModifier(View itemView, Context context) {
		super(itemView);
		this.context = context;
		itemView.setOnClickListener(this);
		nombre = (AppCompatTextView) itemView.findViewById(R.id.textViewNombre);
	}

	/**
	 * Stores the pair for onClick only; the nombre view is left untouched here.
	 */
	public void bindOmniModifier(Modifier item, VariantGroup variantGroup) {
		this.mModifier = item;
		this.mModifierGroup = variantGroup;
	}

	/**
	 * Sends whatever was last bound, so bindOmniModifier must run before a tap, and the context
	 * must be a MainActivity for the cast.
	 */
	@Override
	public void onClick(View v) {
		((MainActivity)context).selectModifier(mModifier, mModifierGroup);
	}

}
