package app.sdk.util

import org.json.JSONObject

object SdkUtils {

    /**
     * The string under key, or null when the key is absent or holds JSON null.
     */
    @JvmStatic
    fun getJsonString(json: JSONObject, key: String): String? =
        if (!json.has(key) || json.isNull(key)) null else json.getString(key)
}
