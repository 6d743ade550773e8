package digitalhuman;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.call.R;

import java.util.List;

import actor.DigitalHumanItem;

/**
 * Pages of the call settings' character picker. The positions never end, so the pager can be swiped
 * either way; position % size picks the character.
 */
public class DigitalHumanPagerAdapter extends RecyclerView.Adapter<DigitalHumanPagerAdapter.Holder> {
    private final List<DigitalHumanItem> items;

    public DigitalHumanPagerAdapter(List<DigitalHumanItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_digital_human_image, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.image.setImageResource(items.get(position % items.size()).getImageRes());
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_avatar);
        }
    }
}
