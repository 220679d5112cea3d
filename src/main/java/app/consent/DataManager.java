package app.consent;

import android.content.Context;

import app.config.refresh.SdkManager;
import app.config.refresh.settings.AppSettings;

/**
 * Holds what a consent use case needs: the application context, the SDK manager and the settings.
 */
public class DataManager {
    public final Context context;
    public final SdkManager sdkManager;
    public final AppSettings settings;

    /**
     * Keeps references only; nothing is read until a use case runs.
     */
    public DataManager(Context context, SdkManager sdkManager, AppSettings settings) {
        this.context = context;
        this.sdkManager = sdkManager;
        this.settings = settings;
    }
}
