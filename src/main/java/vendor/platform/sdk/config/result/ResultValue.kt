package vendor.platform.sdk.config.result

/**
 * One value reported by a task: a code and its text.
 */
class ResultValue(private val code: Int, private val text: String) {
    /**
     * Both values are fixed at construction, so a ResultValue never changes.
     */
    fun code(): Int = code
    fun text(): String = text
}
