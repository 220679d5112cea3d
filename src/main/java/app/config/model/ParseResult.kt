/*
 * Parse outcome: either parsed ConfigData or a failure with optional message.
 */
package app.config.model

sealed class ParseResult {

    data class ParseSuccess(val config: ConfigData) : ParseResult()

    data class ParseFailure(val message: String?) : ParseResult()
}
