/*
 * Shows a bottom sheet where the user picks news tags. The NewsTags from the intent fills two
 * TagGroups: one holds the tags already chosen and the other holds all tags. Listeners keep the
 * two groups in step as tags are selected, unselected or removed. The add action opens
 * NewsTagNewActivity, and the tag it creates comes back as a sticky TreeItem on EventBus. This
 * activity is registered only between onResume and onPause, so that event is delivered when the
 * sheet is shown again. Confirm sends the valid selected tags through AMServer.updateTag and
 * finishes with an extra saying whether the list was empty; the other exits set RESULT_OK with no
 * data.
 */
package com.torrator.qingyan.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.news.NewsTags;
import com.torrator.qingyan.bean.news.Tag;
import com.torrator.qingyan.core.widget.tag.TagGroup;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.home.ScreenUtils;
import app.util.Analytics;
import app.util.ToastUtils;
import app.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注标签页面弹窗
 */
public class NewsTagListActivity extends BaseActivity {
    /**
     * Read from the "param_news_tags" extra in bindTags. The caller must supply this extra,
     * because bindTags dereferences the value at once.
     */
    public NewsTags newsTags;

    public View placeholderView;

    public ImageView closeButton;
    public TagGroup tagGroup;

    public TagGroup selectedTagGroup;
    public TextView confirmView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowUtils.setTransparentStatusBar(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_tag_list);

        // 初始化视图
        initView();

