// Stand-in for the maker's data-collection SDK consent service: a bound service whose binder hands the consent state to the SDK (OpenSignalNdcSdk stand-in).
package vendor.collection.core.api.consent;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.opensignal.datacollection.exceptions.SdkNotInitialisedException;

import vendor.collection.core.api.ndc.OpenSignalNdcSdk;

public class ConsentService extends Service {

    private final ConsentBinder binder = new ConsentBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class ConsentBinder extends Binder {
        public void setConsentState(int state) {
            try {
                OpenSignalNdcSdk.setConsentState(ConsentService.this, state);
            } catch (SdkNotInitialisedException e) {
                // The SDK is not initialised yet: the state is not applied, as in SdkManager.
            }
        }
    }
}
