/*
 * Fills each list row with a dish's name, a favourite marker and up to three price buttons, one
 * per fracción, and turns taps into changes to the order. A tap on a price button or on the name
 * adds that fracción to the current order of the PedidoFragment, unless a count is already found
 * for it, shows a short toast, then refreshes the order list and the table total. A long press
 * opens the dish description. Each row view carries its position so the shared listeners can find
 * the dish.
 */
package com.quadera.quadera;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.quadera.quadera.modelo.ClassFabric;

import java.util.ArrayList;

public class ComidasAdapter extends ArrayAdapter<Comida> implements View.OnClickListener,View.OnLongClickListener{

    private Context context;
    private ArrayList<Comida> comidas;
    private PedidoFragment fragment;
    /**
     * The value DESDE_TABS marks a list opened from the tabs; any other value is the search text
     * and is sent with analytics events.
     */
    private String query;

    public final static String DESDE_TABS="Elige desde tabs";

    public ComidasAdapter(Context context,
                          ArrayList<Comida> comidas,
                          int resourceId,
                          int textviewResourceId,
                          PedidoFragment fragment,
                          String query) {

        super(context, resourceId, textviewResourceId, comidas);

        this.context = context;
        this.comidas = comidas;
        this.fragment = fragment;
        this.query=query;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The parent class inflates the row layout or reuses convertView, and also sets the text
        // view given by textviewResourceId.
        View view = super.getView(position, convertView, parent);

        HolderComidas holderReferencia = null;
        // A new row gets its child views looked up and its fonts set once, and the holder is
        // stored in the tag. Reused rows read the holder back so the lookups are skipped.
        if (convertView == null) {
            holderReferencia = new HolderComidas();

            holderReferencia.comida = (TextView) view.findViewById(R.id.textView_nombre_comida);
            holderReferencia.botonfavorito = (ImageView) view.findViewById(R.id.imageView_favorito_comidas);
            // The context must be a MainActivity, because its fonts, and later its description
            // dialog, are reached through a cast.
            holderReferencia.comida.setTypeface(((MainActivity) context).RobotoCBold);

            holderReferencia.nombreEnfraccion=(TextView)view.findViewById(R.id.textViewComidaFracciones);
            holderReferencia.boton1=(Button)view.findViewById(R.id.button_fraccion0);
            holderReferencia.boton2=(Button)view.findViewById(R.id.button_fraccion1);
            holderReferencia.boton3=(Button)view.findViewById(R.id.button_fraccion2);

            holderReferencia.nombreEnfraccion.setTypeface(((MainActivity) context).RobotoCBold);
            holderReferencia.boton1.setTypeface(((MainActivity)context).RobotoCBold);
            holderReferencia.boton2.setTypeface(((MainActivity)context).RobotoCBold);
            holderReferencia.boton3.setTypeface(((MainActivity)context).RobotoCBold);

            holderReferencia.linearFracciones=(LinearLayout)view.findViewById(R.id.linear_fracciones);
            view.setTag(holderReferencia);
        } else {
            holderReferencia = (HolderComidas)view.getTag();
        }

        Comida comida = comidas.get(position);

        if (comida.isFavorito()) {
            holderReferencia.botonfavorito.setVisibility(View.VISIBLE);
        } else {
            holderReferencia.botonfavorito.setVisibility(View.INVISIBLE);
        }

        holderReferencia.nombreEnfraccion.setText(comida.getNombrecomida());
        // The row position is stored in the view's vertical scrollbar position, and onClick and
        // onLongClick read it back to find the dish.
        holderReferencia.nombreEnfraccion.setVerticalScrollbarPosition(position);

        holderReferencia.nombreEnfraccion.setOnClickListener(this);
        holderReferencia.nombreEnfraccion.setOnLongClickListener(this);

        holderReferencia.boton1.setVerticalScrollbarPosition(position);
        holderReferencia.boton1.setOnClickListener(this);
        // A dish must have at least one fracción, otherwise get(0) throws while the row is drawn.
        holderReferencia.boton1.setText(comida.getFracciones().get(0).getPrecioEntero());

        // With two fracciones two buttons show, and with three all three show. With one, or with
        // more than three, only the first button shows.
        if (comida.getFracciones().size()==2){
            holderReferencia.boton2.setVisibility(View.VISIBLE);
            holderReferencia.boton2.setVerticalScrollbarPosition(position);
            holderReferencia.boton2.setOnClickListener(this);
            holderReferencia.boton2.setText(comida.getFracciones().get(1).getPrecioEntero());

            // A reused row may have shown a third button for an earlier dish, so it is hidden
            // again here.
            holderReferencia.boton3.setVisibility(View.GONE);
        }else if (comida.getFracciones().size()==3){
            holderReferencia.boton2.setVisibility(View.VISIBLE);
            holderReferencia.boton2.setVerticalScrollbarPosition(position);
            holderReferencia.boton2.setOnClickListener(this);
            holderReferencia.boton2.setText(comida.getFracciones().get(1).getPrecioEntero());

            holderReferencia.boton3.setVisibility(View.VISIBLE);
            holderReferencia.boton3.setVerticalScrollbarPosition(position);
            holderReferencia.boton3.setOnClickListener(this);
            holderReferencia.boton3.setText(comida.getFracciones().get(2).getPrecioEntero());
        }else{
            holderReferencia.boton2.setVisibility(View.GONE);
            holderReferencia.boton3.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        int posicion=view.getVerticalScrollbarPosition();
        Comida comida =comidas.get(posicion);
        Fraccion fraccion;

        // The default case covers both the first price button and the name text, so tapping the
        // name adds the first fracción.
        switch (view.getId()){
            case R.id.button_fraccion1:
                fraccion=comida.getFracciones().get(1);
                break;

            case R.id.button_fraccion2:
                fraccion=comida.getFracciones().get(2);
                break;

            default:
                fraccion=comida.getFracciones().get(0);
        }

        // Only taps that come from a search are logged, with the query, the chosen fracción and
        // the query length.
        if (!query.equals(DESDE_TABS)){
            Answers.getInstance().logSearch(new SearchEvent()
                    .putQuery(query)
                    .putCustomAttribute("Fraccion",fraccion.getNombrefraccion())
                    .putCustomAttribute("Cantidad letras",query.length()));
        }

        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));

