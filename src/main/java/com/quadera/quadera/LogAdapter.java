/*
 * Lists the shared log entries from Tablas.getLogs() using the notification row layout. Each row's
 * text views are cached in a HolderLog, which is kept as the row's tag.
 */
package com.quadera.quadera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class LogAdapter extends ArrayAdapter<LogEnPantalla> {
	MainActivity mainActivity;

	public LogAdapter(MainActivity mainActivity) {
		super(mainActivity, R.layout.row_notificaciones, R.id.textViewTituloNotif,Tablas.getLogs());
		this.mainActivity = mainActivity;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and writes the entry's toString into the title
		// view. The holder code below then overwrites that text.
		View row = super.getView(position, convertView, parent);
		HolderLog holder;
		// Fonts are set only on a freshly inflated row; a recycled row keeps the fonts set on its
		// first use.
		if(convertView==null){
			holder=new HolderLog();
			holder.titulo = (TextView)row.findViewById(R.id.textViewTituloNotif);
			holder.descripcion = (TextView)row.findViewById(R.id.textViewDescripcionNotif);
			holder.hora = (TextView)row.findViewById(R.id.textViewHoraNotif);
			holder.titulo.setTypeface(mainActivity.RobotoCBold);
			holder.descripcion.setTypeface(mainActivity.RobotoCLight);
			holder.hora.setTypeface(mainActivity.RobotoCLight);
			row.setTag(holder);
		} else{
			holder = (HolderLog)row.getTag();
		}
		LogEnPantalla log = Tablas.getLogs().get(position);
		holder.titulo.setText(log.getTitulo());
		holder.descripcion.setText(log.getDescripcion());
		holder.hora.setText(log.getHora());
		
		return row;
	}
	class HolderLog{
		TextView titulo;
		TextView descripcion;
		TextView hora;
	}
}
