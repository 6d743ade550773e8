/*
 * Shows a list of files being uploaded as RecyclerView rows, each with name, size, type icon and a
 * state that switches between uploading, done and failed with retry. Callers fill the shared items
 * list through addItem, addItems or clear. After a bean's state changes they call refreshItem, so
 * that row is rebound through bindItem. Each holder keeps the bean and position from its last
 * bind. Row taps and retry taps go to the registered UploadItemListener, while delete taps first
 * remove the row through removeItem and then tell the listener.
 */
package app.aitools;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.UpFileBean;

import app.home.FileIconHelper;
import app.home.ImagePathUtil;
import app.util.CollectionUtils;
import app.util.DarkModeUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
public class UploadFileAdapter extends RecyclerView.Adapter {
    public UploadItemListener itemClickListener;
    /**
     * getItems returns this same list, so changes made through it show on screen only after a
     * notify call.
     */
    public List<UpFileBean> items = new ArrayList<>();
    /**
     * Read only in the holder constructor, so setDarkMode must be called before rows are created
     * to affect their text colours; rows already built keep theirs.
     */
    public Boolean darkMode = Boolean.FALSE;

    /**
     * Every position passed here is the one stored at the row's last bind; onItemDelete arrives
     * after the item has already left the list.
     */
    public interface UploadItemListener {
        void onItemDelete(UpFileBean upFileBean, int position);

        void onItemRetry(UpFileBean upFileBean, int position);

        void onItemSelected(UpFileBean upFileBean, int position);
    }

    public class UploadViewHolder extends RecyclerView.ViewHolder {
        public TextView fileNameView;
        public TextView fileSizeView;
        public ImageView fileIconView;
        public TextView fileTypeView;
        /**
         * item and position are overwritten on every bind, and the click handlers use them rather
         * than asking the holder for its adapter position.
         */
        public UpFileBean item;
        public int position;
        public ImageView deleteButton;
        public ImageView backgroundView;
        public Group retryGroup;
        public TextView retryButton;
        public TextView uploadingText;
        public Group uploadingGroup;
        public ImageView cloudTagView;

