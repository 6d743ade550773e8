// Stand-in for ByteDance's speech SDK (com.bytedance.speech.speechengine, not served by any
// registry): hands out engines. The stand-in engine needs nothing prepared.
package com.bytedance.speech.speechengine;

import android.app.Application;
import android.content.Context;

public class SpeechEngineGenerator {
    public static void PrepareEnvironment(Context context, Application application) {
    }

    public static SpeechEngine getInstance() {
        return new SpeechEngine();
    }
}
