/*
 * Declares a sender of optional bytes with headers and a timeout, which reports progress and a
 * RequestResult to a listener.
 */
package network.config

interface HttpClient {
    interface HttpListener {
        fun onResult(result: RequestResult)
        fun onProgress(current: Int, totalSize: Int)
    }

    fun setListener(listener: HttpListener?)
    fun send(path: String, data: ByteArray?, headers: Map<String, String>, timeout: Int)
}
