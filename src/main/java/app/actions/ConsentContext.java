/*
 * Acts as a consent use case that also receives the outcome of a config strategy. Each of its
 * three outcome callbacks reschedules the config alarm through the shared SdkManager, does its
 * outcome-specific step, then releases a one-count latch. A thread waiting on that latch resumes
 * once any outcome has been handled.
 */
package app.actions;

import android.content.Context;

import app.config.refresh.SdkManager;
import app.consent.ConsentUseCase;
import app.config.refresh.settings.AppSettings;

import java.util.concurrent.CountDownLatch;

import app.config.model.SdkConfig;
import vendor.platform.sdk.config.SdkFacade;
import network.config.RequestResult;
import e.d.b.e.strategy.ConfigStrategy;

public final class ConsentContext extends ConsentUseCase implements ConfigStrategy.Callback {
    public final Context context;
    public final boolean granted;
    /**
     * Count of one: the first countDown releases every waiter, and any later countDown has no
     * further effect.
     */
    public final CountDownLatch latch = new CountDownLatch(1);
    public final SdkManager sdkManager;
    public final AppSettings settings;

    public ConsentContext(Context context, SdkManager sdkManager, AppSettings settings, boolean granted) {
        this.context = context;
        this.sdkManager = sdkManager;
        this.settings = settings;
        this.granted = granted;
    }

    @Override // e.d.b.e.strategy.ConfigStrategy.Callback
    public void onUnchanged() {
        this.sdkManager.scheduleConfigAlarm(this.context);
        SdkConfig frontConfig = this.sdkManager.frontConfig;
        // The SDK starts only when a cached front config exists and enables it; a null config
        // skips the start.
        if (frontConfig != null && frontConfig.newSdkEnabled) {
            SdkFacade.start(this.context);
        }
        this.latch.countDown();
    }

    @Override // e.d.b.e.strategy.ConfigStrategy.Callback
    public void onLoaded(SdkConfig sdkConfig) {
        // The fresh config replaces the cached one on the shared manager before the alarm and
        // consent steps run.
        this.sdkManager.frontConfig = sdkConfig;
        this.sdkManager.scheduleConfigAlarm(this.context);
        this.sdkManager.applyConsent(this.context);
        this.latch.countDown();
    }

    @Override // e.d.b.e.strategy.ConfigStrategy.Callback
    public void onFailed(RequestResult requestResult) {
        this.sdkManager.scheduleConfigAlarm(this.context);
        // No config arrived, so the manager is asked to ensure one before the latch is released.
        this.sdkManager.ensureConfig(this.context);
        this.latch.countDown();
    }
}
