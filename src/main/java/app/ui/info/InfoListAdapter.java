/*
 * Backs an Android list of strings, with each row an inflated info_item whose text view shows one
 * string. addItem appends and refreshes the list. The Context is held weakly, so the adapter does
 * not keep it alive.
 */
package app.ui.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrator.qingyan.call.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InfoListAdapter extends BaseAdapter {

    public List<String> items = new ArrayList<>();
    public final WeakReference<Context> contextRef;

    public InfoListAdapter(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public void addItem(String item) {
        items.add(item);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position; since items are only appended, an existing row keeps its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = contextRef.get();
        if (context == null) {
            // Once the Context has been collected, the recycled view (possibly null) is returned
            // unchanged and nothing is inflated.
            return convertView;
        }
        if (convertView == null) {
            // A recycled row is reused; inflation happens only when no view is supplied.
            convertView = LayoutInflater.from(context).inflate(R.layout.info_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.info)).setText(items.get(position));
        return convertView;
    }
}
