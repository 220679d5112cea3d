package e.d.b.e.strategy

/**
 * Receives the tasks of a newly applied back config (showItems), or hears that no trigger is
 * active (showEmpty).
 */
interface ConfigView {
    fun showItems(items: List<ItemModel>)
    /**
     * Means that no trigger is active, not merely that a task list is empty.
     */
    fun showEmpty()
}
