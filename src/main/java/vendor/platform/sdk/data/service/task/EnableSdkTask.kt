package vendor.platform.sdk.data.service.task

import android.content.Context
import vendor.platform.sdk.config.SdkFacade
import vendor.platform.sdk.data.service.ExecutionType

/**
 * Turns the task SDK on: it starts, so the back config's tasks are handed to the scheduler.
 */
object EnableSdkTask {
    @JvmField
    val executionType = ExecutionType.ENABLE_SDK

    @JvmStatic
    fun execute(context: Context) {
        // Starting does not set the enabled flag; only SdkFacade.enable sets it before it starts.
        SdkFacade.start(context)
    }
}
