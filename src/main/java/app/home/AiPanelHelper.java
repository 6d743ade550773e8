/*
 * Builds and drives the bottom AI panels: bindAiPanel reads a BottomData and fills either the
 * writing panel or the translation panel inside contentView, depending on its function value. The
 * writing path wires two horizontal lists, where picking a scene loads its parameters into the
 * second list. The translation path wires source and target rows that open option popups through
 * showOptionPopup. Selections, popup shows and closes flow back out through PanelCallback, and
 * chosen values are kept in the caller's mHashMap, which the adapters and callbacks share. On the
 * translation path, one-element arrays act as mutable cells shared between click lambdas, the text
 * watcher and the popup callbacks, so a manual target pick switches off automatic target-language
 * swapping.
 */
package app.home;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeBottomData;

import app.aitools.AiRequestSelectAdapter;
import app.aitools.AiTypeListAdapter;
import app.aitools.OptionAdapter;
import app.util.CollectionUtils;
import app.util.LanguageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AI操作面板
 */
public abstract class AiPanelHelper {
    /**
     * Listener passed between panels, adapters and popups; every method has a default that hands
     * this listener and the argument to HomeBottomPopup, so an implementer overrides only the
     * events it reacts to.
     */
    public interface PanelCallback {
        default void onClose() {
            HomeBottomPopup.clearPopup(this);
        }

        default void onShow(PopupWindow popupWindow) {
            HomeBottomPopup.bindPopup(this, popupWindow);
        }

        default void onOptionSelected(HomeBottomData.SceneData.ParamsBean.OptionsBean option) {
            HomeBottomPopup.bindOption(this, option);
        }

        default void onSceneChanged(HomeBottomData.SceneData sceneData) {
            HomeBottomPopup.bindSceneData(this, sceneData);
        }
    }

    /**
     * 打开参数选项弹窗
     */
    public static void showDrawPanel(ImageView ivAidraw, LinearLayout llParams, Activity activity,
                                      HashMap<String, String> mHashMap, HomeBottomData.SceneData.ParamsBean paramsBean,
                                      String[] style, String[] resolution, TextView tvtext,
                                      PanelCallback callback, HomeBottomData.SceneData sceneData, View anchor) {
        // Thin entry point; all the work happens in openDrawPopup.
        openDrawPopup(ivAidraw, llParams, activity, mHashMap, paramsBean, style, resolution, tvtext, callback, sceneData, anchor);
    }

    /**
     * 文本输入变化时自动切换目标语言
     */
    public static void onSourceTextChanged(String content, TextView tvsource, TextView tvTarget,
                                           HashMap<String, String> mHashMap, PanelCallback callback,
                                           HomeBottomData.SceneData sceneData, boolean translateflag) {
        // Delegates to autoSwapTargetLang; the translation text watcher calls it after every edit
        // with the current value of the shared manual-pick flag.
        autoSwapTargetLang(content, tvsource, tvTarget, mHashMap, callback, sceneData, translateflag);
    }

