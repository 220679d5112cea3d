package vendor.platform.sdk.di

import app.sdk.core.engine.TaskScheduler
import e.d.b.e.strategy.ConfigView
import e.d.b.e.strategy.ItemModel

/**
 * Hands the tasks of a newly applied back config to the scheduler, which stores and evaluates
 * them; an empty config stops the scheduling.
 */
class StoredTasksView(private val scheduler: TaskScheduler) : ConfigView {
    override fun showItems(items: List<ItemModel>) {
        // The scheduler both stores and evaluates the items; this view keeps nothing itself.
        scheduler.schedule(items)
    }

    override fun showEmpty() {
        // Every task stops, not only those of the last config.
        scheduler.stopAll()
    }
}
