/*
 * A process-wide singleton that holds the current front config and turns it, together with the
 * user's consent, into SDK state. start registers for package replacement and initialises the SDK
 * facade. When the agreement has not been shown and the facade is uninitialised, start also loads
 * the cached config and, unless silent, launches ManagerStartTask. scheduleConfigAlarm sets the
 * next refresh from frontConfig, so frontConfig should be updated first. applyConsent and
 * ensureConfig read frontConfig and the consent preferences, then enable or disable the collection
 * SDK.
 */
package app.config.refresh

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import app.config.refresh.util.ActivityNavigator
import app.config.refresh.settings.AppSettings
import app.speed.test.android.client.core.sdk.upgrade.AppUpgradeRegistrationTask
import com.opensignal.datacollection.exceptions.SdkNotInitialisedException
import com.opensignal.sdk.data.task.JobSchedulerTaskExecutorService
import com.opensignal.sdk.data.task.TaskSdkService
import meteor.test.and.grade.internet.connection.speed.migration.FrontConfigAlarmReceiver
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver
import vendor.collection.core.api.ndc.OpenSignalNdcSdk
import vendor.collection.core.util.helper.Reporter
import vendor.platform.sdk.config.ClientIdTask
import vendor.platform.sdk.config.SdkFacade
import app.config.model.SdkConfig
import vendor.platform.sdk.data.service.ExecutionType
import vendor.platform.sdk.data.service.task.DisableSdkTask
import vendor.platform.sdk.data.service.task.EnableSdkTask
import vendor.platform.sdk.device.api.DeviceApi
import vendor.platform.sdk.di.Features
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class SdkManager private constructor() {
    /**
     * The last config known to the app, null until loaded or fetched. It is set by start,
     * ensureConfig and ConfigUpdateTask.onLoaded, and read by the alarm and consent logic.
     */
    @JvmField
    var frontConfig: SdkConfig? = null
    /**
     * Consent flags and the configured state come from this settings singleton.
     */
    private val preferences: AppSettings = AppSettings.getInstance()

    /**
     * silent only suppresses the ManagerStartTask launch; receiver registration, SDK
     * initialisation and the client id task run either way.
     */
    fun start(context: Context, silent: Boolean) {
        val receiver = AppUpgradedReceiver()
        val filter = IntentFilter()
        // The filter matches the broadcast sent when this app's own package is replaced.
        filter.addAction("android.intent.action.MY_PACKAGE_REPLACED")
        Executors.newCachedThreadPool()
            .execute(AppUpgradeRegistrationTask(context, receiver, filter))
        ActivityNavigator.isAgreementShown(context, false)
        SdkFacade.initialise(
            context,
            "QL0KOBjM19ayDvr/KgaGHES/0GBvSeslKhm0eQM1w4k2KWobYyV4DEzE/3xtdrBpb47YrvOLNuaysfmHC8DrQM6NCQbDvpe55IpcBoHP0i0rgv1aoZ1IpIbK6KkuSjyYONgDjyAFQanlrPxXdl87J6a7YwvoYS/C2K21bVg+EUS25W9Vk5ylhE250zsUll7dqfAzmix56HQAvfs5n6+Xkguj35DkvMf9Lk5PHQzocNVR8dp8g2o4LYYKxTYJjnu/hGLLXzQzaiSEzXXxlDCXMU3oNEeAXLbhECJRpvE2LWd9iK3CNmlB7r8Yb/YcQN8bDEQTGFKr9me85cKO1jSdb3EixI9dDCmufPXDzQYv14pRv5GCm6TSKqMYlW4jAbENqLEEVZj5SDfqj3TA0PPxlyRmjj4KRlaBgDkNkoMTo31Za7GBrPrqdf3f/oK4Ll+LMaT3Iscd8iRE1fzjHQsykkMKI/3PdaUftUbDo5NyaPs/fRbkets1ToKsty7EcUHEzhutFwzPYKtXLqVbO4qCoiw7MmsuPOlh5YfZCKzxE7XtQX7bZ2tir7EV9n6FVr2ifimNZoweUvem4Llzzv03q1+VJQkMRui/udZqRQ67dU4zZhBIcPA0wG721VKObbTl4/HJ6xtXvxUvlN2Y/z3tbw==",
            false
        )
        val clientIdentifier = OpenSignalNdcSdk.getClientIdentifier(context)
        Features.getInstance().executor().execute(ClientIdTask(clientIdentifier))
        // The cached config is loaded into frontConfig through Reporter.execute only when the
        // agreement was not shown and the SDK facade is still uninitialised.
        if (!ActivityNavigator.isAgreementShown(context, false) && !SdkFacade.isInitialised()) {
            Reporter.execute(
                SdkFacade,
                context,
                "QL0KOBjM19ayDvr/KgaGHES/0GBvSeslKhm0eQM1w4k2KWobYyV4DEzE/3xtdrBpb47YrvOLNuaysfmHC8DrQM6NCQbDvpe55IpcBoHP0i0rgv1aoZ1IpIbK6KkuSjyYONgDjyAFQanlrPxXdl87J6a7YwvoYS/C2K21bVg+EUS25W9Vk5ylhE250zsUll7dqfAzmix56HQAvfs5n6+Xkguj35DkvMf9Lk5PHQzocNVR8dp8g2o4LYYKxTYJjnu/hGLLXzQzaiSEzXXxlDCXMU3oNEeAXLbhECJRpvE2LWd9iK3CNmlB7r8Yb/YcQN8bDEQTGFKr9me85cKO1jSdb3EixI9dDCmufPXDzQYv14pRv5GCm6TSKqMYlW4jAbENqLEEVZj5SDfqj3TA0PPxlyRmjj4KRlaBgDkNkoMTo31Za7GBrPrqdf3f/oK4Ll+LMaT3Iscd8iRE1fzjHQsykkMKI/3PdaUftUbDo5NyaPs/fRbkets1ToKsty7EcUHEzhutFwzPYKtXLqVbO4qCoiw7MmsuPOlh5YfZCKzxE7XtQX7bZ2tir7EV9n6FVr2ifimNZoweUvem4Llzzv03q1+VJQkMRui/udZqRQ67dU4zZhBIcPA0wG721VKObbTl4/HJ6xtXvxUvlN2Y/z3tbw=="
            ) {
                frontConfig = loadCachedConfig()
            }
        }
        // In the same state, a non-silent start hands further work to ManagerStartTask on a new
        // cached thread pool.
        if (!ActivityNavigator.isAgreementShown(context, false)) {
            if (!SdkFacade.isInitialised()) {
                if (!silent) {
                    val executor = Executors.newCachedThreadPool()
                    val task = ManagerStartTask(this, context)
                    executor.execute(task)
                }
            }
        }
    }

    /**
     * Each call replaces the previous alarm, because the same request code and receiver intent
     * with FLAG_UPDATE_CURRENT resolve to one PendingIntent. The delay is frontConfig's refresh
     * period, or one day when there is no config; for example, a period of 3600000 ms fires one
     * hour after now.
     */
    @SuppressLint("NewApi")
    fun scheduleConfigAlarm(context: Context) {
        val alarmManager = context.getSystemService("alarm") as AlarmManager
        val intent = Intent(context, FrontConfigAlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            123456,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val triggerTime = System.currentTimeMillis() + (frontConfig?.refreshPeriodInMillis
            ?: TimeUnit.DAYS.toMillis(1))
        DeviceApi.getInstance()
        // From KitKat on, plain set may be deferred, so setExact keeps the exact time; older
        // versions use set, which was exact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, triggerTime, pendingIntent)
        } else {
            alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent)
        }
    }

    /**
     * The collection SDK gets the real consent only when the config enables the current SDK, and
     * OFF otherwise; SdkNotInitialisedException is swallowed in both cases. When the config
     * enables the new SDK, that SDK is enabled if consent is given and left as it is otherwise.
     * Without that flag, or with no config, disableSdk runs.
     */
    fun applyConsent(context: Context) {
        val initialConsent = hasUserConsent(context)
        var consentHandled = false
        if (frontConfig != null && frontConfig?.currentSdkEnabled == true) {
            try {
                // Set before the call, so a thrown SdkNotInitialisedException still skips the OFF
                // fallback below.
                consentHandled = true
                OpenSignalNdcSdk.setConsentState(
                    context,
                    if (initialConsent) AppSettings.ConsentState.ON.value else AppSettings.ConsentState.OFF.value
                )
            } catch (e: SdkNotInitialisedException) {
            }
        }
        if (!consentHandled) {
            try {
                OpenSignalNdcSdk.setConsentState(context, AppSettings.ConsentState.OFF.value)
            } catch (e: SdkNotInitialisedException) {
            }
        }
        val consentGiven = hasUserConsent(context)
        if (consentGiven) {
            preferences.setConsent(true)
            SdkFacade.enable(context)
        } else {
            preferences.setConsent(false)
            SdkFacade.disable(context)
        }
        if (frontConfig != null && frontConfig?.newSdkEnabled == true) {
            if (consentGiven) {
                Features.getInstance().configRepository().setSdkEnabled(true)
                if (Features.getInstance().taskSettings().usesJobScheduler()) {
                    val bundle = Bundle()
                    Reporter.putExtra(bundle, "EXECUTION_TYPE", ExecutionType.ENABLE_SDK)
                    JobSchedulerTaskExecutorService.schedule(
                        context,
                        System.currentTimeMillis(),
                        bundle
                    )
                } else {
                    val intent = TaskSdkService.createIntent(
                        context,
                        EnableSdkTask,
                        null
                    )
                    context.startService(intent)
                }
            }
            return
        }
        disableSdk(context)
    }

    /**
     * Keeps a held config, or otherwise takes the cached one. With neither, the SDK is disabled
     * and, if the user consented, the collection SDK still gets consent ON.
     */
    fun ensureConfig(context: Context) {
        if (frontConfig != null) {
            return
        }
        if (loadCachedConfig() != null) {
            frontConfig = loadCachedConfig()
            return
        }
        disableSdk(context)
        if (hasUserConsent(context)) {
            try {
                OpenSignalNdcSdk.setConsentState(context, AppSettings.ConsentState.ON.value)
            } catch (e: SdkNotInitialisedException) {
            }
        }
    }

    /**
     * True when preferences are configured and the user has seen the agreement screen and agreed;
     * not having seen it is no consent.
     */
    fun hasUserConsent(context: Context): Boolean {
        return preferences.isConfigured()
                && (preferences.prefs(context)
            .getBoolean("pref_has_user_agreed_to_collect_data", false)
                && preferences.prefs(context)
            .getBoolean("pref_has_user_seen_agreement_activity", false))
    }

    /**
     * Records consent and enables the facade, without the config checks that applyConsent makes.
     */
    fun enableSdk(context: Context) {
        preferences.setConsent(true)
        SdkFacade.enable(context)
    }

    /**
     * Returns sdkConfig from the stored config's extras; the result is null when nothing is stored
     * or the stored config has no extras.
     */
    fun loadCachedConfig(): SdkConfig? {
        val data = Features.getInstance().configRepository().load()
        if (data != null && data.extras != null) {
            return data.extras?.sdkConfig
        }
        return null
    }

    /**
     * Marks the SDK disabled in the repository, then runs the disable task through JobScheduler or
     * a started service, whichever the task settings choose.
     */
    fun disableSdk(context: Context) {
        Features.getInstance().configRepository().setSdkEnabled(false)
        if (Features.getInstance().taskSettings().usesJobScheduler()) {
            val bundle = Bundle()
            Reporter.putExtra(bundle, "EXECUTION_TYPE", ExecutionType.DISABLE_SDK)
            JobSchedulerTaskExecutorService.schedule(context, System.currentTimeMillis(), bundle)
        } else {
            val intent = TaskSdkService.createIntent(
                context,
                DisableSdkTask,
                null
            )
            context.startService(intent)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): SdkManager = InstanceHolder.INSTANCE
    }

    /**
     * A lazy holder: the instance is created on the first getInstance call, and JVM class
     * initialisation ensures it is created only once.
     */
    private object InstanceHolder {
        val INSTANCE = SdkManager()
    }
}
