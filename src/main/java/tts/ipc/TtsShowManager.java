/*
 * Keeps one shared connection to an external TTS display service and forwards display requests to
 * it. connect stores a callback and binds by package and action. The ServiceConnection then sets
 * the service proxy, notifies the callback and links a death recipient, which clears the proxy and
 * rebinds with the last stored context. The proxy is swapped under lock, while connected is a
 * volatile flag updated outside the lock, so doTtsShow checks both before calling.
 */
package tts.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class TtsShowManager {
    public static TtsShowManager instance;
    public Context context;
    public volatile boolean connected = false;
    public TtsShowService service;
    public String servicePackage = "com.byd.autovoice";
    public String serviceAction = "com.byd.autovoice.ttsshow";
    public final String version = "1.0.2_2022_0718";

    public ServiceConnection connection = null;

    public IBinder.DeathRecipient deathRecipient;
    public TtsShowCallback callback = null;

    public final Object lock = new Object();

    public TtsShowManager() {
        deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                Log.i("TTSShowManager", "binderDied");
                // The flag is cleared first so doTtsShow refuses calls at once. If a proxy is
                // still held, it is unlinked and dropped. Both branches then call bindService with
                // the stored context to reconnect.
                connected = false;
                synchronized (TtsShowManager.this.lock) {
                    if (service == null) {
                        bindService(context);
                        return;
                    }
                    service.asBinder().unlinkToDeath(deathRecipient, 0);
                    service = null;
                }
                bindService(context);
            }
        };

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.d("TTSShowManager", "onServiceConnected() called with: name = [" + name + "], service = [" + binder + "]");
                connected = true;
                synchronized (lock) {
                    service = TtsShowService.Stub.asInterface(binder);
                }
                if (callback != null) {
                    callback.onConnected();
                }
                try {
                    // This link is what triggers automatic rebinding when the service dies; if
                    // linking fails, only a log entry is written.
                    binder.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    Log.e("JsonProtocolManager", "linkToDeath RemoteException", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("TTSShowManager", "onServiceDisconnected() called with: name = [" + name + "]");
                connected = false;
                if (callback != null) {
                    callback.onDisconnected();
                }
                synchronized (lock) {
                    service = null;
                }
            }
        };
    }

    public synchronized static TtsShowManager getInstance() {
        if (instance == null) {
            instance = new TtsShowManager();
        }
        return instance;
    }

    public void bindService(Context context) {
        Log.d("TTSShowManager", "bindService() called with: context = [" + context + "] VERSION = 1.0.2_2022_0718");
        // A null context returns without binding and leaves the stored context unchanged.
        if (context == null) {
            return;
        }
        this.context = context;
        Intent intent = new Intent();
        intent.setPackage(servicePackage);
        intent.setAction(serviceAction);
        // Binding through the application context keeps the connection apart from the caller's
        // lifetime, and BIND_AUTO_CREATE starts the service if it is not already running.
        context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void connect(Context context, TtsShowCallback callback) {

        this.callback = callback;
        bindService(context);
    }

    /**
     * Returns -1 without calling when no proxy is held or the flag is false. Otherwise it forwards
     * the request and returns 0, discarding the service's own int result. A RemoteException
     * propagates to the caller.
     */
    public int doTtsShow(String broadcastData, TtsShowListener listener) throws RemoteException {
        TtsShowService current;
        synchronized (lock) {
            current = service;
        }
        if (current == null || !connected) {
            Log.d("TTSShowManager", "doTTSShow: service not bind ===");
            return -1;
        }
        current.sendTtsShow(broadcastData, listener);
        return 0;
    }

    public boolean isConnected() {
        return this.service != null && connected;
    }

    public interface TtsShowCallback {
        void onConnected();

        void onDisconnected();
    }
}
