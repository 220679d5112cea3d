package app.consent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import app.actions.ConsentContext;
import app.actions.ConsentResultListener;
import common.log.ErrorLogger;

/**
 * Runs a consent use case on the executor thread: stores the consent, runs one front-config update
 * whose outcome releases the latch, then tells the callback on the main thread.
 */
public class ConsentTask implements Runnable {
    public final ConsentUseCase useCase;

    public ConsentTask(ConsentUseCase useCase) {
        this.useCase = useCase;
    }

    @Override
    public void run() {
        // Holds only when the use case is a ConsentContext; otherwise it throws
        // ClassCastException.
        ConsentContext consentContext = (ConsentContext) useCase;
        // Consent given with the agreement, or kept enabled in the data collection settings; stored
        // where SdkManager.hasUserConsent reads it.
        consentContext.settings.setDataCollectionEnabled(consentContext.granted || consentContext.settings.isDataCollectionEnabled());
        // The latch must be released on every outcome, or run waits the full 30 seconds.
        new ConsentResultListener(consentContext).invoke();
        try {
            // The timeout result is ignored, so the callback runs after 30 seconds even without an
            // outcome.
            consentContext.latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The callback still runs after an interrupt.
            ErrorLogger.log("ConsentTask", e);
        }
        final ConsentUseCase.Callback callback = useCase.callback;
        if (callback != null) {
            // The callback runs on the main thread, not on the executor thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete();
                }
            });
        }
    }
}
