package com.quadera.quadera;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Notification list adapter; showing an unseen row marks it as seen.
 */
public class NotificacionesAdapter extends ArrayAdapter<Notificacion> {
	Context context;

	public NotificacionesAdapter(Context context) {
        super(context, R.layout.row_notificaciones,R.id.textViewTituloNotif,Tablas.getNotificaciones());
        this.context = context;
    }

	//The getView() method is invoked which is needed to be overridden. In this method we will set the data of the ListView's items.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is inflated or recycled by the base adapter. New rows get a holder and fonts;
		// recycled rows reuse the tag.
		View row = super.getView(position, convertView, parent);
		HolderNotificacion holder;

		//creamos nuestro holder con los views de nuestro row
		if(convertView==null){
			holder=new HolderNotificacion();
			holder.titulo = (TextView)row.findViewById(R.id.textViewTituloNotif);
            holder.descripcion = (TextView)row.findViewById(R.id.textViewDescripcionNotif);
			holder.hora = (TextView)row.findViewById(R.id.textViewHoraNotif);
			holder.icono = (ImageView)row.findViewById(R.id.imageViewIconoNotificacion);
			holder.relative = (RelativeLayout)row.findViewById(R.id.relativeNotificaciones);
            // The context must be a MainActivity or this cast throws ClassCastException.
            holder.titulo.setTypeface(((MainActivity)context).RobotoCBold);
            holder.descripcion.setTypeface(((MainActivity)context).RobotoRegular);
            holder.hora.setTypeface(((MainActivity)context).RobotoRegular);
			row.setTag(holder);
		} else{
			holder = (HolderNotificacion)row.getTag();
		}
		// Indexes the shared table directly, so it must be the same list given to super.
		Notificacion notificacion = Tablas.getNotificaciones().get(position);
        //Muestra el titulo siempre
		holder.titulo.setText(notificacion.getTitulo());
        
        //Muestra la descripcion si tiene alguna, Sino se oculta el campo
        if(notificacion.getDescripcion().equals("")){
            // Throws NullPointerException on a null description; only the empty string hides the
            // field.
            holder.descripcion.setVisibility(View.GONE);
        } else{
            holder.descripcion.setVisibility(View.VISIBLE);
            holder.descripcion.setText(notificacion.getDescripcion());
        }

        //Si ya se vio deja el fondo transparente, Sino la marca con fondo gris y actualiza el valor en base de datos
        if(notificacion.isVisto()){
            // Both branches set the background because the row may be recycled from one with the
            // other state.
            holder.relative.setBackgroundResource(android.R.drawable.screen_background_dark_transparent);
        }else{
            holder.relative.setBackgroundColor(Color.parseColor("#666666"));//fondo gris
            // Side effect of rendering: the flag, the database and the unseen counter change the
            // first time the row is drawn, even if the user never looks at it.
            notificacion.setVisto(true);//actualiza la variable
            DatabaseHelper.updateVistoNotificacion(notificacion.getId(), true);//actualiza e campo en la BD
            ((MainActivity)context).actualiza_total_notificaciones_sin_ver();//actualiza el total de notificaciones sin ver
        }
		holder.icono.setImageResource(notificacion.getIcono());
		holder.hora.setText(notificacion.getHora());

		return row;
	}

}
