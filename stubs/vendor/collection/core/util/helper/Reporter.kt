// Stand-in for the maker's data-collection SDK helper (Reporter): runs the given block on the calling thread; its key literal stays opaque.
package vendor.collection.core.util.helper

import android.content.Context
import android.os.Bundle
import android.util.Log
import vendor.platform.sdk.config.SdkFacade
import vendor.platform.sdk.data.service.ExecutionType

object Reporter {

    /**
     * Runs block synchronously on the calling thread. The key is an encrypted literal: it is
     * neither kept, decoded nor passed on.
     */
    @JvmStatic
    fun execute(facade: SdkFacade, context: Context, key: String, block: () -> Unit) {
        block()
    }

    @JvmStatic
    fun logError(tag: String, e: Throwable) {
        Log.e(tag, e.message, e)
    }

    @JvmStatic
    fun putExtra(bundle: Bundle, key: String, value: ExecutionType) {
        bundle.putString(key, value.name)
    }
}
