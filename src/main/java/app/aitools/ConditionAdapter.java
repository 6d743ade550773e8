/*
 * Shows suggested conditions under a single header row in a RecyclerView, with list changes diffed
 * off the main thread by AsyncListDiffer. updateList runs incoming conditions through
 * buildMergedList and submits the result. The differ's current list then drives getItemCount,
 * getItemViewType and binding. View types are layout resource ids, so onCreateViewHolder inflates
 * the type it receives. Tapping a condition row looks it up in the current list, passes it to the
 * ConditionClickListener and logs a click event, while each bind logs an impression.
 */
package app.aitools;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.texthint.Condition;
import com.torrator.qingyan.bean.texthint.ConditionHeader;

import app.util.Analytics;
import app.util.CollectionUtils;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionAdapter extends RecyclerView.Adapter {
    /**
     * The differ owns the displayed list. Read it through getCurrentList rather than keeping a
     * copy, because submitList swaps in the new list only after the background diff finishes.
     */
    private AsyncListDiffer<Object> differ = new AsyncListDiffer<>(this, new ConditionDiffCallback());
    private ConditionClickListener listener;
    private int backgroundRes;

    public ConditionAdapter(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    // Prepends a header when there is at least one condition.
    public final List<Object> buildMergedList(List<Condition> list) {
        // Three conditions give four entries: the header at 0 and the conditions at 1 to 3. An
        // empty input gives an empty list with no header.
        List<Object> newList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(list)) {
            ConditionHeader header = new ConditionHeader("添加要求");
            newList.add(header);
            newList.addAll(list);
        }
        return newList;
    }

    public void updateList(List<Condition> list) {
        // A null list becomes an empty one, so passing null clears the display, header included.
        if (list == null) {
            list = new ArrayList<>();
        }
        List<Object> newList = buildMergedList(list);
        differ.submitList(newList);
    }


    public void bindViewHolder(BaseConditionViewHolder viewHolder, int position) {
        // The header row has nothing to bind. Only condition rows read their item from the current
        // list at this position.
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = ((HeaderViewHolder) viewHolder);

        } else if (viewHolder instanceof ConditionViewHolder) {
            ConditionViewHolder vh = ((ConditionViewHolder) viewHolder);
            Condition condition = (Condition) differ.getCurrentList().get(position);
            vh.bind(condition);
        }

    }


    @NonNull
    @Override
    public BaseConditionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseConditionViewHolder holder = null;
        // viewType is the layout id returned by getItemViewType, so it is passed straight to
        // inflate.
        if (viewType == R.layout.header_condition_layout) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == R.layout.item_condition_layout) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            holder = new ConditionViewHolder(view);
        }
        return holder;
    }


    private class HeaderViewHolder extends BaseConditionViewHolder {
        public HeaderViewHolder(View view) {
            super(view);

        }

    }

    private class ConditionViewHolder extends BaseConditionViewHolder {
        TextView textView;

        public ConditionViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.text_view);
            // The background comes from the resource given to the constructor and is applied once
            // per holder, not on every bind.
            textView.setBackground(itemView.getResources().getDrawable(backgroundRes));
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }
                    // RecyclerView reports NO_POSITION while a row is being removed or updates are
                    // pending. The size check covers a list the differ has replaced since this row
                    // was laid out.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        Logger2.log("ConditionAdapter  failed to onClick, position is illegal. position:" + position);
                        return;
                    }
                    if (position >= differ.getCurrentList().size()) {
                        Logger2.log("ConditionAdapter  failed to onClick, position is illegal. position:" + position);
                        return;
                    }
                    Object item = differ.getCurrentList().get(position);
                    // Taps on the header are ignored.
                    if (item instanceof ConditionHeader) {
                        return;
                    }
                    Condition condition = (Condition) item;
                    listener.onConditionClick(condition);
                    Map<String,String> traceParams= new HashMap<>();
                    traceParams.put("ct","improve_condition_click");
                    traceParams.put("ctvl",condition.getTitle());
                    // ctnm is one-based over the merged list, which includes the header, so the
                    // first condition (position 1) reports "2".
                    traceParams.put("ctnm",(position+1)+"");
                    Analytics.getInstance().trackClickWithParams("improve",traceParams);
                }

            };

            view.setOnClickListener(onClickListener);
        }

        /**
         * Runs on every bind, so scrolling a row back into view logs another impression with the
         * same title and index.
         */
        public void bind(Condition condition) {
            if (condition == null) {
                return;
            }
            int position = getAdapterPosition();
            textView.setText(condition.getTitle());
            Map<String,String> traceParams= new HashMap<>();
            traceParams.put("ct","improve_condition_pop");
            traceParams.put("ctvl",condition.getTitle());
            traceParams.put("ctnm",(position+1)+"");
            Analytics.getInstance().trackPageView("improve",traceParams);
        }
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header maps to its layout id and conditions to theirs. Anything else falls back to
        // the default view type.
        if (differ.getCurrentList().get(position) instanceof ConditionHeader) {
            return R.layout.header_condition_layout;
        } else if (differ.getCurrentList().get(position) instanceof Condition) {
            return R.layout.item_condition_layout;
        } else
            return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseConditionViewHolder) holder, position);
    }

    public void setOnItemClickListener(ConditionClickListener listener) {
        this.listener = listener;
    }

    public abstract class BaseConditionViewHolder extends RecyclerView.ViewHolder {
        public BaseConditionViewHolder(View view) {
            super(view);

        }

    }

    public interface ConditionClickListener {
        void onConditionClick(Condition condition);
    }

    private static class ConditionDiffCallback extends DiffUtil.ItemCallback<Object> {
        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            // Any two conditions count as the same item whatever their ids, so the diff pairs rows
            // by type and leaves it to areContentsTheSame to decide which paired rows rebind.
            if (oldItem instanceof ConditionHeader && newItem instanceof ConditionHeader) {
                return true;
            } else if (oldItem instanceof Condition && newItem instanceof Condition) {
                return true;
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            if (oldItem instanceof ConditionHeader && newItem instanceof ConditionHeader) {
                return true;
            } else if (oldItem instanceof Condition && newItem instanceof Condition) {
                // Only ids are compared. A condition whose title changed but whose id did not is
                // treated as unchanged, and its row is not rebound.
                String oldStr = ((Condition) oldItem).getId();
                String newStr = (((Condition) newItem).getId());
                return TextUtils.equals(oldStr, newStr);
            }
            return true;
        }
    }
}
