package app.config.model

/**
 * One video test of the "video" section.
 */
data class PlaybackTest(
    val probability: Int,
    val quality: String,
    val resource: String,
    val routine: String
)
