package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torrator.qingyan.common.R;

public abstract class ToastUtils {
    /**
     * A null context shows nothing. The text is set both on the toast and on the custom view that
     * replaces its default view.
     */
    public static void showToast(Context context, String text) {
        if(context != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            LayoutInflater inflater = LayoutInflater.from(context);
            View customToastView = inflater.inflate(R.layout.toast_layout, null);
            TextView v = (TextView) customToastView.findViewById(R.id.tv_toast_text);
            v.setText(text);
            toast.setView(customToastView);
            toast.show();
        }
    }

    public static void showLayoutToast(Context context, String text){
        if(context != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            LayoutInflater inflater = LayoutInflater.from(context);
            View customToastView = inflater.inflate(R.layout.toast_layout, null);
            TextView v = (TextView) customToastView.findViewById(R.id.tv_toast_text);
            v.setText(text);
            toast.setView(customToastView);
            toast.show();
        }
    }

    /**
     * The context comes from AppContext rather than from the caller, so no null check is made on
     * it.
     */
    public static void showToastWithAppContext(String text) {
        Context ctx = AppContext.getInstance().getContext();
        Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View customToastView = inflater.inflate(R.layout.toast_layout, null);
        TextView v = (TextView) customToastView.findViewById(R.id.tv_toast_text);
        v.setText(text);
        toast.setView(customToastView);
        toast.show();
    }

    /**
     * The string is resolved from the app-wide context before the toast is built.
     */
    public static void showToastResId(int resId) {
        Context ctx = AppContext.getInstance().getContext();
        String text = ctx.getString(resId);
        Toast toast = Toast.makeText(ctx,text, Toast.LENGTH_SHORT);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View customToastView = inflater.inflate(R.layout.toast_layout, null);
        TextView v = (TextView) customToastView.findViewById(R.id.tv_toast_text);
        v.setText(text);
        toast.setView(customToastView);
        toast.show();
    }

    public static void showToastResIdAsync(int resId) {
        new MainThreadRunner(() -> {
            showToastResId(resId);
        }).post();
    }

    /**
     * The resource is resolved on the calling thread, so this needs a non-null context. Only the
     * display is posted to the main looper.
     */
    public static void showToastResIdOnMain(Context context, int resId){
        String text = context.getString(resId);
        new Handler(Looper.getMainLooper()).post(()-> {
            showLayoutToast(context, text);
        });
    }

    public static void showToastOnMain(Context context, String text){
        new Handler(Looper.getMainLooper()).post(()->{
            showToast(context, text);
        });
    }

    /**
     * Wraps the app-context toast in a MainThreadRunner and calls post.
     */
    public static void showToastAsync(String text) {
        new MainThreadRunner(() -> {
            showToastWithAppContext(text);
        }).post();
    }
}
