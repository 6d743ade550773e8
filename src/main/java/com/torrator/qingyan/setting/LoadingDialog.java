/*
 * Small transparent dialog that shows a spinning image and optional text while work runs. The
 * lifecycle order matters here: onCreateDialog applies the style, onCreateView inflates the
 * layout, onViewCreated sizes the window, finds the image and builds the rotation, and onStart
 * starts it. setLoadingText must be called before the view is created to have any effect.
 * stopAnimation stops the spin and dismisses, switching to the dismiss that tolerates state loss
 * once the fragment has paused.
 */
package com.torrator.qingyan.setting;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torrator.qingyan.R;

public class LoadingDialog extends DialogFragment {

    private ImageView iv_ing;
    private AnimationSet animationSet;
    /**
     * True between onPause and onResume; stopAnimation reads it to choose which dismiss call to
     * use.
     */
    private boolean mIsPaused = false;
    private String mText;


    private void loadIng(){
        animationSet = new AnimationSet(true);
        // One full turn around the view's centre (0.5 of its own width and height) every 1000 ms,
        // repeated forever at linear speed so the spin does not ease in or out.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, (float)0.5,Animation.RELATIVE_TO_SELF, (float)0.5);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setDuration(1 * 1000);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animationSet.setInterpolator(linearInterpolator);
        animationSet.addAnimation(rotateAnimation);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super creates the dialog, because the dialog takes its
        // theme when it is created.
        setStyle(STYLE_NO_TITLE, R.style.LaodDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading,container,false);
    }

    @Override
    public void onPause() {
        // Stops the spin while paused; onStart starts it again when the fragment is started again.
        iv_ing.clearAnimation();
        mIsPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        mIsPaused = false;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // animationSet is built in onViewCreated, which runs before onStart, so each start replays
        // the same rotation.
        iv_ing.startAnimation(animationSet);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window =getDialog().getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0f);
        // Null or empty text keeps the layout's default text.
        if(!TextUtils.isEmpty(mText)){
            TextView mTvText = getDialog().findViewById(R.id.tv_loading_text);
            mTvText.setText(mText);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params =  getDialog().getWindow().getAttributes();
        // Converts 114 dp to pixels using integer division; at densityDpi 480, 114*480/160 gives
        // 342 px, and the window is square.
        params.width = 114*dm.densityDpi/160;
        params.height = 114*dm.densityDpi/160;
        getDialog().getWindow().setAttributes(params);
        // Looked up through the dialog, which by now holds the view inflated in onCreateView.
        iv_ing = (ImageView)getDialog().findViewById(R.id.iv_ing);
        loadIng();
    }

    public void setLoadingText(String text){
        this.mText = text;
    }

    public void stopAnimation(){
        // While paused the state may already be saved, so the dismiss then allows state loss.
        // Any exception thrown by dismissing is caught and only printed.
        try {
            iv_ing.clearAnimation();
            if(!mIsPaused){
                dismiss();
            } else {
                dismissAllowingStateLoss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
