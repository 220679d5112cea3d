/*
 * Enumerates two task kinds, JOB_RESULT and VIDEO, with an empty companion.
 */
package app.task.model

enum class TaskKind {
    JOB_RESULT,
    VIDEO;

    companion object
}
