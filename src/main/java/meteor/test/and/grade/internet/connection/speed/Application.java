/*
 * Sets up process-wide state when the app starts. onCreate stores the running object in the static
 * instance field and starts the SDK in every process. AppsFlyer and analytics are started only
 * when the current process's name equals the package name. The static getters create the shared
 * ActiveTaskChecker and DataManager on first use and hold them on that one instance. Because they
 * dereference instance, they work only after onCreate has assigned it.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.app.ActivityManager;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import androidx.multidex.MultiDexApplication;

import app.config.refresh.SdkManager;
import app.task.check.ActiveTaskChecker;
import app.consent.DataManager;
import app.config.refresh.util.AnalyticsTracker;
import app.config.refresh.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class Application extends MultiDexApplication {
    public static Application instance;
    public DataManager dataManager;
    public ActiveTaskChecker settingsStore;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Both getters are synchronized on the class, so threads calling at the same moment all
     * receive one object instead of each creating their own.
     */
    public static synchronized ActiveTaskChecker getSettingsStore() {
        if (instance.settingsStore == null) {
            instance.settingsStore = new ActiveTaskChecker();
        }

        return instance.settingsStore;
    }

    public static synchronized DataManager getDataManager() {
        if (instance.dataManager == null) {
            instance.dataManager = new DataManager(
                    getAppContext(),
                    SdkManager.getInstance(),
                    AppSettings.getInstance()
            );
        }

        return instance.dataManager;
    }

    public final void initAppsFlyer() {
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null);
        AppsFlyerLib.getInstance().startTracking(this);

        // The device id is set as the AppsFlyer customer user id, so attribution events can be
        // matched to this device.
        String userId = sdk.common.lib.device.info.DeviceInfo.getDeviceId(this);
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public final void initSdk() {
        SdkManager.getInstance().start(this, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The instance is assigned before anything else in onCreate, so that getAppContext and the
        // getters work from this point on.
        instance = this;
        // The SDK is started before the process check, so secondary processes get it too, while
        // the tracking below is skipped for them.
        initSdk();

        if (isMainProcess()) {
            initAppsFlyer();
            AnalyticsTracker.INSTANCE.init(this);
        }
    }

    // Only the first entry with this process id is checked.
    private boolean isMainProcess() {

        int pid = android.os.Process.myPid();
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses;
        if (manager == null) {
            runningProcesses = new ArrayList<>();
        } else {
            runningProcesses = manager.getRunningAppProcesses();
            if (runningProcesses == null) {
                runningProcesses = new ArrayList<>();
            }
        }

        // The result stays false when no entry has this pid, or when the system returned no list,
        // as in the null cases above.
        boolean isMainProcess = false;
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
            if (info.pid != pid) {
                continue;
            }

            String processName = info.processName;
            if (processName != null && processName.equals("meteor.test.and.grade.internet.connection.speed")) {
                isMainProcess = true;
            }
            break;
        }

        return isMainProcess;
    }
}
