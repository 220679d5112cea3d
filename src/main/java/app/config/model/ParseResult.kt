package app.config.model

sealed class ParseResult {

    /**
     * Success can still carry a null config, so callers must check it.
     */
    data class Success(val config: Config?) : ParseResult()

    data class Failure(val message: String?) : ParseResult()
}
