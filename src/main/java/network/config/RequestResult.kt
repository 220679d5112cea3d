/*
 * Models a request's state as Idle, Loading, Success with response bytes, or UnknownError with an
 * optional throwable and message.
 */
package network.config

sealed class RequestResult {
    object Loading : RequestResult()
    data class Success(val data: ByteArray = byteArrayOf()) : RequestResult() {
        /**
         * Success compares and hashes the array's contents, because the generated data class
         * members would compare array references.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Success

            if (!data.contentEquals(other.data)) return false

            return true
        }

        override fun hashCode(): Int {
            return data.contentHashCode()
        }
    }
    data class UnknownError(val throwable: Throwable? = null, val message: String? = "") : RequestResult()
    object Idle : RequestResult()
}
