/*
 * Declares static entry points that take a panel callback host together with a popup window, an
 * option or scene data; every body is empty, so calls have no effect.
 */
package app.home;

import android.widget.PopupWindow;

import com.torrator.qingyan.bean.HomeBottomData;

public abstract class HomeBottomPopup {

    public static void bindPopup(AiPanelHelper.PanelCallback host, PopupWindow popupWindow) {


    }

    public static void clearPopup(AiPanelHelper.PanelCallback host) {


    }

    public static void bindOption(AiPanelHelper.PanelCallback host, HomeBottomData.SceneData.ParamsBean.OptionsBean option) {


    }

    public static void bindSceneData(AiPanelHelper.PanelCallback host, HomeBottomData.SceneData sceneData) {


    }

}
