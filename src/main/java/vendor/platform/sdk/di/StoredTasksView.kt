package vendor.platform.sdk.di

import app.sdk.core.engine.data.ConfigSource
import e.d.b.e.strategy.ConfigView
import e.d.b.e.strategy.ItemModel

/**
 * Keeps the tasks of a newly applied back config in the task store, where the task runner finds
 * them by name.
 */
class StoredTasksView(private val store: ConfigSource) : ConfigView {
    override fun showItems(items: List<ItemModel>) {
        for (item in items) {
            store.saveTask(item)
        }
    }

    override fun showEmpty() {
    }
}
