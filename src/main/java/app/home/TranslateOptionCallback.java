/*
 * Handles picks from the option popup that AiPanelHelper.openDrawPopup opens, which bindAiPanel
 * uses for the source-language row. It mirrors TranslateChangedCallback but leaves the
 * manual-target flag alone, so a source pick never stops automatic target swapping.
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

public class TranslateOptionCallback implements AiPanelHelper.PanelCallback {
    /**
     * Receives each pick's label; bindAiPanel passes its style array here, which the target
     * callback reads again when it logs.
     */
    public final String[] selectedLabel;
    public final String[] otherLabel;
    public final ImageView arrowView;
    public final HashMap<String, String> params;
    public final HomeBottomData.SceneData.ParamsBean paramsBean;
    public final TextView labelView;
    public final AiPanelHelper.PanelCallback callback;
    public final HomeBottomData.SceneData sceneData;
    public final LinearLayout anchorLayout;

    public TranslateOptionCallback(String[] selectedLabel, String[] otherLabel, ImageView arrowView,
                                   HashMap<String, String> params, HomeBottomData.SceneData.ParamsBean paramsBean,
                                   TextView labelView, AiPanelHelper.PanelCallback callback,
                                   HomeBottomData.SceneData sceneData, LinearLayout anchorLayout) {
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
        // Re-enables the row 200 ms after close, undoing the disable in openDrawPopup.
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
        selectedLabel[0] = option.getLabel();
        HashMap<String, String> trackParams = new HashMap<>();
        trackParams.put("ct", "bottomnav_translate_click");
        // Here ctvl is this pick and extra the other row's label, the reverse of
        // TranslateChangedCallback, so with bindAiPanel's wiring both log source then target.
        trackParams.put("ctvl", selectedLabel[0]);
        trackParams.put("extra", otherLabel[0]);
        Analytics.getInstance().trackClickWithParams("home", trackParams);
        arrowView.setImageResource(R.drawable.icon_aidraw_down);
        if (this.params.get(this.paramsBean.getKey()) != null){
            labelView.setText(paramsBean.getTitle()+option.getLabel());
        }
        // Same unchecked call as in TranslateChangedCallback; callback must be non-null.
        callback.onSceneChanged(sceneData);
    }

    @Override
    public void onSceneChanged(HomeBottomData.SceneData sceneData) {
        HomeBottomPopup.bindSceneData(this, sceneData);
    }
}
