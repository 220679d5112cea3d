package vendor.platform.sdk.data.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The task service's result relay, handed out as a binder within the process.
 */
public interface ResultCallback extends IInterface {
    /**
     * Each method declares RemoteException as the binder contract requires, even when it is called
     * in the same process.
     */
    void onResult(String taskCase, String taskKey, String value) throws RemoteException;

    void onReset(String taskCase) throws RemoteException;

    void addListener(ResultListener listener) throws RemoteException;

    void removeListener(ResultListener listener) throws RemoteException;

    /** In-process binder form: the binder is the callback itself. */
    abstract class Stub extends Binder implements ResultCallback {
        public Stub() {
        }

        @Override
        public IBinder asBinder() {
            // No proxy is made, so callers get this same object back.
            return this;
        }
    }
}
