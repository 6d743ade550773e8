package app.tts;

import android.os.RemoteException;
import android.text.TextUtils;

import app.util.AppContext;
import app.util.RequestCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import tts.ipc.TtsShowListener;
import tts.ipc.TtsShowManager;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;
/**
 * Static queue of texts to send for display, grouped by key. At most one key is held at a time.
 */
public abstract class TtsQueue {
    public static String tag = "BydTtsManager ";
    /**
     * Values are always CopyOnWriteArrayList instances created by addNewQueue, and the casts in
     * enqueue and poll rely on this.
     */
    public static Map messageQueue = new HashMap();
    public static List cachedList = new ArrayList();

    public static Map getMessageQueue() {
        return messageQueue;
    }

    public static String getTag() {
        return tag;
    }

    // A message under a new key drops everything queued under other keys.
    public static synchronized void enqueue(String key, String message) {
        synchronized (TtsQueue.class) {
            if (messageQueue == null) {
                messageQueue = new HashMap();
            }
            if (messageQueue.isEmpty()) {
                addNewQueue(key, message);
            } else if (messageQueue.containsKey(key)) {
                ((CopyOnWriteArrayList) messageQueue.get(key)).add(message);
            } else {
                messageQueue.clear();
                addNewQueue(key, message);
            }
            // Each enqueue sends at most one message. Later ones are sent from the progress
            // callback.
            show();
        }
    }

    /**
     * Both connection callbacks only log. The method also ensures the queue map exists.
     */
    public static void bindVehicleService() {
        TtsShowManager.getInstance().connect(AppContext.getInstance().getContext(), new TtsShowManager.TtsShowCallback() {
            @Override
            public void onConnected() {
                Logger2.log(TtsQueue.getTag() + " success to byd bindService");
            }

            @Override
            public void onDisconnected() {
                Logger2.log(TtsQueue.getTag() + "  failed to byd bindService");
            }
        });
        if (messageQueue == null) {
            messageQueue = new HashMap();
        }
    }

    public static void addNewQueue(String key, String message) {
        CopyOnWriteArrayList messages = new CopyOnWriteArrayList();
        messages.add(message);
        messageQueue.put(key, messages);
    }

    /**
     * Takes the head of the first key's list, which is the only key enqueue leaves in the map.
     * Returns "" when nothing is queued, and show treats that as nothing to send.
     */
    public static synchronized String poll() {
        synchronized (TtsQueue.class) {
            if (messageQueue.isEmpty()) {
                return "";
            }
            Set keySet = messageQueue.keySet();
            if (keySet != null && !keySet.isEmpty()) {
                Iterator it = keySet.iterator();
                if (it.hasNext()) {
                    CopyOnWriteArrayList messages = (CopyOnWriteArrayList) messageQueue.get(it.next());
                    if (messages != null && !messages.isEmpty()) {
                        if (messages.isEmpty()) {
                            return "";
                        }
                        return (String) messages.remove(0);
                    }
                    return "";
                }
                return "";
            }
            return "";
        }
    }

    /**
     * The message is removed from the queue before sending, so a failed send does not resend it.
     * broadMessageId is the current time in milliseconds.
     */
    public static void show() {
        final String text = poll();
        if (TextUtils.isEmpty(text)) {
            Logger2.log(tag + " show, text is empty");
            return;
        }
        Logger2.log(tag + "show, text:" + text);
        try {
            JSONObject json = new JSONObject();
            json.put("messageSource", "DemoAssistant");
            json.put("packagName", "org.example.assistant");
            json.put("messageLevel", 2);
            json.put("broadMessage", text);
            json.put("intaractionType", 3);
            json.put("broadMessageId", Long.toString(System.currentTimeMillis()));
            json.put("showSetting", false);
            TtsShowListener.Stub stub = new TtsShowListener.Stub() {
                @Override
                public void onProgressUpdate(int code, String msgId) {
                    Logger2.log(TtsQueue.getTag() + " onOperateRslt code: " + code + ",msgId: " + msgId);
                    // A code matched by isGalleryRequest drops every pending message. A code
                    // matched by isCameraRequest sends the next one, so queued messages go out one
                    // per callback.
                    if (RequestCodes.INSTANCE.isGalleryRequest(code)) {
                        synchronized (TtsQueue.class) {
                            TtsQueue.getMessageQueue().clear();
                        }
                    } else if (RequestCodes.INSTANCE.isCameraRequest(code)) {
                        TtsQueue.show();
                    }
                }

                @Override
                public void onStateChanged(int code, String msgId) {
                    Logger2.log(TtsQueue.getTag() + " onShowRslt code: " + code + ",msgId: " + msgId);
                }

                @Override
                public void onTextChanged(String msgId, String selectResult) {
                    Logger2.log(TtsQueue.getTag() + " onSelectItem msgId: " + msgId + ",selectRlt: " + selectResult);
                }
            };
            TtsShowManager.getInstance().doTtsShow(json.toString(), stub);
        } catch (JSONException | RemoteException e) {
            Logger2.log(tag + "doTTSShow: " + e.getMessage());
            // A JSON or remote failure drops all pending messages, not just the current one.
            synchronized (TtsQueue.class) {
                messageQueue.clear();
            }
        }
    }
}