        // Back behaves like tapping the blank area or the close button: RESULT_OK with no
        // "key_action_update_news_tags" extra. The caller therefore sees no update action.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Results from the new-tag page come back as a sticky TreeItem handled in onNewsTagEvent,
     * not through an activity result.
     */
    public final void startNewTagActivity() {
        // Opened with startActivity, not for a result.
        Intent intent = new Intent(this, NewsTagNewActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    public final void bindTags() {
        newsTags = getIntent().getParcelableExtra("param_news_tags");

        // 获取已选标签，并绑定到页面上
        selectedTagGroup.setTags(newsTags.upgradedUserTagList());

        // 获取所有标签，绑定到页面上
        tagGroup.setTags(newsTags.upgradeTagList());
    }

    /**
     * Because the animation is applied here, every exit path plays the slide, including the back,
     * close, placeholder and submit callbacks.
     */
    @Override
    public void finish() {
        super.finish();

        // 页面动画
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /**
     * Finds the views and wires their listeners, then sizes the sheet and calls bindTags last.
     * bindTags needs selectedTagGroup and tagGroup to be assigned before it runs.
     */
    public final void initView() {
        // 空白区域
        placeholderView = findViewById(R.id.view_placeholder);
        placeholderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // 关闭按钮
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackClick("interest", "interest_close");

                setResult(RESULT_OK);
                finish();
            }
        });

        // 添加自定义标签
        selectedTagGroup = findViewById(R.id.tag_group_selected);
        selectedTagGroup.setOnTagAddListener(new TagGroup.OnTagAddListener() {
            @Override
            public void onAddTag() {
                Analytics.getInstance().trackClick("interest", "interest_custom");

                startNewTagActivity();
            }
        });
        // Removing a tag from the selected group clears its selected flag. A user-type tag also
        // has its type set to -2. The same tag is then deselected in the full list, so both groups
        // agree.
        selectedTagGroup.setOnTagRemoveListener(new TagGroup.OnTagRemoveListener() {
            @Override
            public void onTagRemoved(Tag tag) {
                Map<String, String> params = new HashMap<>();
                params.put("extra", tag.getName());
                params.put("ct", "interest_delete");
                Analytics.getInstance().trackClickWithParams("interest", params);

                tag.setSelected(false);
                if(tag.isUserType()) {
                    tag.setType(-2);
                }
                tagGroup.deselectTag(tag);
            }
        });
        // This group and the full-list group react the same way when TagGroup reports that the
        // selection limit was passed: they log a page-enter event and show the toast, whose text
        // states 10.
        selectedTagGroup.setOnTagSelectedCountBoundaryListener(new TagGroup.OnTagSelectedCountBoundaryListener() {
            @Override
            public void onSelectedStateChanged(boolean hasSelected) {

            }

            @Override
            public void onSelectedLimitExceeded() {
                Analytics.getInstance().trackPageEnter("interest", "interest_toast");

                ToastUtils.showToastOnMain(NewsTagListActivity.this, "最多添加10个订阅");
            }
        });

        // 选择标签
        tagGroup = findViewById(R.id.tag_group);
        // The same Tag object is passed to both groups. setSelected on it therefore changes the
        // data that both groups hold.
        tagGroup.setOnTagSelectListener(new TagGroup.OnTagSelectListener() {
            @Override
            public void onTagSelected(Tag tag) {
                Map<String, String> params = new HashMap<>();
                params.put("extra", tag.getName());
                params.put("ct", "interest_click");
                Analytics.getInstance().trackClickWithParams(
                        "interest",
                            params
                );

                tag.setSelected(true);
                selectedTagGroup.addTag(tag);
            }

            @Override
            public void onTagUnselected(Tag tag) {
                Map<String, String> params = new HashMap<>();
                params.put("extra", tag.getName());
                params.put("ct", "interest_delete");
                Analytics.getInstance().trackClickWithParams(
                        "interest",
                        params
                );

                tag.setSelected(false);
                selectedTagGroup.removeTag(tag);
            }
        });
        tagGroup.setOnTagSelectedCountBoundaryListener(new TagGroup.OnTagSelectedCountBoundaryListener() {
            @Override
            public void onSelectedStateChanged(boolean hasSelected) {

            }

            @Override
            public void onSelectedLimitExceeded() {
                Analytics.getInstance().trackPageEnter("interest", "interest_toast");

                ToastUtils.showToastOnMain(NewsTagListActivity.this, "最多添加10个订阅");
            }
        });

        // 确定按钮
        confirmView = findViewById(R.id.tv_tag_selected);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackClick("interest", "interest_done");

                // Builds {"tag_list":[{"name":…,"tag_type":…},…]} from the selected group. Tags
                // that fail isValid are skipped. For example, with valid "A" and invalid "B"
                // selected, tag_list holds only the entry for "A".
                JSONObject params = new JSONObject();

                final JSONArray tagArray = new JSONArray();

                // 提交更新后的列表并关闭页面
                try {
                    for (Tag tag : selectedTagGroup.getSelectedTagList()) {
                        JSONObject tagJson = new JSONObject();
                        if (tag.isValid()) {
                            tagJson.put("name", tag.getName());
                            tagJson.put("tag_type", tag.getType());
                            tagArray.put(tagJson);
                        }
                    }

                    params.put("tag_list", tagArray);

                    Logger2.debug("NewsTagListFragment selected news tags: " + params);
                } catch (JSONException e) {
                    Logger2.error("NewsTagListFragment failed to update user news tags.");
                }
                AMServer.updateTag(params, new AMRetrofitCallback() {
                    @Override
                    public void success(Object response) {
                        Intent intent = new Intent();

                        // tagArray counts only valid tags. A selection made up only of invalid
                        // tags is therefore reported as the empty action.
                        if(tagArray.length() == 0) {
                            intent.putExtra("key_action_update_news_tags", "action_update_news_tags_empty");

                            setResult(RESULT_OK, intent);
                        } else {
                            intent.putExtra("key_action_update_news_tags", "action_update_news_tags_valid");

                            setResult(RESULT_OK, intent);
                        }

                        finish();
                    }

                    @Override
                    public void failed(int code, String msg) {
                        // On failure the sheet stays open, so the user can press confirm again.
                        ToastUtils.showToastOnMain(NewsTagListActivity.this, "提交失败，请重试");
                    }
                });
            }
        });

        // 底部弹窗的height
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // Sets the sheet height to 85% of the screen height. For example, a 2000 px screen gives
        // (int)(2000 × 0.85) = 1700 px.
        View tagRootView = findViewById(R.id.layout_news_tags_root);
        ViewGroup.LayoutParams layoutParams = tagRootView.getLayoutParams();
        layoutParams.height = (int) (screenHeight * 0.85f);
        tagRootView.setLayoutParams(layoutParams);

        // 标签
        bindTags();
    }

    /**
     * Sticky, so an event posted while NewsTagNewActivity was on top reaches this subscriber when
     * it registers in onResume. Only the "action_create_new_tag" action is handled, and its
     * description carries the new tag's name.
     */
    @Subscribe(sticky = true)
    public void onNewsTagEvent(TreeItem event) {
        if(TextUtils.equals(event.getName(), "action_create_new_tag")) {
            String createdTagName = event.getDescription();

            // 增加到已选标签列表里
            Tag newTag = new Tag(createdTagName, 2, true);
            selectedTagGroup.addTag(newTag);

            // 如果标签已经存在于标签列表的已选标签里
            boolean existedTag = false;
            // Only the full list's selected tags are searched for the same name. For example, if
            // "AI" is created while "AI" is already selected there, that tag is selected again and
            // no new tag is added. Otherwise a type -2 user tag with that name is appended to the
            // full list.
            for(Tag tag : tagGroup.getSelectedTagList()) {
                if(TextUtils.equals(tag.getName(), createdTagName)) {
                    existedTag = true;
                    tag.setSelected(true);
                    tagGroup.selectTag(tag);
                    break;
                }
            }

            if(!existedTag) {
                // 不存在则加入标签列表
                Tag userTag = new Tag(createdTagName, -2, true);
                tagGroup.addTag(userTag);
            }

            // Removed after handling so a later onResume does not add the same tag again. This
            // clears any sticky TreeItem, whatever its action.
            EventBus.getDefault().removeStickyEvent(TreeItem.class);
        }
    }

    /**
     * Unregistering here stops EventBus delivery while the sheet is hidden behind the new-tag
     * page. This matches the registration in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Registering here delivers any pending sticky TreeItem right away. A tag created on the
     * new-tag page therefore appears as soon as this page resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

}
