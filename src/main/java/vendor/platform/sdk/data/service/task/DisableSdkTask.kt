package vendor.platform.sdk.data.service.task

import android.content.Context
import vendor.platform.sdk.config.SdkFacade
import vendor.platform.sdk.data.service.ExecutionType

/**
 * Turns the task SDK off: the scheduled tasks are cleared.
 */
object DisableSdkTask {
    @JvmField
    val executionType = ExecutionType.DISABLE_SDK

    @JvmStatic
    fun execute(context: Context) {
        // This only stops the SDK; the enabled flag and the stored SDK flag are cleared by
        // SdkFacade.disable.
        SdkFacade.stop(context)
    }
}
