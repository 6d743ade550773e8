/*
 * Client side of the remote TTS display service's binder interface, which has a single call,
 * sendTtsShow. asInterface returns the local implementation when the binder lives in this process.
 * Otherwise it wraps the binder in Proxy, which packs the call into a transaction.
 */
package tts.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TtsShowService extends IInterface {
    int sendTtsShow(String broadcastData, TtsShowListener listener) throws RemoteException;

    abstract class Stub extends Binder implements TtsShowService {

        public static TtsShowService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface("com.byd.autovoice.service.ttsshow.TTSShowAIDL");
            // A local object registered under this descriptor but not of this type also gets a
            // Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof TtsShowService)) {
                return new Proxy(obj);
            }
            return (TtsShowService) queryLocalInterface;
        }

        public static class Proxy implements TtsShowService {
            public static TtsShowService sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int sendTtsShow(String broadcastData, TtsShowListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.byd.autovoice.service.ttsshow.TTSShowAIDL");
                    _data.writeString(broadcastData);
                    IBinder ibinder = null;
                    // A null listener is written as a null binder.
                    if (listener != null) {
                        ibinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(ibinder);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // When transact returns false and a default implementation is set, the call
                    // goes to that implementation. Otherwise readException rethrows any remote
                    // exception before the int result is read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendTtsShow(broadcastData, listener);
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Both parcels are taken from a pool and returned on every path, including
                    // exceptions and the fallback return.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static TtsShowService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