    /**
     * 隐藏所有AI面板
     */
    public static void hideAiPanels(View contentView) {
        contentView.findViewById(R.id.ll_aiwrite).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_aitranste).setVisibility(View.GONE);
    }

    /**
     * 关闭写作面板
     */
    public static void onCloseWrite(LinearLayout llAiwrite, PanelCallback callback, View anchor) {
        llAiwrite.setVisibility(View.GONE);
        // A null callback is allowed and only skips the close notification.
        if (callback != null) callback.onClose();
    }

    /**
     * 关闭翻译面板
     */
    public static void onCloseTranslate(LinearLayout llAitranste, PanelCallback callback, View anchor) {
        llAitranste.setVisibility(View.GONE);
        // Same contract as onCloseWrite, for the translation panel.
        if (callback != null) callback.onClose();
    }

    public static void openDrawPopup(ImageView ivAidraw, LinearLayout llParams, Activity activity,
                                      HashMap<String, String> mHashMap, HomeBottomData.SceneData.ParamsBean paramsBean,
                                      String[] style, String[] resolution, TextView tvtext,
                                      PanelCallback callback, HomeBottomData.SceneData sceneData, View anchor) {
        // Flip the arrow up and disable the row so further taps cannot open a second popup;
        // TranslateOptionCallback.onClose turns the arrow back down and re-enables the row 200 ms
        // after the popup closes.
        ivAidraw.setImageResource(R.drawable.icon_aidraw_up);
        llParams.setEnabled(false);
        // The wrapping callback writes the picked label into style[0] and updates tvtext before
        // passing the scene change on to callback, which must be non-null because that call is
        // made without a check.
        showOptionPopup(activity, anchor, mHashMap, paramsBean, new TranslateOptionCallback(style, resolution, ivAidraw, mHashMap, paramsBean, tvtext, callback, sceneData, llParams));
    }

    public static void openTranslatePopup(ImageView ivTarget, LinearLayout llTarget, Activity activity,
                                           HashMap<String, String> mHashMap, HomeBottomData.SceneData.ParamsBean targetParam,
                                           boolean[] translateflag, String[] target, String[] target_label,
                                           TextView tvtext, PanelCallback callback, HomeBottomData.SceneData sceneData, View anchor) {
        ivTarget.setImageResource(R.drawable.icon_aidraw_up);
        llTarget.setEnabled(false);
        // Same pattern as openDrawPopup, but TranslateChangedCallback also sets translateflag[0],
        // which stops later automatic target swaps, and stores the pick in target[0].
        showOptionPopup(activity, anchor, mHashMap, targetParam, new TranslateChangedCallback(translateflag, target, target_label, ivTarget, mHashMap, targetParam, tvtext, callback, sceneData, llTarget));
    }

    public static void notifyDismissed(PanelCallback callback) {
        // Called from the popup's dismiss listener; the null check means a dismissal with no
        // callback does nothing.
        if (callback != null) callback.onClose();
    }

    /**
     * 模板替换
     */
    public static String fillTemplate(String template, HashMap<String, String> params) {
        // Placeholders are {{name}} where name is one or more word characters (letters, digits,
        // underscore); spaced forms such as {{ name }} do not match and are left untouched.
        Pattern pattern = Pattern.compile("\\{\\{(\\w+)\\}\\}");
        Matcher matcher = pattern.matcher(template);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String key = matcher.group(1);
            // A key absent from params yields an empty string, so the placeholder is removed
            // rather than left in the output.
            String replacement = params.containsKey(key) ? params.get(key) : "";
            if (replacement.isEmpty()) {
                matcher.appendReplacement(sb, "");
            } else {
                // quoteReplacement makes $ and \ in the value literal; without it
                // appendReplacement would treat them as group references or escapes. Example:
                // template "Hi {{user}}, {{mood}}" with {user=Ann} gives "Hi Ann, ".
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
        }
        // Copies the text after the last placeholder; a template with no placeholders comes back
        // unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 自动语言检测与切换
     */
    public static void autoSwapTargetLang(String inputText, TextView tvsource, TextView tvTarget,
                                           HashMap<String, String> mHashMap, PanelCallback callback,
                                           HomeBottomData.SceneData sceneData, boolean translateflag) {
        // Runs only while the user has not picked a target by hand, the input is non-empty and the
        // source label reads exactly 自动检测; any other source label leaves the target alone.
        if (translateflag || TextUtils.isEmpty(inputText) ||
                !TextUtils.equals("自动检测", tvsource.getText().toString())) {
            return;
        }
        // When LanguageUtils.isAllChinese accepts the text and the target reads 中文, the target
        // switches to 英文, updating both the label and the target_lang entry so the shown text and
        // the request value agree.
        if (LanguageUtils.isAllChinese(inputText.toString()) &&
                TextUtils.equals("中文", tvTarget.getText().toString())) {
            tvTarget.setText("英文");
            mHashMap.put("target_lang", "英文");
            if (callback != null) callback.onSceneChanged(sceneData);
        }
        // Independent of the check above: text that LanguageUtils.hasNoChinese accepts sets the
        // target to 中文 and fires onSceneChanged, even when the target already read 中文.
        if (LanguageUtils.hasNoChinese(inputText)) {
            tvTarget.setText("中文");
            mHashMap.put("target_lang", "中文");
            if (callback != null) callback.onSceneChanged(sceneData);
        }
    }

    /**
     * 初始化AI面板UI
     */
    public static void bindAiPanel(HomeBottomData.BottomData bottomData,
                                    HashMap<String, String> mHashMap, View contentView,
                                    Activity activity, EditText etAuto, PanelCallback callback) {
        // With no activity nothing is bound and neither panel becomes visible.
        if (activity == null) return;

        // Only the function values write and translate are handled; any other value leaves the
        // panels as they are.
        if (TextUtils.equals(bottomData.getFunction(), "write")) {
            LinearLayout llAiwrite = contentView.findViewById(R.id.ll_aiwrite);
            llAiwrite.setVisibility(View.VISIBLE);
            RecyclerView rvDrawType = contentView.findViewById(R.id.rv_aidraw_type);
            RecyclerView rvType = contentView.findViewById(R.id.rv_aidraw_request);
            ImageView ivClose = contentView.findViewById(R.id.iv_aiwrite_close);
            TextView tvAidrawTitle = contentView.findViewById(R.id.tv_aiwrite_title);
            ImageView ivAidrawIcon = contentView.findViewById(R.id.iv_aiwrite_icon);
            tvAidrawTitle.setText(bottomData.getDescription());
            Glide.with(activity)
                    .load(bottomData.getIcon_light())
                    .placeholder(R.drawable.shape_news_bg)
                    .error(R.drawable.shape_news_bg)
                    .into(ivAidrawIcon);
            ivClose.setOnClickListener(view -> onCloseWrite(llAiwrite, callback, view));

            TextView tvTitle = contentView.findViewById(R.id.tv_aiwrite_subtitle_one);
            TextView tvTitleTwo = contentView.findViewById(R.id.tv_aiwrite_subtitle_two);
            // The second subtitle and request list start hidden and are shown only for a scene
            // that has parameters.
            tvTitleTwo.setVisibility(View.GONE);
            rvType.setVisibility(View.GONE);
            tvTitle.setText(bottomData.getScene_title());

            // With no scenes, only the header and first subtitle are filled and both lists stay
            // empty.
            if (!CollectionUtils.isEmpty(bottomData.getScenes())) {
                rvDrawType.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                AiTypeListAdapter aidrawTypeAdapter = new AiTypeListAdapter(bottomData.getScenes(), activity);
                rvDrawType.setAdapter(aidrawTypeAdapter);

                // The first scene drives the initial state of the request list below.
                HomeBottomData.SceneData firstScenes = bottomData.getScenes().get(0);

                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                AiRequestSelectAdapter aiTypeAdapter = new AiRequestSelectAdapter(activity, mHashMap);

                rvType.setLayoutManager(layoutManager);
                rvType.setAdapter(aiTypeAdapter);

                // Scene clicks from the type list land here: a scene with parameters is loaded
                // into the request adapter and its row shown, otherwise the row is hidden; either
                // way the outer callback hears of the change.
                aidrawTypeAdapter.setListener(new PanelCallback() {
                    @Override
                    public void onClose() {
                        HomeBottomPopup.clearPopup(this);
                    }

                    @Override
                    public void onShow(PopupWindow popupWindow) {
                        HomeBottomPopup.bindPopup(this, popupWindow);
                    }

                    @Override
                    public void onOptionSelected(HomeBottomData.SceneData.ParamsBean.OptionsBean option) {
                        HomeBottomPopup.bindOption(this, option);
                    }

                    @Override
                    public void onSceneChanged(HomeBottomData.SceneData sceneData) {
                        if (sceneData != null && !CollectionUtils.isEmpty(sceneData.getParams())) {
                            aiTypeAdapter.setScene(sceneData);
                            tvTitleTwo.setVisibility(View.VISIBLE);
                            rvType.setVisibility(View.VISIBLE);
                        } else {
                            tvTitleTwo.setVisibility(View.GONE);
                            rvType.setVisibility(View.GONE);
                        }
                        if (callback != null) callback.onSceneChanged(sceneData);
                    }
                });

                // The request adapter's events go outward: show and scene changes pass straight to
                // the outer callback, and close runs HomeBottomPopup.clearPopup before notifying
                // it.
                aiTypeAdapter.setListener(new PanelCallback() {
                    @Override
                    public void onClose() {
                        HomeBottomPopup.clearPopup(this);
                        if (callback != null) callback.onClose();
                    }

                    @Override
                    public void onShow(PopupWindow popupWindow) {
                        if (callback != null) callback.onShow(popupWindow);
                    }

                    @Override
                    public void onOptionSelected(HomeBottomData.SceneData.ParamsBean.OptionsBean option) {
                        HomeBottomPopup.bindOption(this, option);
                    }

                    @Override
                    public void onSceneChanged(HomeBottomData.SceneData sceneData) {
                        if (callback != null) callback.onSceneChanged(sceneData);
                    }
                });

                if (firstScenes != null && !CollectionUtils.isEmpty(firstScenes.getParams())) {
                    // The subtitle text comes from the first scene's param title.
                    tvTitleTwo.setText(firstScenes.getParam_title());
                    tvTitleTwo.setVisibility(View.VISIBLE);
                    aiTypeAdapter.setScene(firstScenes);
                    rvType.setVisibility(View.VISIBLE);
                } else {
                    tvTitleTwo.setVisibility(View.GONE);
                }
            }
        } else if (TextUtils.equals(bottomData.getFunction(), "translate")) {
            // One-element arrays act as mutable cells the lambdas and callbacks below can change:
            // translateflag[0] records a manual target pick, style[0] the last source label and
            // resolution[0] the last target label.
            boolean translateflag[] = {false};
            String style[] = {""};
            String resolution[] = {""};
            LinearLayout llAitranste = contentView.findViewById(R.id.ll_aitranste);
            llAitranste.setVisibility(View.VISIBLE);
            ImageView ivTransteClose = contentView.findViewById(R.id.iv_transte_close);
            TextView tvTransteTitle = contentView.findViewById(R.id.tv_transte_title);
            ImageView ivTransteIcon = contentView.findViewById(R.id.iv_transte_icon);
            tvTransteTitle.setText(bottomData.getDescription());
            Glide.with(activity)
                    .load(bottomData.getIcon_light())
                    .placeholder(R.drawable.shape_news_bg)
                    .error(R.drawable.shape_news_bg)
                    .into(ivTransteIcon);
            ivTransteClose.setOnClickListener(view -> onCloseTranslate(llAitranste, callback, view));

            TextView tvSource = contentView.findViewById(R.id.tv_source_text);
            TextView tvTarget = contentView.findViewById(R.id.tv_target_text);
            LinearLayout llSource = contentView.findViewById(R.id.ll_source);
            LinearLayout llTarget = contentView.findViewById(R.id.ll_target);
            ImageView ivSource = contentView.findViewById(R.id.iv_source);
            ImageView ivTarget = contentView.findViewById(R.id.iv_target);

            if (!CollectionUtils.isEmpty(bottomData.getScenes())) {
                HomeBottomData.SceneData translateScene = bottomData.getScenes().get(0);

                // Returning here skips the text watcher and both rows, leaving the panel shown
                // with only its header.
                if (null == translateScene || CollectionUtils.isEmpty(translateScene.getParams())) {
                    return;
                }

                if (etAuto != null) {
                    // Each run of this branch adds another watcher to etAuto; every watcher reads
                    // translateflag[0] at edit time, so a manual target pick made later is
                    // honoured.
                    etAuto.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            onSourceTextChanged(editable.toString(), tvSource, tvTarget, mHashMap, callback, translateScene, translateflag[0]);
                        }
                    });
                }

                List<HomeBottomData.SceneData.ParamsBean> params = translateScene.getParams();
                // Needs a source parameter at index 0 and a target at index 1; with fewer, the
                // watcher stays attached but no rows are wired and onSceneChanged is not sent.
                if (params.size() < 2) return;

                HomeBottomData.SceneData.ParamsBean sourceParam = params.get(0);
                if (null != sourceParam && !CollectionUtils.isEmpty(sourceParam.getOptions())) {
                    // The row shows title plus the first option's label; the map is seeded with
                    // the parameter's default_option under its key.
                    tvSource.setText(sourceParam.getTitle() + sourceParam.getOptions().get(0).getLabel());
                    mHashMap.put(sourceParam.getKey(), sourceParam.getDefault_option());
                    // Source taps reuse openDrawPopup, so picks go through TranslateOptionCallback
                    // and land in style[0].
                    llSource.setOnClickListener(view -> openDrawPopup(ivSource, llSource, activity, mHashMap, sourceParam, style, resolution, tvSource, callback, translateScene, view));
                }

                HomeBottomData.SceneData.ParamsBean targetParam = params.get(1);
                if (null != targetParam && !CollectionUtils.isEmpty(targetParam.getOptions())) {
                    tvTarget.setText(targetParam.getTitle() + targetParam.getOptions().get(0).getLabel());
                    mHashMap.put(targetParam.getKey(), targetParam.getDefault_option());
                    // Runs the auto swap once against any text already in etAuto, so the initial
                    // target matches existing input; with no etAuto the empty string makes it
                    // return at once.
                    autoSwapTargetLang(etAuto != null ? etAuto.getText().toString() : "", tvSource, tvTarget, mHashMap, callback, translateScene, translateflag[0]);

                    // The arrays go in as translateflag, target = resolution and target_label =
                    // style, so target picks land in resolution[0] and the source label in
                    // style[0] is logged alongside.
                    llTarget.setOnClickListener(view -> openTranslatePopup(ivTarget, llTarget, activity, mHashMap, targetParam, translateflag, resolution, style, tvTarget, callback, translateScene, view));
                }

                // Reports the translation scene after both rows are seeded, so the outer callback
                // sees the initial map values.
                if (callback != null) callback.onSceneChanged(translateScene);
            }
        }
    }

    /**
     * 显示选项弹窗
     */
    public static void showOptionPopup(Activity activity, View anchor,
                                        HashMap<String, String> mHashMap,
                                        HomeBottomData.SceneData.ParamsBean option,
                                        PanelCallback callback) {
        // With no activity there is no popup, and the callback is never told of a show.
        if (activity == null) return;

        PopupWindow popupWindow = new PopupWindow(activity);
        ViewGroup requestTypeView = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.more_requesttype_layout, null);
        popupWindow.setContentView(requestTypeView);

        RecyclerView rvDrawRes = requestTypeView.findViewById(R.id.rv_option_list);

        rvDrawRes.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        OptionAdapter optionAdapter = new OptionAdapter(activity, mHashMap);
        optionAdapter.setListener(new PanelCallback() {
            @Override
            public void onClose() {
                HomeBottomPopup.clearPopup(this);
            }

            @Override
            public void onShow(PopupWindow popupWindow) {
                HomeBottomPopup.bindPopup(this, popupWindow);
            }

            @Override
            public void onOptionSelected(HomeBottomData.SceneData.ParamsBean.OptionsBean option) {
                // The pick is passed on before dismiss, so it is handled before the dismiss
                // listener runs onClose; callback must be non-null here since it is called
                // unchecked.
                callback.onOptionSelected(option);
                popupWindow.dismiss();
            }

            @Override
            public void onSceneChanged(HomeBottomData.SceneData sceneData) {
                HomeBottomPopup.bindSceneData(this, sceneData);
            }
        });
        rvDrawRes.setAdapter(optionAdapter);
        optionAdapter.setOptions(option);

        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.more_popup_window_bg));
        popupWindow.setElevation(50);
        popupWindow.setOutsideTouchable(true);

        // Measuring with UNSPECIFIED gives the content's natural size before the popup is shown,
        // which the position below needs.
        requestTypeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = requestTypeView.getMeasuredWidth();
        int height = requestTypeView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Centres the popup horizontally over the anchor, shifted right by
        // ScreenUtils.dp2px(activity, 30), with its bottom 10 px above the anchor's top. Example:
        // anchor at (100, 1000) and 200 wide, popup 300 by 400: x = 100 + 100 - 150 + offset = 50
        // + offset, y = 1000 - 400 - 10 = 590.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                x + anchor.getWidth() / 2 - width / 2 + ScreenUtils.dp2px(activity, 30.0F),
                y - height - 10);
        // Any way of closing, including the outside touches enabled above, ends in notifyDismissed
        // and so in callback.onClose.
        popupWindow.setOnDismissListener(() -> notifyDismissed(callback));
        // onShow fires after the popup is on screen and its dismiss listener is set.
        if (callback != null) callback.onShow(popupWindow);
    }
}
