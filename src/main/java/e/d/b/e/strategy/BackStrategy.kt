/*
 * Manages the "back" configuration. applyConfig parses the JSON, compares its hash with the stored
 * back config, saves a result that may keep the stored extras, records a timestamp and shows the
 * incoming tasks in the view. updateConfig reloads from the store when nothing is held. Otherwise
 * it checks the active triggers and source entries, and falls back to the bundled raw resource,
 * which goes through applyConfig. Of the callback's methods, this class calls only onUnchanged.
 */
package e.d.b.e.strategy

import android.content.Context
import app.sdk.core.R
import sdk.monitoring.core.domain.mapping.Transformer
import app.config.model.ConfigData
import app.config.model.ConfigEntry
import app.config.model.ParseResult
import app.config.model.ParseResult.ParseFailure
import app.config.model.ParseResult.ParseSuccess
import app.sdk.core.domain.repository.ConfigRepository
import app.sdk.core.engine.data.ConfigSource
import app.sdk.core.engine.data.ConfigTimer
import app.config.callback.TriggerManager
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

class BackStrategy(
    private val context: Context,
    private val parser: Transformer<String, ParseResult>,
    private val itemMapper: Transformer<ConfigEntry, ItemModel>,
    private val store: ConfigRepository,
    private val view: ConfigView,
    private val source: ConfigSource,
    private val triggerManager: TriggerManager,
    timer: ConfigTimer
) : ConfigStrategy(store, timer) {

    private val name = "back"
    override fun getName() = name

    override var callback: Callback? = null
    override fun hasConfig() = store.currentBackConfig() != null

    override fun applyConfig(json: String, force: Boolean, notifyView: Boolean) {
        when (val parseResult =
            parser.transform(json)) {
            is ParseSuccess -> {
                val model = JSONObject(json).toString(4)
                // Loads the persisted config first so that the hash comparison below sees it.
                if (!hasConfig()) store.reloadBack()
                val localConfig = store.currentBackConfig()
                val config: ConfigData = parseResult.config

                // When nothing is stored, localConfig?.configHash is null, so the new config is
                // not treated as unchanged.
                if (config.configHash == localConfig?.configHash && !force) {
                    callback?.onUnchanged()
                } else {
                    val savedConfig = store.currentBackConfig()
                    // Takes the identity fields from the new config but the extras from the stored
                    // one.
                    val mergedConfig = if (savedConfig != null) {
                        ConfigData(
                            config.lastModifiedAt,
                            config.metaId,
                            config.configId,
                            config.configHash,
                            config.cohortId,
                            savedConfig.extras
                        )
                    } else {
                        config
                    }
                    // A new config with a non-empty tasks list is saved whole. Otherwise the
                    // merged one is saved, so the stored extras survive. For example, new tasks
                    // are null and the stored config has 3 tasks: the saved result has the new
                    // hash and the 3 old tasks.
                    val mergeResult = if (!config.extras.tasks.isNullOrEmpty())
                        ParseSuccess(config) else
                        ParseSuccess(mergedConfig)
                    store.saveResult(name, mergeResult)
                    val time = System.currentTimeMillis()
                    // No timestamp is saved for an empty hash.
                    if (mergedConfig.configHash.isNotEmpty()) {
                        store.saveTimestamp(name, time)
                    }
                    // update main view
                    val entries = config.extras.tasks
                    // The view receives the incoming config's tasks, not the merged ones, so it is
                    // not updated when the new config carries no tasks.
                    if (notifyView && entries != null) {
                        view.showItems(entries.map { itemMapper.transform(it) })
                    }
                }
            }
            is ParseFailure -> {
                // a config that fails to parse is ignored
            }
        }
    }

    override fun updateConfig(notifyView: Boolean) {
        if (!(hasConfig())) {
            store.reloadBack()
        } else {
            //update local view when there is configuration
            val activeTriggers = triggerManager.triggerStore.triggers
            // With no active triggers the view is cleared and the bundled resource is not read.
            if (activeTriggers.isEmpty()) {
                view.showEmpty()
                return
            }
            val oldEntries = source.loadEntries()
            val itemCount = store.currentBackConfig()?.extras?.tasks?.size ?: 0
            // Loads the bundled resource only when the stored config has tasks and the source has
            // no entries. For example, 3 stored tasks and an empty source lead to a forced reload
            // with view notification.
            if (itemCount == 0 || oldEntries.isNotEmpty()) {
                return
            }
            return loadFromResource(true)
        }
        // Reached only from the first branch; if reloadBack filled the store, the bundled resource
        // is skipped.
        if (!(hasConfig())) return loadFromResource(false, notifyView)
    }

    //read from local
    private fun loadFromResource(force: Boolean = false, notifyView: Boolean = true) {
        // Reads the whole raw resource as text, and both `use` blocks close their streams even on
        // failure.
        val result = context.resources.openRawResource(R.raw.task_config).use { input ->
            BufferedReader(InputStreamReader(input)).use { buffer ->
                buffer.readText()
            }
        }
        applyConfig(result, force, notifyView)
    }

}
