/*
 * Shows a plain query string as a list row. onCreateViewHolder inflates the row and caches its
 * text view in QueryViewHolder. onBindViewHolder casts the item to String and passes it to
 * bindText.
 */
package io;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;

import vh.BaseChatItemProvider;

public class MSearchQueryAdapter extends BaseChatItemProvider {
    public FragmentActivity activity;

    public MSearchQueryAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public QueryViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.item_msearch_quey, parent, false);
        return new QueryViewHolder(view);
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // An item that is not a String throws ClassCastException, while null passes the cast and
        // is cleared by bindText.
        QueryViewHolder queryViewHolder = (QueryViewHolder) holder;
        this.bindText(queryViewHolder, (String)data);
    }

    public  static  class QueryViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public  QueryViewHolder (View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Null or empty text clears the view, so a recycled holder does not keep its previous text.
     */
    public void bindText(QueryViewHolder holder, String data) {
        if (!TextUtils.isEmpty(data)) {
            holder.textView.setText(data);
        } else {
            holder.textView.setText("");
        }
    }
}
