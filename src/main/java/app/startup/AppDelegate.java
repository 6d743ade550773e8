/*
 * Stages of application startup that the application passes on to a delegate chosen for the
 * current process.
 */
package app.startup;

import android.content.Context;

import com.torrator.qingyan.AMApplication;

public interface AppDelegate {

    void prepare();

    void attachBaseContext(Context base);
    void attachApplication(AMApplication application);
    void onCreate();
}
