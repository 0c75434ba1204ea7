package com.zenlalio.android.common.ui.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract wheel adapter whose items are text: each item is inflated from an item layout,
 * the text goes to its text view, and the item of the current position is marked selected.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private LayoutInflater inflater;

    // item layout and the ids in it
    private int itemResourceId;
    private int itemContainerResourceId;
    private int itemTextResourceId;

    private int currentItem = 0;

    private List<DataSetObserver> datasetObservers;

    /**
     * Constructor
     * @param context the current context
     * @param itemResource the item layout
     * @param itemContainerResource the view of the item layout that is selected for the current item
     * @param itemTextResource the text view of the item layout
     * @param type the wheel type (kept by the subclasses that use it)
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemContainerResource,
            int itemTextResource, int type) {
        this.itemResourceId = itemResource;
        this.itemContainerResourceId = itemContainerResource;
        this.itemTextResourceId = itemTextResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns text for specified item
     * @param index the item index
     * @return the text of specified items
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(itemTextResourceId);
        textView.setText(getItemText(index));
        convertView.findViewById(itemContainerResourceId).setSelected(index == currentItem);
        return convertView;
    }

    /**
     * The wheel leaves the rows past the ends of a non cyclic wheel empty.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void setCurrentItem(int index) {
        currentItem = index;
        notifyDataChangedEvent();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /**
     * Notifies observers about data changing
     */
    protected void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onChanged();
            }
        }
    }
}
