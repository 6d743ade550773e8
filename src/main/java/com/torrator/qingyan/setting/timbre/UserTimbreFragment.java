/*
 * Screen for the user's own voice timbres. It loads the list from mTimbreDataSource, previews each
 * item's audio with a player that lives from onCreate to onDestroy, and offers a popup menu to
 * rename or delete an item. Rename opens TimbreEditActivity and reloads when it returns RESULT_OK;
 * delete asks for confirmation, deletes remotely, then reloads. Each reload replaces
 * mTimbreItemList. The in-use item is looked up and pushed to the view model and AppConfig.
 * mCurrentTimbreItem is set when the more button is tapped and read later by the edit and delete
 * paths.
 */
package com.torrator.qingyan.setting.timbre;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.bean.tts.TimbreList;
import com.torrator.qingyan.network.AMRetrofitCallback;

import app.dialog.CustomDialog;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.CollectionUtils;
import app.util.ToastUtils;

import logging.Logger2;

import app.home.ScreenUtils;

import player.MediaPlayerImpl;
import player.PlayerListeners;
import player.PlayerListener;

/**
 * 我的音色
 */
public class UserTimbreFragment extends TimbreFragment {
    private final static String TAG = "UserTimbreFragment";
    /**
     * Preview player. It is created in onCreate, stopped on pause and before the menu opens, and
     * released in onDestroy.
     */
    private MediaPlayerImpl mMediaPlayerService;
    /**
     * Receives the result of the rename screen. It is registered from onCreate because AndroidX
     * requires registration before the fragment is started.
     */
    private ActivityResultLauncher<Intent> mTimbreEditActivityResultLauncher;

