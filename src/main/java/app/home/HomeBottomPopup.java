package app.home;

import android.widget.PopupWindow;

import com.torrator.qingyan.bean.HomeBottomData;

/**
 * Every method here has an empty body, so calling any of them leaves the host and its arguments
 * unchanged.
 */
public abstract class HomeBottomPopup {

    public static void bindPopup(HomeBottomView.PopupHost host, PopupWindow popupWindow) {


    }

    public static void clearPopup(HomeBottomView.PopupHost host) {


    }

    public static void bindOption(HomeBottomView.PopupHost host, HomeBottomData.SceneData.ParamsBean.OptionsBean option) {


    }

    public static void bindSceneData(HomeBottomView.PopupHost host, HomeBottomData.SceneData sceneData) {


    }

}
