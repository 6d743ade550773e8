/*
 * Binder callback interface through which the remote TTS service reports state, progress and text
 * changes back to this process. Stub turns each incoming transaction into a method call by its
 * code: 1 calls onStateChanged, 2 calls onProgressUpdate and 3 calls onTextChanged, each after
 * checking the interface token. Code 1598968902 replies with the descriptor string, and any other
 * code goes to Binder's default handling.
 */
package tts.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TtsShowListener extends IInterface {
    //tts 会回调这个方法
    void onStateChanged(int state, String voiceText);

    void onProgressUpdate(int progress, String text);

    void onTextChanged(String textRemain, String textTalked);

    abstract class Stub extends Binder implements TtsShowListener {
        public Stub() {
            // Registers this object under the descriptor, so a queryLocalInterface lookup in the
            // same process can return it directly.
            attachInterface(this, "com.byd.autovoice.service.ttsshow.TTSShowListner");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 1598968902) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString("com.byd.autovoice.service.ttsshow.TTSShowListner");
                        return true;
                    }
                    // Fails the call when the caller's interface token does not match this
                    // descriptor.
                    data.enforceInterface("com.byd.autovoice.service.ttsshow.TTSShowListner");
                    // Java evaluates arguments left to right, so the first string read is the
                    // remaining text and the second is the spoken text, matching the sender's
                    // write order.
                    onTextChanged(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface("com.byd.autovoice.service.ttsshow.TTSShowListner");
                onProgressUpdate(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.byd.autovoice.service.ttsshow.TTSShowListner");
            onStateChanged(data.readInt(), data.readString());
            reply.writeNoException();
            return true;
        }
    }
}
