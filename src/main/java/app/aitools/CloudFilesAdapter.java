/*
 * Shows a list of cloud files in a RecyclerView, where each entry's item type picks one of three
 * rows: a loading spinner, a no-more-data footer or a file card. Callers fill the list returned by
 * getFiles and notify the adapter. getItemViewType maps each entry to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder binds file cards or starts
 * the loading animation. Tapping an enabled file card stores selectedPosition, rebinds every row
 * so only that card shows the checked icon, and then passes the file to the registered
 * FileClickListener.
 */
package app.aitools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.CloudKnowledgeData;
import com.torrator.qingyan.history.viewholder.LoadingViewHolder;
import com.torrator.qingyan.history.viewholder.NomoreViewHolder;

import app.home.ScreenUtils;
import app.util.AppContext;
import app.home.ImagePathUtil;
import java.util.ArrayList;

public class CloudFilesAdapter extends RecyclerView.Adapter {
    private ArrayList<CloudKnowledgeData.FilesBean> files = new ArrayList<>();
    private FileClickListener listener;
    private Context context;
    /**
     * Index of the checked row. -1 matches no position, so nothing is checked until the first tap.
     */
    private int selectedPosition = -1;

    public CloudFilesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Returns the backing list itself, so callers add or remove entries on it directly and must
     * notify the adapter before the RecyclerView shows the change.
     */
    public ArrayList getFiles() {
        return this.files;
    }

    // View types: 2 = loading, 1 = no more data, 3 = file item.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 2:
                return new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
            case 1:
                return new NomoreViewHolder(inflater.inflate(R.layout.item_nomore, parent, false));
            case 3:
                return new CloudFileViewHolder(inflater.inflate(R.layout.item_clouddata_layout, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CloudFileViewHolder) {
            CloudKnowledgeData.FilesBean filesBean = files.get(position);
            CloudFileViewHolder cloudFileHolder = (CloudFileViewHolder) holder;
            cloudFileHolder.bind(filesBean, position);
        } else if (holder instanceof NomoreViewHolder) {
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).startLoadingAnimation();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Item type 2 becomes the loading row and 1 the footer. Type 3 and any other value become
        // a file card, so an unknown type still renders as a file.
        if (files.get(position).getItemType() == 2) {
            return 2;
        } else if (files.get(position).getItemType() == 1) {
            return 1;
        } else if (files.get(position).getItemType() == 3) {
            return 3;
        }
        return 3;
    }

    class CloudFileViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView typeView;
        private TextView sizeView;
        private ImageView iconView;
        private TextView dateView;
        private ImageView checkIcon;
        private TextView uploadFailView;
        private View rootView;

        public CloudFileViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_cloud_icon);
            typeView = view.findViewById(R.id.tv_cloud_format);
            sizeView = view.findViewById(R.id.tv_cloud_size);
            dateView = view.findViewById(R.id.tv_cloud_time);
            checkIcon = view.findViewById(R.id.iv_cloud_check);
            nameView = view.findViewById(R.id.tv_cloud_name);
            uploadFailView = view.findViewById(R.id.tv_upload_unpass);
            rootView = view;
        }

        /**
         * Without a listener nothing happens, not even the selection change. With one,
         * notifyDataSetChanged rebinds all rows, so the previously checked card turns back to
         * unchecked before the click is reported.
         */
        private void onItemClicked(int position, CloudKnowledgeData.FilesBean file, View view) {
            if (listener != null) {
                selectedPosition = position;
                CloudFilesAdapter.this.notifyDataSetChanged();
                listener.onFileClick(file);
            }
        }

        public void bind(CloudKnowledgeData.FilesBean fileInfo, int position) {
            if (null == fileInfo) {
                return;
            }
            nameView.setText(fileInfo.getName());
            typeView.setText(fileInfo.getType());
            dateView.setText(fileInfo.getUpload_date());
            sizeView.setText(ImagePathUtil.format(fileInfo.getSize()));

            String iconPath = fileInfo.getIcon();
            // Image files use their own URL as the thumbnail instead of the icon path. The match
            // is exact and lower case, so a type of "PNG" keeps the icon.
            if ("jpeg".equals(fileInfo.getType()) ||
                    "jpg".equals(fileInfo.getType()) ||
                    "png".equals(fileInfo.getType()) ||
                    "webp".equals(fileInfo.getType())) {
                iconPath = fileInfo.getUrl();
            }
            // Glide is tied to the application context rather than this view. The 8dp corner
            // radius is converted to pixels before the center-crop and rounding transforms run.
            Glide.with(AppContext.getInstance().getContext()).load(iconPath)
                    .transform(new CenterCrop(), new RoundedCorners(ScreenUtils.dp2px(context, 8.0F)))
                    .placeholder(R.drawable.shape_news_bg)
                    .error(R.drawable.ic_news_default).into(iconView);

            if (selectedPosition == position) {
                checkIcon.setImageResource(R.drawable.icon_cloud_check);
            } else {
                checkIcon.setImageResource(R.drawable.icon_cloud_uncheck);
            }
            // An is_invalid value of 1 shows the failure label, disables the row and dims the
            // check icon to 30% opacity. Any other value restores full opacity and attaches the
            // click handler.
            if (1 == fileInfo.getIs_invalid()) {
                uploadFailView.setVisibility(View.VISIBLE);
                rootView.setEnabled(false);
                checkIcon.setAlpha(0.3f);
            } else {
                rootView.setEnabled(true);
                checkIcon.setAlpha(1f);
                uploadFailView.setVisibility(View.GONE);
                // The lambda captures this bind's position and file, so a tap reports the row as
                // it was when it was last bound.
                rootView.setOnClickListener(view -> onItemClicked(position, fileInfo, view));
            }
        }

    }

    public void setOnItemClickListener(FileClickListener listener) {
        this.listener = listener;
    }

    public interface FileClickListener {
        void onFileClick(CloudKnowledgeData.FilesBean file);
    }
}
