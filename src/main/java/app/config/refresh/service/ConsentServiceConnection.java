package app.config.refresh.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.config.refresh.ui.ConsentCallback;
import vendor.collection.core.api.consent.ConsentService;

/**
 * Connection to the data collection SDK's consent service; once connected, the callback passes the
 * consent state through it.
 */
public class ConsentServiceConnection implements ServiceConnection {

    public final ConsentCallback callback;
    public boolean bound;
    public ConsentService.ConsentBinder binder;

    public ConsentServiceConnection(ConsentCallback callback) {
        this.callback = callback;
    }

    public void bind(Context context) {
        // bindService returns false when the service cannot be bound, and no connect callback
        // follows then.
        bound = context.bindService(new Intent(context, ConsentService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ConsentService.ConsentBinder, or this cast throws.
        binder = (ConsentService.ConsentBinder) service;
        // The binder is stored first because the callback uses it straight away.
        callback.onConnected(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the connection is lost, not on unbind; binder is left as is.
        bound = false;
    }
}
