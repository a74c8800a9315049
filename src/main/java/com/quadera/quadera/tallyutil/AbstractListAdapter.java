package com.quadera.quadera.tallyutil;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, with the add/remove/find helpers its subclasses use.
 */
public abstract class AbstractListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	private List<T> data = new ArrayList<>();

	public void setData(List<T> data) {
		// The list is kept, not copied. Changes the caller makes to it later skip the notify calls
		// below.
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Null for a position outside the list, so callers can ask for the one after the last.
	 */
	public T getItemByPosition(int position) {
		return position >= 0 && position < data.size() ? data.get(position) : null;
	}

	/**
	 * Position of an equal item, -1 if there is none.
	 */
	public int getPosition(T item) {
		return data.indexOf(item);
	}

	public void deleteEntity(int position) {
		// A bad position throws IndexOutOfBoundsException here, before anything is notified.
		data.remove(position);
		notifyItemRemoved(position);
	}

	public void addEntity(int position, T item) {
		data.add(position, item);
		notifyItemInserted(position);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
}
