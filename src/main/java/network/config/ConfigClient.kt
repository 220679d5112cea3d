/*
 * Declares a config loader that reports progress and a RequestResult to an optional listener.
 */
package network.config

interface ConfigClient {
    interface ConfigListener {
        fun onResult(result: RequestResult)
        fun onProgress(current: Int, totalSize: Int)
    }

    fun setListener(listener: ConfigListener?)
    fun loadConfig(url: String, body: Map<String, String?>, timeout: Int)
}
