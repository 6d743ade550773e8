/*
 * Keeps a list of scene items on screen, and a tap leaves at most one of them selected.
 * submitScenes copies the incoming list into a new one and hands it to an AsyncListDiffer, whose
 * current list then drives the item count, binding and click lookup. A tap is checked for a valid
 * position and a 3-second throttle. updateSelection then rebuilds the whole list from deep copies
 * with the new selection, resubmits it through submitScenes and reports the change to the
 * listener. Each row picks its background from the selection, the video mode and the spring
 * festival flag, and loads its icon through Glide into a target its holder keeps. The mode is held
 * twice, as the mode rows are drawn in and as the mode of the last committed list, and the diff
 * callback compares the two.
 */
package com.torrator.qingyan.call;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torrator.qingyan.bean.voicecall.SceneConfigItem;

import logging.Logger2;
import app.util.AppContext;
import app.util.CollectionUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SceneListAdapter extends RecyclerView.Adapter {

    /**
     * 项目点击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * 项目被点击时调用
         *
         * @param item     被点击的 SceneConfigItem 对象
         * @param position 点击项目在列表中的位置
         */
        void onItemClick(SceneConfigItem item, int position);

        /**
         * Called after a row that was not selected is tapped and selected. oldItem is that same
         * row as it was before the tap and newItem is its selected copy; neither is the row that
         * was selected before.
         */
        void onItemSelectionChanged(SceneConfigItem oldItem, SceneConfigItem newItem, int position);
    }

    public class SceneViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public View unreadDot;
        public View layoutScene;
        /**
         * The Glide target of this row's last icon load, kept so the next bind can clear it; null
         * until the first load.
         */
        private CustomTarget iconTarget;

        /**
         * 场景适配器 ViewHolder，用于绑定和渲染场景项
         */
        public SceneViewHolder(View itemView) {
            super(itemView);
            layoutScene = itemView.findViewById(R.id.layout_scene);
            iconView = itemView.findViewById(R.id.iv_scene_icon);
            nameView = itemView.findViewById(R.id.tv_4o_scene_name);
            unreadDot = itemView.findViewById(R.id.iv_unread);

            itemView.setOnClickListener(new View.OnClickListener() {
                /**
                 * 处理场景项的点击事件，验证位置有效性并执行点击处理逻辑
                 *
                 * @param v 触发点击事件的视图
                 */
                @Override
                public void onClick(View v) {
                    // With no listener set, taps change nothing, not even the selection, and the
                    // throttle time is not touched.
                    if (itemClickListener == null) {
                        return;
                    }

                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        Logger2.error("Scene4oListAdapter2  failed to onClick, position is illegal. position:" + position);
                        return;
                    }

                    // The position is checked against the differ's current list because items.get
                    // below reads from that same list.
                    if (position >= differ.getCurrentList().size()) {
                        Logger2.error("Scene4oListAdapter2  failed to onClick, position is illegal. position:" + position);
                        return;
                    }

                    long currentTime = System.currentTimeMillis();
                    // lastClickTime belongs to the adapter, so a tap on any row blocks taps on
                    // every row. For example, a tap at 10000 ms followed by one at 12500 ms only
                    // shows the toast and leaves the time unchanged, so a tap at 13000 ms is
                    // accepted.
                    if (currentTime - lastClickTime < 3000) {
                        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "操作过于频繁");
                        return;
                    } else {
                        lastClickTime = currentTime;
                    }

                    List<SceneConfigItem> items = differ.getCurrentList();
                    // 安全获取点击项，避免索引越界
                    SceneConfigItem item = items.get(position);
                    if (item.isSelected()) {
                        // 再次点击已选中项：取消选中
                        updateSelection(items, item, position, true);
                    } else {
                        // 选中该项
                        updateSelection(items, item, position, false);
                    }

                }
            });
        }

        /**
         * A null item leaves the row showing whatever it was last bound with.
         */
        public void bind(SceneConfigItem item) {
            if (item == null)
                return;

            nameView.setText(item.getName());
            final boolean isSpringFestival = item.isSpringFestivalScene();
            boolean isSelected = item.isSelected();
            String icon = item.getIcon();
            String iconSelect = item.getIcon_select();
            boolean isNewScene = item.isNewScene();


            int bgId = R.drawable.shape_scene_item_voice_normal_bg;
            // Later assignments win. A selected spring festival row uses its own background even
            // in video mode, and any other selected row in video mode uses the video background
            // over the voice one.
            if (isSelected) {
                bgId = R.drawable.shape_scene_item_voice_selected_bg;
                if (isVideoMode) {
                    bgId = R.drawable.shape_scene_item_video_selected_bg;
                }
                //春节
                if (isSpringFestival) {
                    bgId = R.drawable.icon_4o_scene_selected_bg_spring_festval;
                }
                // A selected row shows icon_select. If that is empty the row shows no icon,
                // because the clear below empties the view and the load is then skipped.
                icon = iconSelect;
            } else {
                bgId = R.drawable.shape_scene_item_voice_normal_bg;
                if (isVideoMode) {
                    bgId = R.drawable.shape_scene_item_video_normal_bg;
                }
            }


            layoutScene.setBackgroundResource(bgId);

            // The dot follows the new-scene flag, which updateSelection clears when the row is
            // selected.
            unreadDot.setVisibility(isNewScene ? View.VISIBLE : View.GONE);

            // The row's earlier load is cleared first, which empties iconView, so it cannot write
            // an old row's icon into this one. When the icon is empty, nothing more is loaded.
            Glide.with(nameView.getContext()).clear(iconTarget);
            if (TextUtils.isEmpty(icon)) {
                return;
            }

            // The load is tied to the row's context.
            iconTarget = Glide.with(nameView.getContext())
                    .load(icon)
                    .into(new CustomTarget() {
                        /**
                         * 显示加载完成的图标
                         *
                         * @param drawable 加载完成的可绘制对象
                         * @param transition 过渡效果对象
                         */
                        public void showIcon(@NonNull Drawable drawable, Transition transition) {
                            iconView.setImageDrawable(drawable);
                        }

                        /**
                         * 加载完成时的回调方法，接收加载的资源并显示图标
                         *
                         * @param resource The loaded resource as a Drawable.
                         */
                        @Override
                        public void onResourceReady(@NonNull Object resource, Transition transition) {
                            // load with a String gives a Drawable by default, so the untyped
                            // resource is cast before it is shown.
                            showIcon((Drawable) resource, transition);
                        }

                        /**
                         * 加载清除状态回调方法
                         */
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            iconView.setImageDrawable(placeholder);
                        }
                    });
        }
    }

    /**
     * Holds the committed list. Every read in the adapter goes through getCurrentList, which is
     * replaced on each commit rather than changed in place.
     */
    public AsyncListDiffer<SceneConfigItem> differ;
    public OnItemClickListener itemClickListener;
    /**
     * The layout id serves both as the only view type and as the layout inflated for it.
     */
    private static final int ViewType = R.layout.item_4o_scene_layout2;
    /**
     * Starts at 0, so the first tap is never throttled.
     */
    public long lastClickTime = 0;
    /**
     * The mode rows are bound with. boundVideoMode below changes only once a submitted list has
     * been committed.
     */
    public boolean isVideoMode = false;
    private boolean boundVideoMode = false;

    public SceneListAdapter() {
        differ = new AsyncListDiffer<>(this, new SceneConfigItemCallback());
    }

    /**
     * 提交场景数据到适配器并设置视频模式状态
     *
     * @param scenes 场景数据列表
     * @param isVideoMode 是否启用视频模式
     */
    public void submitScenes(List<SceneConfigItem> scenes, boolean isVideoMode) {
        // areContentsTheSame compares this mode with the one the shown rows were bound in, so
        // changing only the mode rebinds every row.
        setVideoMode(isVideoMode);

        // A null list is treated as empty, which removes every row.
        List<SceneConfigItem> actualDatas = scenes;
        if (actualDatas == null) {
            actualDatas = new ArrayList<>();
        }

        differ.submitList(buildMergedList(actualDatas), () -> boundVideoMode = isVideoMode);
    }

    /**
     * Always returns a new list, even for the same input, because AsyncListDiffer ignores a
     * submission of the list instance it already holds. A null or empty input gives an empty list.
     */
    public final List<SceneConfigItem> buildMergedList(List<SceneConfigItem> dataSet) {
        List<SceneConfigItem> items = new ArrayList<>();

        if (!CollectionUtils.isEmpty(dataSet)) {
            items.addAll(dataSet);
        }

        return items;
    }

    /**
     * 创建场景布局的ViewHolder实例
     *
     * @param parent 父视图组
     * @param viewType 视图类型标识
     * @return 新创建的SceneViewHolder实例
     */
    @NonNull
    @Override
    public SceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ViewType, parent, false);
        return new SceneViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the committed list, so a submission shows up here only after the differ's
        // background diff has finished.
        return differ.getCurrentList().size();
    }

    /*
     * 获取指定位置的项目布局类型。所有项目使用同一个布局ID。
     *
     * @param position 项目在列表中的位置索引
     * @return 对应的布局ID
     */
    @Override
    public int getItemViewType(int position) {
        return ViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates SceneViewHolder instances, so this cast holds.
        SceneViewHolder sceneHolder = (SceneViewHolder) holder;
        bindItem(sceneHolder, position);
    }

    public void bindItem(SceneViewHolder holder, int position) {
        // The position comes from RecyclerView and indexes the same committed list that
        // getItemCount sizes.
        List<SceneConfigItem> currentList = differ.getCurrentList();
        SceneConfigItem item = currentList.get(position);
        holder.bind(item);
    }

    /**
     * 设置项目点击监听器
     *
     * @param listener 要设置的点击监听器对象，可以为null以移除监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置视频模式状态
     *
     * @param videoMode 是否启用视频模式
     */
    public final void setVideoMode(boolean videoMode) {
        // Only updates the field. Rows bound afterwards use the new mode, but rows already shown
        // change only when a list is next submitted.
        isVideoMode = videoMode;
    }

    /*
     * 更新场景选择状态的方法，当用户选择或取消选择某个场景时调用
     *
     * @param currentList 当前的场景列表
     * @param currentItem 当前操作的场景项
     * @param position    当前操作项的位置
     */
    public final void updateSelection(List<SceneConfigItem> currentList, SceneConfigItem currentItem, int position, boolean isClickLogic) {
        // 1. 深拷贝原始数据，避免直接修改影响其他引用
        List<SceneConfigItem> newList = new ArrayList<>();
        // Every item is copied so that the committed list and its items stay untouched, which lets
        // the differ compare old and new contents.
        for (SceneConfigItem item : currentList) {
            SceneConfigItem copy = item.deepCopy();
            // 2. 统一重置所有项的选中状态为false（核心：确保只能有一个选中）
            copy.setSelected(false);
            newList.add(copy);
        }
        // 3. 处理当前操作的场景项
        SceneConfigItem targetItem = currentItem.deepCopy();
        // Worked case with the list [A selected, B, C]. Tapping B gives isClickLogic false, so B's
        // copy is selected and A's is not; tapping B again gives true, so every item ends up
        // unselected.
        targetItem.setSelected(!isClickLogic); // 已选中项取消选中，否则标记为选中

        // The new-scene flag is cleared only when a row is being selected; deselecting leaves the
        // flag as it was.
        if (shouldClearNewFlag(currentItem, isClickLogic)) {
            targetItem.setNew_scene("0");
        }

        // 4. 将修改后的目标项放回列表（确保引用正确）
        newList.set(position, targetItem);

        // 5. 提交到差异更新器，确保UI一致性
        submitScenes(newList, isVideoMode);

        // 6. 触发点击回调，确保外部业务逻辑同步
        if (itemClickListener == null) {
            return;
        }

        if (isClickLogic) {
            // Deselection reports only the now-unselected copy and its position.
            itemClickListener.onItemClick(targetItem, position); // 仅传递点击的当前项
        } else {
            itemClickListener.onItemSelectionChanged(currentItem, targetItem, position);
        }
    }

    /**
     * True only when a row is being selected (isClickLogic false) and its isNewScene is true; for
     * example, deselecting a new row returns false.
     */
    public static boolean shouldClearNewFlag(SceneConfigItem currentItem, boolean isClickLogic) {
        return !isClickLogic &&
                currentItem.isNewScene();
    }

    public class SceneConfigItemCallback extends DiffUtil.ItemCallback<SceneConfigItem> {
        @Override
        public boolean areItemsTheSame(@NonNull SceneConfigItem oldItem, @NonNull SceneConfigItem newItem) {
            // Rows are matched by id, and two null ids count as equal under TextUtils.equals.
            return TextUtils.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull SceneConfigItem oldItem, @NonNull SceneConfigItem newItem) {
            String oldIcon = oldItem.getIcon();
            String oldIconSelect = oldItem.getIcon_select();
            String oldName = oldItem.getName();
            boolean oldSelected = oldItem.isSelected();
            String oldSceneMessage = oldItem.getScene_message();
            boolean oldCanVideo = oldItem.isCameraOn();
            String oldNewScene = oldItem.getNew_scene();


            String newIcon = newItem.getIcon();
            String newIconSelect = newItem.getIcon_select();
            String newName = newItem.getName();
            boolean newSelected = newItem.isSelected();
            String newSceneMessage = newItem.getScene_message();
            boolean newCanVideo = newItem.isCameraOn();
            String newNewScene = newItem.getNew_scene();
            // A difference in any of these seven fields, or a mode change that has not yet been
            // committed, makes the row rebind.
            return TextUtils.equals(oldIcon, newIcon)
                    && TextUtils.equals(oldIconSelect, newIconSelect)
                    && TextUtils.equals(oldName, newName)
                    && oldSelected == newSelected
                    && TextUtils.equals(oldSceneMessage, newSceneMessage)
                    && oldCanVideo == newCanVideo
                    && TextUtils.equals(oldNewScene, newNewScene)
                    && boundVideoMode == isVideoMode;
        }
    }
}