        // With no order selected, or a closed order, nothing is added and a red toast explains
        // why.
        if (fragment.getPedido()!=null){

            if (!fragment.getPedido().getEstado().equals(Constants.Estado.Cerrado)){

                int cantitemfraccion = 0;

                // When the flag is false, a nonzero count from busca_item_en_pedido skips adding a
                // new item and is shown in the toast. When the flag is true, the count stays 0, so
                // each tap adds a separate item with quantity 1.
                if (!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR){
                    cantitemfraccion=fragment.busca_item_en_pedido(fraccion.getIdfraccion());
                }

                if (cantitemfraccion==0){

                    // The new item has quantity 1, the next id from Tablas, the order's id, the
                    // hour "0" and the fracción's current price.
                    OrdenItemAux nuevoItem=new OrdenItemAux(Tablas.getUltimoIdItem(),//idordenitem
                            0,
                            fraccion,//fraccion
                            1,//cantidad
                            Constants.Estado.Atencion,//estado
                            fragment.getPedido().getIdorden(),//idorden
                            "0",//horapedidoitem
                            fraccion.getPrecio());//precio

                    fragment.getPedido().getPedido().add(nuevoItem);

                    // The count is raised so the toast reads as one unit, for example "1 "
                    // followed by the fracción's full dish name.
                    cantitemfraccion++;
                }

                String mensaje=cantitemfraccion + " "+fraccion.getNombreComidaComp();
                SingleToast.show(context,mensaje,Toast.LENGTH_SHORT,
                        R.dimen.texto_titulos_tipos,0);
            }else{
                SingleToast.show(context,context.getString(R.string.mensaje_pedido_cerrado),Toast.LENGTH_SHORT,
                        R.dimen.texto_row_pedido_tipos,Color.RED);
            }
        }else{
            SingleToast.show(context,context.getString(R.string.mensaje_mesa_no_seleccionada),Toast.LENGTH_SHORT,
                    R.dimen.texto_row_pedido_tipos,Color.RED);
        }

        // These two calls run in every branch, including the error toasts, so the order list and
        // the total are always redrawn after a tap.
        fragment.getPedidoAdapter().notifyDataSetChanged();
        fragment.actualiza_total_mesa_boton();
    }

    @Override
    public boolean onLongClick(View view) {

        // An analytics event is logged for every long press, with the query as its value.
        ClassFabric.registraEventoAnalytics("Ver descripcion",query,"Ver descripcion");

        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));

        // The dish is put into Statics before the dialog opens, because the dialog reads it from
        // there.
        Statics.setComida_descripcion(comidas.get(view.getVerticalScrollbarPosition()));
        ((MainActivity) context).showDialogDescripcion();

        // Returning true consumes the long press, so the click listener does not also fire and add
        // an item.
        return true;
    }
}
