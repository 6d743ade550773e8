/*
 * Handles picks from the target-language popup opened by AiPanelHelper.openTranslatePopup. The
 * one-element arrays are shared with AiPanelHelper.bindAiPanel, so writes here are seen by its
 * text watcher and by the source row's callback; the map and views are the ones the panel uses. On
 * a pick it marks the target as chosen by hand, stores the label, logs a click, updates the row
 * label and reports the scene; on close it restores the arrow and re-enables the row.
 */
package app.home;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeBottomData;

import app.util.Analytics;

import java.util.HashMap;

public class TranslateChangedCallback implements AiPanelHelper.PanelCallback {
    /**
     * Set to true on any pick; autoSwapTargetLang returns early while it is true, and nothing here
     * resets it.
     */
    public final boolean[] targetSelected;
    public final String[] selectedLabel;
    public final String[] otherLabel;
    public final ImageView arrowView;
    public final HashMap<String, String> params;
    public final HomeBottomData.SceneData.ParamsBean paramsBean;
    public final TextView labelView;
    public final AiPanelHelper.PanelCallback callback;
    public final HomeBottomData.SceneData sceneData;
    public final LinearLayout anchorLayout;

    public TranslateChangedCallback(boolean[] targetSelected, String[] selectedLabel, String[] otherLabel,
                                    ImageView arrowView, HashMap<String, String> params,
                                    HomeBottomData.SceneData.ParamsBean paramsBean, TextView labelView,
                                    AiPanelHelper.PanelCallback callback, HomeBottomData.SceneData sceneData,
                                    LinearLayout anchorLayout) {
        this.targetSelected = targetSelected;
        this.selectedLabel = selectedLabel;
        this.otherLabel = otherLabel;
        this.arrowView = arrowView;
        this.params = params;
        this.paramsBean = paramsBean;
        this.labelView = labelView;
        this.callback = callback;
        this.sceneData = sceneData;
        this.anchorLayout = anchorLayout;
    }

    @Override
    public void onClose() {
        arrowView.setImageResource(R.drawable.icon_aidraw_down);
        // The row is re-enabled 200 ms later on the main thread; openTranslatePopup disabled it
        // when the popup opened.
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            anchorLayout.setEnabled(true);
        }, 200);
        if (callback != null) callback.onClose();
    }

    @Override
    public void onShow(PopupWindow popupWindow) {
        if (callback != null) callback.onShow(popupWindow);
    }

    @Override
    public void onOptionSelected(HomeBottomData.SceneData.ParamsBean.OptionsBean option) {
        targetSelected[0] = true;//目标语言点击
        selectedLabel[0] = option.getLabel();
        HashMap<String, String> trackParams = new HashMap<>();
        trackParams.put("ct", "bottomnav_translate_click");
        // ctvl carries the other row's last label and extra this pick; as wired by bindAiPanel
        // that is source then target, the same order TranslateOptionCallback logs.
        trackParams.put("ctvl", otherLabel[0]);
        trackParams.put("extra", selectedLabel[0]);
        Analytics.getInstance().trackClickWithParams("home", trackParams);
        arrowView.setImageResource(R.drawable.icon_aidraw_down);
        // The label is updated only when params holds a non-null value under this parameter's key.
        if (this.params.get(this.paramsBean.getKey()) != null){
            labelView.setText(paramsBean.getTitle()+option.getLabel());
        }
        // callback is called without a null check here, unlike in onClose and onShow, so it must
        // be non-null when an option is picked.
        callback.onSceneChanged(sceneData);
    }

    @Override
    public void onSceneChanged(HomeBottomData.SceneData sceneData) {
        HomeBottomPopup.bindSceneData(this, sceneData);
    }
}
