package com.gartaro.djapp.sslFiles;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import events.ListChangedEvent;
import org.greenrobot.eventbus.EventBus;

// Filters the file names shown by an SslFileAdapter
public class SslFileFilter extends Filter {

    private final List items; // filterable items
    private final List filteredItems;
    private final SslFileAdapter adapter;


    SslFileFilter(SslFileAdapter adapter, List originalItem) {
        this.adapter = adapter;
        // The source list is copied once, so later changes to it are not seen here; null gives an
        // empty list.
        this.items = originalItem == null ? new LinkedList() : new LinkedList(originalItem);
        this.filteredItems = new ArrayList();
    }

    /**
     * Keeps the items whose lower-cased text contains the trimmed, lower-cased
     * constraint; an empty constraint keeps all items.
     *
     * @param constraint the constraint used to filter the data
     * @return the results of the filtering operation
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // A new copy of the list is returned on every call; publishResults copies its contents
        // into the adapter.
        filteredItems.clear();
        final FilterResults result = new FilterResults();
        // The constraint must not be null. A constraint of only spaces trims to "" and matches
        // every item.
        if (constraint.length() == 0) {
            filteredItems.addAll(this.items);
        } else {
            // Only the constraint is trimmed. For example, " Spot " matches "movingspot".
            final String filterPattern = constraint.toString().toLowerCase().trim();
            List<String> newObjects = items;
            for (final String object : newObjects) {
                if (object.toLowerCase().contains(filterPattern)) {
                    filteredItems.add(object);
                }
            }
        }
        result.values = new ArrayList(filteredItems);
        result.count = filteredItems.size();
        return result;
    }

    /**
     * Replaces the adapter's items with the filtered ones, refreshes the list
     * and posts a {@link ListChangedEvent}.
     *
     * @param constraint the constraint used to filter the data
     * @param results    the results of the filtering operation
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.getItems().clear();
        adapter.getItems().addAll((List) results.values);
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new ListChangedEvent());

    }
}
