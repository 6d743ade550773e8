/*
 * Builds a SelectTextHelper on a TextView with fixed colours, text size, line and length limits.
 * Select-all, copy and share are enabled and search is disabled. An extra copy menu item puts the
 * selected text on the clipboard and shows a confirmation toast.
 */
package app.chat.util;

import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.torrator.qingyan.core.widget.R;
import com.torrator.qingyan.core.widget.selecttext.SelectTextHelper;

import app.home.ClipboardUtils;
import app.util.ToastUtils;

public abstract class TextSelectHelper {

    public static SelectTextHelper createTextSelectHelper(FragmentActivity activity, TextView textView, String originalText) {

        // The selection background uses the handle's RGB with alpha 4D, since Color.parseColor
        // reads eight hex digits as AARRGGBB.
        return new SelectTextHelper.Builder(textView)
                .setHandleColor(Color.parseColor( "#39A6FF"))
                .setTextSize(22)
                .setSelectedBackgroundColor(Color.parseColor( "#4D39A6FF"))
                .setSelectAllEnabled(true)
                .setCopyEnabled(true)
                .setSearchEnabled(false)
                .setShareEnabled(true)
                .setMaxLines(2)
                .setMaxLength(100).addMenuItem(R.drawable.icon_text_top_copy, "复制", new SelectTextHelper.Builder.MenuClickListener() {
                    @Override
                    public void onClick(String selectedStr) {
                        ClipboardUtils.copyToClipboard(activity, selectedStr);
                        ToastUtils.showToastOnMain(activity, "复制成功");
                    }
                })
                .build();
    }
}
