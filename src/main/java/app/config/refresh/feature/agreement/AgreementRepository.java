package app.config.refresh.feature.agreement;

import android.app.Application;

import app.config.refresh.SdkManager;
import app.config.refresh.settings.AppSettings;

/**
 * What the agreement screen reads and writes: the application, the settings and the SDK manager.
 */
public class AgreementRepository {
    public final Application application;
    public final AppSettings settings;
    public final SdkManager sdkManager;

    /**
     * The settings share the default preferences file with the SDK, so a write through them is
     * what the SDK reads.
     */
    public AgreementRepository(Application application, AppSettings settings, SdkManager sdkManager) {
        this.application = application;
        this.settings = settings;
        this.sdkManager = sdkManager;
    }
}