        public UploadViewHolder(View view) {
            super(view);
            this.fileNameView = (TextView) view.findViewById(R.id.tv_upload_file_name);
            if (UploadFileAdapter.this.darkMode) {
                this.fileNameView.setTextColor(Color.parseColor("#E7E8E9"));
            }
            this.fileTypeView = (TextView) view.findViewById(R.id.tv_file_type);
            if (UploadFileAdapter.this.darkMode) {
                this.fileTypeView.setTextColor(Color.parseColor("#59E8EDF4"));
            }
            this.fileSizeView = (TextView) view.findViewById(R.id.tv_file_size);
            if (UploadFileAdapter.this.darkMode) {
                this.fileSizeView.setTextColor(Color.parseColor("#59E8EDF4"));
            }
            this.fileIconView = (ImageView) view.findViewById(R.id.iv_file_upload);
            this.deleteButton = (ImageView) view.findViewById(R.id.iv_upload_file_del);
            this.backgroundView = (ImageView) view.findViewById(R.id.iv_bg);
            this.retryGroup = (Group) view.findViewById(R.id.group_retry_file);
            this.retryButton = (TextView) view.findViewById(R.id.tv_retry_file);
            this.uploadingText = (TextView) view.findViewById(R.id.tv_uploading);
            this.uploadingGroup = (Group) view.findViewById(R.id.group_uploading);
            this.cloudTagView = (ImageView) view.findViewById(R.id.iv_file_cloud_tag);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    UploadFileAdapter.UploadViewHolder.this.onItemClick(v);
                }
            });
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    UploadFileAdapter.UploadViewHolder.this.onDeleteClick(v);
                }
            });
            this.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    UploadFileAdapter.UploadViewHolder.this.onRetryClick(v);
                }
            });
        }

        private void onItemClick(View view) {
            if (UploadFileAdapter.this.itemClickListener != null) {
                UploadFileAdapter.this.itemClickListener.onItemSelected(this.item, this.position);
            }
        }

        /**
         * Removal happens here without asking the listener; it only learns of the delete
         * afterwards in removeItem.
         */
        private void onDeleteClick(View view) {
            UploadFileAdapter.this.removeItem(this.position, this.item);
        }

        private void onRetryClick(View view) {
            if (UploadFileAdapter.this.itemClickListener != null) {
                UploadFileAdapter.this.itemClickListener.onItemRetry(this.item, this.position);
            }
        }

        public void bind(UpFileBean item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    /**
     * A null bean is only logged. The first item into an empty list triggers a full refresh, and
     * later ones animate as a single insert at the end; for example, adding a third item calls
     * notifyItemInserted(2).
     */
    public void addItem(UpFileBean upFileBean) {
        if (upFileBean == null) {
            Logger2.logWithTag("FileUpAdapter", "----> FileUpAdapter.addList: bean is null");
        } else {
            this.items.add(upFileBean);
            if (this.items.size() == 1) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(this.items.size() - 1);
            }
        }
    }

    /**
     * Null or empty input changes nothing and sends no notify; otherwise the items are appended
     * and every row is redrawn.
     */
    public void addItems(List<UpFileBean> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Every state branch below sets the visibility of both groups and of the type and size views,
     * so a recycled row keeps nothing from its previous bean.
     */
    public void bindItem(UploadViewHolder uploadViewHolder, int position) {
        UpFileBean upFileBean = this.items.get(position);
        uploadViewHolder.fileSizeView.setText(ImagePathUtil.formatSize(upFileBean.fileSize));
        uploadViewHolder.fileNameView.setText(upFileBean.fileName);
        uploadViewHolder.bind(upFileBean, position);
        if (upFileBean.cloudFileTag) {
            uploadViewHolder.cloudTagView.setVisibility(View.VISIBLE);
        } else {
            uploadViewHolder.cloudTagView.setVisibility(View.GONE);
        }
        // The background follows the context's night mode at bind time, independent of the
        // darkMode flag used for the text colours.
        if (DarkModeUtils.isNightModeActive(uploadViewHolder.fileNameView.getContext())) {
            uploadViewHolder.backgroundView.setImageResource(R.drawable.shape_bottom_item_dark);
        } else {
            uploadViewHolder.backgroundView.setImageResource(R.drawable.shape_bottom_item);
        }
        // Example: fileType "pdf" shows "PDF" with an icon chosen by FileIconHelper; a null or
        // empty type blanks the label and uses the generic upload icon.
        if (!TextUtils.isEmpty(upFileBean.fileType)) {
            uploadViewHolder.fileTypeView.setText(upFileBean.fileType.toUpperCase());
            FileIconHelper.INSTANCE.setFileTypeIcon(uploadViewHolder.fileIconView, upFileBean.fileType);
        } else {
            uploadViewHolder.fileTypeView.setText("");
            uploadViewHolder.fileIconView.setImageResource(R.drawable.ic_file_upload);
        }
        // 100: upload finished, 101: upload failed (retry shown), anything else: still uploading
        int uploadState = upFileBean.uploadState;
        if (uploadState == 100) {
            uploadViewHolder.uploadingGroup.setVisibility(View.GONE);
            uploadViewHolder.retryGroup.setVisibility(View.GONE);
            uploadViewHolder.fileTypeView.setVisibility(View.VISIBLE);
            uploadViewHolder.fileSizeView.setVisibility(View.VISIBLE);
            return;
        }
        // Any state other than 100 or 101 lands here, hiding size and type behind the uploading
        // label.
        if (uploadState != 101) {
            uploadViewHolder.uploadingGroup.setVisibility(View.VISIBLE);
            uploadViewHolder.uploadingText.setText("上传中...");
            uploadViewHolder.fileTypeView.setVisibility(View.GONE);
            uploadViewHolder.fileSizeView.setVisibility(View.GONE);
            uploadViewHolder.retryGroup.setVisibility(View.GONE);
            return;
        }
        // Only state 101 reaches this point.
        uploadViewHolder.uploadingGroup.setVisibility(View.GONE);
        uploadViewHolder.fileTypeView.setVisibility(View.GONE);
        uploadViewHolder.fileSizeView.setVisibility(View.GONE);
        uploadViewHolder.retryGroup.setVisibility(View.VISIBLE);
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public List<UpFileBean> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public UploadViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new UploadViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_up_file, viewGroup, false));
    }

    /**
     * Locks on the class object, so calls on different adapter instances also wait for each other.
     * Only the first item whose uri equals the given one under == is redrawn. The row rebinds from
     * the list's own bean, so new state shows only if that bean already carries it. A null bean or
     * no match does nothing.
     */
    public void refreshItem(UpFileBean upFileBean) {
        synchronized (UploadFileAdapter.class) {
            if (upFileBean == null) {
                return;
            }
            if (!this.items.isEmpty()) {
                for (int i = 0; i < this.items.size(); i++) {
                    UpFileBean current = this.items.get(i);
                    if (current.uri == upFileBean.uri) {
                        Logger2.logWithTag("FileUpAdapter", "----> refreshItem: " + current.fileName);
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Null beans and positions outside 0 to count-1 are ignored, and the bean is not checked
     * against the item at that position. A full redraw rather than notifyItemRemoved rebinds every
     * visible holder, so each stored position matches the shortened list before the next tap. The
     * listener then receives the removed bean and its old position.
     */
    public final void removeItem(int position, UpFileBean upFileBean) {
        if (upFileBean == null || position < 0 || position > getItemCount() - 1 || this.items.isEmpty()) {
            return;
        }
        this.items.remove(position);
        notifyDataSetChanged();
        UploadItemListener uploadItemListener = this.itemClickListener;
        if (uploadItemListener != null) {
            uploadItemListener.onItemDelete(upFileBean, position);
        }
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = Boolean.valueOf(darkMode);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast holds.
        bindItem((UploadViewHolder) viewHolder, position);
    }

    public void setOnItemClickListener(UploadItemListener uploadItemListener) {
        this.itemClickListener = uploadItemListener;
    }
}
