package e.d.b.e.strategy

/**
 * Scheduling state of a task, stored by name in the task table's state column.
 */
enum class TaskState {
    /**
     * State is stored by name, so renaming a constant leaves stored rows holding the old name.
     */
    READY,
    WAITING_FOR_TRIGGERS
}
