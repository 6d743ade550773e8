/*
 * Builds a Markwon TablePlugin whose theme uses 12 dp cell padding via ScreenUtils.dp2px, a light
 * gray border of width 2, white odd and even rows (-1 is opaque white as an ARGB int) and a gray
 * header row.
 */
package app.markdown;

import android.content.Context;
import android.graphics.Color;

import app.home.ScreenUtils;
import io.noties.markwon.ext.tables.TablePlugin;
import io.noties.markwon.ext.tables.TableTheme;

public class DefaultTextStyle extends TableTheme {

    public DefaultTextStyle(TableTheme.Builder builder) {
        super(builder);
    }

    public static TablePlugin createDefault(Context context) {
        return TablePlugin.create(new DefaultTextStyle(
                new TableTheme.Builder()
                        .tableCellPadding(ScreenUtils.dp2px(context, 12.0F))
                        .tableBorderColor(Color.parseColor("#E7E8EA"))
                        .tableBorderWidth(2)
                        .tableOddRowBackgroundColor(-1)
                        .tableEvenRowBackgroundColor(-1)
                        .tableHeaderRowBackgroundColor(Color.parseColor("#F1F2F3"))
        ));
    }


}
