/*
 * Backs a list of ObjetoABM entries, which may be Category or ComidaProducto items. Each row shows
 * the entry's name, a favourite marker, a price button and a highlight when it is the selected
 * entry. Rows are recycled through a HolderObjABM tag, and each clickable view stores its row
 * position so the shared onClick can find the item again. A click animates the view and, unless
 * the item is a product without variations, passes the item to the pager adapter's elige. The
 * context is cast to MainActivity for its RobotoCBold typeface, so it must be a MainActivity.
 */
package com.quadera.quadera.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.quadera.MainActivity;
import com.quadera.quadera.PedidoFragment;
import com.quadera.quadera.R;
import com.quadera.quadera.modelo.carta.Category;
import com.quadera.quadera.modelo.carta.ComidaProducto;
import com.quadera.quadera.modelo.carta.ObjetoABM;
import com.quadera.quadera.slidingtabs.SlidingTabsBasicFragment;
import com.quadera.quadera.tallyutil.TallyMethods;

import java.util.ArrayList;

public class AdapterObjABM  extends ArrayAdapter<ObjetoABM> implements View.OnClickListener,View.OnLongClickListener{
	private Context context;
	private ArrayList<ObjetoABM> lista;
	private SlidingTabsBasicFragment.SamplePagerAdapter pagerAdapter;
	private PedidoFragment fragment;
	private ObjetoABM seleccionado;
	private String query;

	public static final String DESDE_TABS = "Elige desde tabs";


	/**
	 * The layout and text view ids go to ArrayAdapter, which inflates the row and fills that text
	 * view; categoriaActual is the entry drawn as selected.
	 */
	public AdapterObjABM(Context context, SlidingTabsBasicFragment.SamplePagerAdapter pagerAdapter, ArrayList<ObjetoABM> lista, int layoutResource, int textViewResourceId, PedidoFragment pedidoFragment,String consulta,ObjetoABM categoriaActual) {
		super(context, layoutResource, textViewResourceId, lista);
		this.pagerAdapter=pagerAdapter;
		this.context=context;
		this.lista=lista;
		this.fragment=pedidoFragment;
		this.query = consulta;
		this.seleccionado = categoriaActual;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter reuses convertView when one is given and sets the text view named by
		// textViewResourceId, so the row exists before the holder lookups.
		View row = super.getView(position, convertView, parent);
		HolderObjABM holder;
		// A fresh row gets its views looked up and its typefaces set once, then the holder is
		// stored as the row's tag; a recycled row reads that tag back.
		if(convertView == null) {
			holder = new HolderObjABM();
			holder.tvName = (TextView) row.findViewById(R.id.textView_nombre_comida);
			holder.botonfavorito = (ImageView) row.findViewById(R.id.imageView_favorito_comidas);
			holder.tvName.setTypeface(((MainActivity) context).RobotoCBold);
			holder.nombreEnfraccion=(TextView)row.findViewById(R.id.textViewComidaFracciones);
			holder.boton1=(Button) row.findViewById(R.id.button_fraccion0);
			holder.boton2=(Button)row.findViewById(R.id.button_fraccion1);
			holder.boton3=(Button)row.findViewById(R.id.button_fraccion2);
			holder.nombreEnfraccion.setTypeface(((MainActivity)context).RobotoCBold);

			holder.boton1.setTypeface(((MainActivity)context).RobotoCBold);
			holder.boton2.setTypeface(((MainActivity)context).RobotoCBold);
			holder.boton3.setTypeface(((MainActivity)context).RobotoCBold);

			holder.linearFracciones=(LinearLayout) row.findViewById(R.id.linear_fracciones);
			holder.relativeRow =(RelativeLayout) row.findViewById(R.id.relativeRow);
			row.setTag(holder);
		}
		else {
			holder = (HolderObjABM) row.getTag();
		}

		ObjetoABM item = lista.get(position);

		// The favourite marker shows for favourited products and for the Category named exactly
		// "Favoritos"; INVISIBLE rather than GONE keeps the row layout the same either way.
		if (item instanceof ComidaProducto && ((ComidaProducto)item).getFireComidaProducto().isFavorito()) {
			holder.botonfavorito.setVisibility(View.VISIBLE);
		}else if(item instanceof Category && item.getName().equals("Favoritos")){
			holder.botonfavorito.setVisibility(View.VISIBLE);
		}else {
			holder.botonfavorito.setVisibility(View.INVISIBLE);
		}

		// Every branch sets the background, since a recycled row may still show the previous
		// item's highlight.
		if(seleccionado != null && item.equals(seleccionado)){
			holder.relativeRow.setBackgroundColor(context.getResources().getColor(R.color.color_observaciones));
		}else{
			holder.relativeRow.setBackgroundColor(context.getResources().getColor(R.color.color_blanco));
		}

		holder.nombreEnfraccion.setText(item.getName());
		// la posicion se guarda en la vista para no perder el orden de los items, las vistas son dinamicas
		holder.nombreEnfraccion.setVerticalScrollbarPosition(position);
		holder.nombreEnfraccion.setOnClickListener(this);
		holder.nombreEnfraccion.setOnLongClickListener(this);
		holder.relativeRow.setVerticalScrollbarPosition(position);
		holder.relativeRow.setOnClickListener(this);
		holder.boton1.setVerticalScrollbarPosition(position);
		holder.boton1.setOnClickListener(this);

		holder.botonfavorito.setVerticalScrollbarPosition(position);
		holder.botonfavorito.setOnClickListener(this);
		// A zero price leaves the button text empty; any other price is passed through
		// TallyMethods.centsToDecimalText and prefixed with "$ ".
		if (item instanceof ComidaProducto && ((ComidaProducto)item).getFireComidaProducto().getPrice()!=0) {
			holder.boton1.setText("$ "+TallyMethods.centsToDecimalText(((ComidaProducto) item).getFireComidaProducto().getPrice()));
		}else{
			holder.boton1.setText("");
		}

		// The right arrow marks rows that lead on: categories and products with variations, the
		// same items onClick forwards to elige.
		if ((item instanceof ComidaProducto) && (!((ComidaProducto) item).tieneVariaciones())) holder.boton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		else holder.boton1.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_right,0);
		// The second and third fraction buttons are hidden on every bind.
		holder.boton2.setVisibility(View.GONE);
		holder.boton3.setVisibility(View.GONE);
		return row;
	}

	@Override
	public void onClick(View v) {
		// Reads back the position getView stored in this view, which only matches the intended
		// item while lista is unchanged since that bind.
		int pos = v.getVerticalScrollbarPosition();
		ObjetoABM objetoABM =lista.get(pos);
		v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));


		// Products without variations get only the click animation and go no further.
		if ((objetoABM instanceof ComidaProducto)&&!((ComidaProducto) objetoABM).tieneVariaciones()) return;
		pagerAdapter.elige(objetoABM);

	}

	/**
	 * Returning false leaves the long press unconsumed, so the normal click is still delivered
	 * when the touch ends.
	 */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById calls.
	 */
	class HolderObjABM {
		RelativeLayout relativeRow;

		TextView tvName;
		ImageView botonfavorito;

		TextView nombreEnfraccion;
		Button boton1;
		Button boton2;
		Button boton3;

		LinearLayout linearFracciones;
	}
}
