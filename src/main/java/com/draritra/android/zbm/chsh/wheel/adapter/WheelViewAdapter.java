package com.draritra.android.zbm.chsh.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based item source for the wheel. An implementation may fill and return convertView instead
 * of creating a new view. Registered DataSetObserver instances are how item changes reach the
 * wheel, so unregister an observer when it is no longer used.
 */
public interface WheelViewAdapter {

	/**
	 * Gets items counts
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item view by index.
	 * @param index the item index
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item view or null
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Gets an empty item view.
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view or null
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that has previously been registered with this adapter via
	 * registerDataSetObserver(DataSetObserver)
	 * @param observer the object to unregister
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
