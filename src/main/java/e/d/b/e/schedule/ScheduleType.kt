/*
 * Lists the two schedule kinds; fromName matches names exactly, so any case mismatch also yields
 * FIXED_WINDOW.
 */
package e.d.b.e.schedule

enum class ScheduleType {
    ROLLING_WINDOW,
    FIXED_WINDOW;

    companion object {
        // Unknown names fall back to FIXED_WINDOW.
        fun fromName(name: String): ScheduleType {
            for (e in ScheduleType.values()) {
                if (e.name == name) {
                    return e;
                }
            }
            return FIXED_WINDOW;
        }
    }
}
