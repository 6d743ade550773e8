package app.markdown;

import android.content.Context;
import android.graphics.Color;

import app.home.ScreenUtils;
import app.markdown.table.TablePlugin;
import app.markdown.table.TableStyle;

public class DefaultTextStyle extends TableStyle {

    public DefaultTextStyle(TableStyle.Builder builder) {
        super(builder);
    }

    /**
     * Table style with 12dp cell padding, border width 2, white body rows (-1 is opaque white) and
     * a tinted header row.
     */
    public static TablePlugin createDefault(Context context) {
        return TablePlugin.create(new DefaultTextStyle(
                new TableStyle.Builder()
                        .cellPadding(ScreenUtils.dpToPx(context, 12.0F))
                        .borderColor(Color.parseColor("#E7E8EA"))
                        .borderWidth(2)
                        .oddRowBackgroundColor(-1)
                        .evenRowBackgroundColor(-1)
                        .headerRowBackgroundColor(Color.parseColor("#F1F2F3"))
        ));
    }


}
