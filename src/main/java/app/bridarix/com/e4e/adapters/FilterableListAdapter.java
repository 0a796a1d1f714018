/*
 * Shows Labeled items as single-text rows and narrows them by a case-insensitive label prefix
 * through a Filter. Two lists are kept: allItems, the full set the filter searches, and
 * visibleItems, which getCount, getItem and getView read. performFiltering builds the matches from
 * allItems, and publishResults then replaces the contents of visibleItems and notifies the list.
 * setItems resets both lists to the same new contents. The ArrayAdapter superclass also receives
 * the constructor's list, but the count and items it would report are overridden here.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import app.bridarix.com.e4e.callback.Labeled;

import java.util.ArrayList;

/**
 * FilterableListAdapter.java inherits from ArrayAdapter.java.
 * The adapter takes an arraylist of objects that contain a label fields. It is intended for filtering
 * functionality.
 */
public class FilterableListAdapter extends ArrayAdapter {
    private final Context context;
    private final int layoutResId;
    /**
     * Both are copies of the constructor's list, so the caller's later edits to it do not reach
     * the adapter; setItems is the way to replace the data.
     */
    private final ArrayList<Labeled> allItems;
    private final ArrayList<Labeled> visibleItems;

    public FilterableListAdapter(Context context, int layoutResourceId, ArrayList<Labeled> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.visibleItems = new ArrayList<>(items);
        this.allItems = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {

        return getItemAt(position);

    }

    public Labeled getItemAt(int position) {
        // Indexes visibleItems, so positions refer to the filtered list, not the full one.
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            if (row == null) {
                // The context must be an Activity; otherwise the ClassCastException is caught
                // below and a null row is returned.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
            }

            String item = getItemAt(position).getLabel();
            // The row layout's root must itself be a TextView, since the row is cast directly.
            TextView textView = (TextView) row;
            textView.setText(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                // Gives the item's label as the text for a chosen result.
                return labelOf(resultValue);
            }

            public String labelOf(Object resultValue) {
                //obtains the label that the result value contains
                Labeled item = (Labeled) resultValue;
                return item.getLabel();
            }

            /**
             * Does the actual filtering of the data. Runs on a worker thread.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Labeled> tempList = new ArrayList<>();
                // A null constraint leaves the results empty, with count 0 and null values, which
                // publishResults treats as a request to show every item.
                if (constraint != null) {
                    // Example: constraint "Ma" matches "math" and "Marketing" but not "Summa",
                    // since only the start of the label is compared and both sides are lowercased.
                    for (Labeled item : allItems) {
                        //Check if the label starts with the filter text
                        if (item.getLabel()
                                .toLowerCase()
                                .startsWith(constraint.toString().toLowerCase())
                            ) {
                            tempList.add(item);
                        }
                    }

                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                }
                return filterResults;
            }

            /**
             * Updates the visible items with the subset of items that match the searched text.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                visibleItems.clear();
                // Three outcomes: matches replace the visible list; a null constraint restores
                // every item; a non-null constraint with no matches leaves the list empty.
                // Example: "zz" with no label starting that way shows an empty list.
                if (results != null && results.count > 0) {
                    ArrayList<?> result = (ArrayList<?>) results.values;
                    for (Object object : result) {
                        if (object instanceof Labeled) {
                            visibleItems.add((Labeled) object);
                        }
                    }
                    notifyDataSetChanged();
                } else if (constraint == null) {
                    // no filter, add entire original list back in
                    visibleItems.addAll(allItems);
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Sets the current dataset
     */
    public void setItems(ArrayList<Labeled> items) {
        // Replaces both lists without notifying the adapter and without reapplying the current
        // filter, so the caller must call notifyDataSetChanged for the list to redraw.
        if (visibleItems != null) {
            visibleItems.clear();
            visibleItems.addAll(items);
        }
        if (allItems != null) {
            allItems.clear();
            allItems.addAll(items);
        }
    }
}
