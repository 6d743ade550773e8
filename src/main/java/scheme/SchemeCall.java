/*
 * Action built from a parsed deep link and run against the current activity.
 */
package scheme;

import android.app.Activity;

public interface SchemeCall {
    public void execute(Activity activity);
}
