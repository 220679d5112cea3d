package app.config.model

import app.logging.LogLevel

/**
 * Non-null: every parsed config carries a logging level.
 */
data class LoggingConfig(val logLevel: LogLevel)