    private void initActivityResultLauncher() {
        mTimbreEditActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled or back-pressed edit returns RESULT_CANCELED and causes no reload.
                if (result.getResultCode() != Activity.RESULT_OK) {
                    return;
                }

                // 刷新音色列表和当前使用的音色
                onTimbreEditCallback();
            }
        });
    }


    /**
     * Reloads after a rename. Unlike getTimbreList it ignores mTimbreInfoFrom and mIsAdding, and
     * only re-applies whichever item findUsingItem reports as in use.
     */
    private void onTimbreEditCallback() {
        mTimbreDataSource.getUserTTSList(new AMRetrofitCallback<TimbreList>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.debug(TAG, "failed to getUserTTSList, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
            }

            @Override
            public void success(TimbreList data) {
                // A null payload returns before updateView, so the screen keeps showing the old
                // list.
                if (data == null) {
                    return;
                } else {
                    mTimbreItemList = data.getList();
                    TimbreItem findItem = mTimbreDataSource.findUsingItem(mTimbreItemList);
                    // If no item is found in use, nothing is stored and only the list is redrawn.
                    if (findItem != null) {
                        setupTimbreInfoFromConsumeStatus(findItem);
                        mTimbreStateViewModel.setTimbreItemStateValue(findItem);
                        // Persisting the reloaded item keeps the stored current timbre in step
                        // with its renamed data.
                        AppConfig.getInstance().saveCurrentTimbre(findItem);
                    }
                }

                // A null item with false is the same pair the delete path uses to return the
                // selection index to its default.
                updateView(mTimbreItemList, null, false);
            }
        });
    }

    @Override
    public void getTimbreList() {
        // Loads the user's list. When mIsAdding is set and the list has items, the first item is
        // treated as the newly added voice: it is stored, selected, shown and played.
        mTimbreDataSource.getUserTTSList(new AMRetrofitCallback<TimbreList>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.debug(TAG, "failed to getUserTTSList, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
            }

            @Override
            public void success(TimbreList data) {
                if (data == null) {
                    Logger2.debug(TAG, "failed to getUserTTSList, TimbreList is null.");
                    return;
                }

                mTimbreItemList = data.getList();
                if (mTimbreInfoFrom != null) {
                    // The list is only adjusted when the screen was opened with a non-null
                    // mTimbreInfoFrom.
                    mTimbreItemList = mTimbreDataSource.updateTimbreListWhenFromOut(mTimbreInfoFrom, mTimbreItemList);
                }
                Logger2.debug("zhangsan", " getTimbreList called. mIsAdding:" + mIsAdding + ", mTimbreItemList:" + CollectionUtils.isEmpty(mTimbreItemList) + ", mTimbreInfoFrom:" + mTimbreInfoFrom);
                // An empty list leaves mIsAdding true, so the next fetch that returns items still
                // auto-selects its first entry.
                if (mIsAdding && !CollectionUtils.isEmpty(mTimbreItemList)) {
                    TimbreItem item = mTimbreItemList.get(0);
                    // A clone goes to AppConfig, while the list's own instance goes to the view
                    // model and the view.
                    AppConfig.getInstance().saveCurrentTimbre(item.clone());
                    setupTimbreInfoFromConsumeStatus(item);
                    mTimbreStateViewModel.setTimbreItemStateValue(item);
                    updateView(mTimbreItemList, item, true);
                    // Playback of the new voice starts only after the list is redrawn with it
                    // selected.
                    play(item);
                    // Cleared here only, so one add leads to exactly one auto-selection.
                    mIsAdding = false;
                } else {
                    updateView(mTimbreItemList, null, false);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityResultLauncher();

        // The single listener object handles both the prepared and the completion events.
        mMediaPlayerService = MediaPlayerImpl.create();
        mMediaPlayerService.setOnCompletionListener(new PlayerListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Passes the prepared event on through PlayerListeners.notifyListener with this
                // listener and the player.
                PlayerListeners.notifyListener(this, mp);
            }

            @Override
            public void onCompletion(MediaPlayer player) {
                Logger2.info(TAG, "onCompletion called.");
                // When a preview ends, the list is redrawn with the same reset arguments the
                // reload paths use.
                updateView(mTimbreItemList, null, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips release when no player exists.
        if (mMediaPlayerService == null) {
            return;
        }
        mMediaPlayerService.release();
    }

    @Override
    public void onItemClickInner(TimbreItem item) {
        super.onItemClickInner(item);
        // The clone is taken first and is what changeTimbreUsing receives. The list instance is
        // what gets highlighted and played.
        TimbreItem copyItem = item.clone();
        updateView(mTimbreItemList, item, true);
        play(item);
        changeTimbreUsing(copyItem);
    }

    @Override
    public void onMoreClickInner(TimbreItem timbreItem, View view) {
        // Remembered for showEditDialog and deleteUserTimbre, which run later from the menu and
        // the dialog.
        mCurrentTimbreItem = timbreItem;
        // Any running preview stops before the menu appears.
        if (mMediaPlayerService != null)
            mMediaPlayerService.stop();
        showContextMenuDialog(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMediaPlayerService == null) {
            return;
        }
        // Stops preview audio once the fragment is no longer in the foreground.
        mMediaPlayerService.stop();
    }

    /**
     * Depends on the player created in onCreate; the URL comes straight from the item's audio_url.
     */
    @Override
    public void play(TimbreItem timbreItem) {
        super.play(timbreItem);
        String url = timbreItem.getAudio_url();
        mMediaPlayerService.play(url);
    }

    /**
     * Builds the rename/delete popup anchored to the tapped more button.
     */
    private void showContextMenuDialog(View view) {
        View contentView = getLayoutInflater().inflate(R.layout.menu_layout_timbre_more, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置 PopupWindow 的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Applies immersive system UI flags to the popup content so that opening it does not bring
        // back hidden system bars.
        popupWindow.getContentView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_popup_window_bg));

        // 计算弹出框的宽度
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The content is measured unconstrained. Its measured height is used below, while the
        // width is fixed at 140dp.
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();

        // 设置弹出框的宽度和高度
        popupWindow.setWidth(ScreenUtils.dp2px(140));
        popupWindow.setHeight(popupHeight);
        popupWindow.setElevation(50);
        // 设置 PopupWindow 可获取焦点
        popupWindow.setFocusable(true);
        // 设置 PopupWindow 外部可触摸
        popupWindow.setOutsideTouchable(true);

        View edit_tv = contentView.findViewById(R.id.tv_edit);
        View delete_tv = contentView.findViewById(R.id.tv_delete);

        edit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics category depends on the static sFromGLMS flag; only the action
                // name differs between rename and delete.
                if (TimbreSettingsActivity.sFromGLMS) {
                    Analytics.getInstance().trackClick("createglms", "voice_rename");
                } else {
                    Analytics.getInstance().trackClick("detail", "voice_rename");
                }
                // The popup is dismissed before the edit screen opens.
                popupWindow.dismiss();
                showEditDialog();
            }
        });

        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                showDeleteTipsDialog();
            }
        });

        // An x offset of the anchor width minus 140dp lines the popup's right edge up with the
        // anchor's. For example, a 300px anchor and dp2px(140) of 420 give -120.
        popupWindow.showAsDropDown(view, view.getWidth() - ScreenUtils.dp2px(140), 0);
    }

    private void showDeleteTipsDialog() {
        // Confirmation dialog. Cancel only dismisses it, and confirm dismisses it before starting
        // the delete request.
        CustomDialog dialog = new CustomDialog(getContext()).build();
        dialog.setTitle("删除后，音色将无法恢复。")
                .setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton("确认删除", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TimbreSettingsActivity.sFromGLMS) {
                            Analytics.getInstance().trackClick("createglms", "voice_delete");
                        } else {
                            Analytics.getInstance().trackClick("detail", "voice_delete");
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Uses the item remembered in onMoreClickInner, not anything read back
                        // from the dialog.
                        deleteUserTimbre();
                    }
                }).show();
    }

    private void showEditDialog() {
        // The intent is built before the null check but is only launched when an item was
        // remembered.
        Intent intent = new Intent(getActivity(), TimbreEditActivity.class);
        if (mCurrentTimbreItem == null) {
            Logger2.debug(TAG, "failed to showEditDialog, mCurrentTimbreItem is null.");
            return;
        }

        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                R.anim.slide_in_up, R.anim.slide_out_down);
        // The edit screen receives a clone of the item under the key "param_timbre_item".
        intent.putExtra("param_timbre_item", mCurrentTimbreItem.clone());
        // The result comes back through the launcher callback, which triggers
        // onTimbreEditCallback.
        mTimbreEditActivityResultLauncher.launch(intent, options);
    }

    private void deleteUserTimbre() {
        if (mCurrentTimbreItem == null) {
            return;
        }
        // The id is captured before the async call so that the later comparison uses the deleted
        // item's id even if mCurrentTimbreItem changes meanwhile.
        String modelVoiceId = mCurrentTimbreItem.getModel_voice_id();

        mTimbreDataSource.deleteUserTimbre(modelVoiceId, new AMRetrofitCallback<Object>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.debug(TAG, "failed to deleteUserTimbre, modelVoiceId:" + ", errorCode:" + errorCode + ", errorMsg:" + errorMsg);
                // A toast asks the user to retry. The local list is left untouched.
                ToastUtils.showToastAsync("删除失败，请重试");
            }

            @Override
            public void success(Object result) {
                Logger2.info(TAG, "successful to deleteUserTimbre.");
                // After a successful delete, the list is fetched again instead of removing the
                // item locally.
                mTimbreDataSource.getUserTTSList(new AMRetrofitCallback<TimbreList>() {
                    @Override
                    public void failed(int errorCode, String errorMsg) {
                        Logger2.warn("failed to deleteUserTimbre->getUserTTSList, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
                    }

                    @Override
                    public void success(TimbreList data) {
                        Logger2.info(TAG, "successful to deleteUserTimbre->getUserTTSList. data:" + data);
                        if (data == null) {
                            return;
                        }

                        mTimbreItemList = data.getList();
                        updateView(mTimbreItemList, null, false);  //删除成功索引先归位
                        //重新找出正在使用的音色
                        TimbreItem findItem = mTimbreDataSource.findUsingItem(mTimbreItemList);
                        if (null != findItem) {
                            String agentModelVoiceId = getAgentModelVoiceId();
                            // The view model is only updated when the deleted id equals the
                            // agent's model voice id. The found item is saved to AppConfig either
                            // way.
                            if (TextUtils.equals(modelVoiceId, agentModelVoiceId)) {
                                setupTimbreInfoFromConsumeStatus(findItem);
                                mTimbreStateViewModel.setTimbreItemStateValue(findItem);
                            }
                            AppConfig.getInstance().saveCurrentTimbre(findItem);
                        }

                        // When no user timbres remain, true is pushed to the "all deleted"
                        // LiveData for observers to react.
                        if (CollectionUtils.isEmpty(mTimbreItemList)) {
                            mTimbreStateViewModel.deleteAllMyTimbreMutableLiveData().setValue(true);
                        }
                    }
                });
            }
        });
    }
}
