/*
 * Lists share options, each drawn as a row with the option's title and icon. The same list is
 * handed to ArrayAdapter and kept as entries. add, addEntry and clear change entries, and getCount
 * reads its size. getView reads each option through ArrayAdapter's getItem.
 */
package io.newfaces.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.newfaces.R;
import io.newfaces.model.ShareOption;

import java.util.List;

public class EntryAdapter extends ArrayAdapter {

    private static final String logTag = EntryAdapter.class.getSimpleName();
    private Context context;
    private List<ShareOption> entries;

    public EntryAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.entries = objects;
    }

    @Override
    public void add(Object object) {
        // Any object that is not a ShareOption makes this cast throw a ClassCastException. Adding
        // does not notify, so callers must call notifyDataSetChanged to redraw.
        addEntry((ShareOption) object);
    }

    @Override
    public int getViewTypeCount() {

        return 1;
    }

    @Override
    public void clear() {
        super.clear();
        entries.clear();
    }

    public void addEntry(ShareOption entry) {
        entries.add(entry);
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated for every position and convertView is not used. With a single view
        // type, every row has the list_item_entry layout.
        View row = inflater.inflate(R.layout.list_item_entry, parent, false);

        row = bindEntryRow(row, position);
        return row;
    }

    private View bindEntryRow(View convertView, int position) {
        TextView name = (TextView) convertView.findViewById(R.id.tvName);
        ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);

        ShareOption entry = (ShareOption) getItem(position);


        name.setText(entry.getTitle());
        icon.setImageResource(entry.getIconResource());

        return convertView;
    }

}
