/*
 * Resolves remote config parameters by checking conditional rules against filter results held in a
 * local store. applyRemoteConfig passes the store, status pool and observer map to QueryFilter for
 * the variables and filters sections, then parses the parameter rules. When a tracked key changes,
 * track re-evaluates only the observers whose key bitmask includes that key and stores the new
 * result. getConfigValue returns the value of the first condition whose filters all passed, and
 * reports any A/B pair to the listener.
 */
package com.ixtafen.config.util

import app.event.report.AnalyticsHelper
import app.event.report.EventRegistry
import app.event.report.EventTracker
import app.event.report.store.ParamPool
import app.event.report.store.ParamStore
import app.event.report.store.StatusPool
import app.boot.stats.KeyIndexer
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.param.AssociatedParam
import com.ixtafen.config.param.IxtafenParamValue
import com.ixtafen.config.param.ParameterRule
import com.ixtafen.config.value.OverridableConfigValue
import com.ixtafen.config.value.StringConfigValue
import org.json.JSONObject

/**
 * 根据[QueryFilter]的过滤结果，从远程配置中解析[IxtafenParamValue]参数值的帮助类
 */
internal class ConditionalConfigResolver: EventTracker {

    private val store = ParamStore()
    private val statusPool = StatusPool("ew_config_status_pool")
    /**
     * Keyed by the store key a query result is written to; each entry holds the query JSON and a
     * bitmask of the keys that query last read.
     */
    private val observers = HashMap<String, AssociatedParam>()
    private var parameters = HashMap<String, ParameterRule>()
    private var listener: ((expName: String, variantName: String) -> Unit)? = null

    /**
     * Lookup order is the filter store, then the status pool, then the analytics store; the first
     * non-null value wins.
     */
    private fun findValue(key: String): Any? = store[key]?:statusPool[key]?:AnalyticsHelper.store[key]

    private fun parseParameter(json: JSONObject): ParameterRule {
        val conditions = json.optJSONArray("conditionalValues")
        val defaultValue = json.opt("defaultValue")?.toString().orEmpty()
        val valueList = if (conditions == null || conditions.length() <= 0) {
            ArrayList<IxtafenParamValue>(0)
        } else {
            ArrayList<IxtafenParamValue>(conditions.length()).apply {
                for (i in 0 until conditions.length()) {
                    // Entries that are not objects or have no filters array are skipped, so the
                    // list can end up shorter than its initial capacity.
                    val condition = conditions.optJSONObject(i) ?: continue
                    val filters = condition.optJSONArray("filters") ?: continue
                    val value = condition.opt("value")?.toString().orEmpty()
                    val conditionFilters = Array(filters.length()) { filters.optString(it).orEmpty() }
                    val abTest = if (condition.optBoolean("abtest")) {
                        val exp = condition.optString("exp")
                        val variant = condition.optString("variant")
                        // The pair is kept only if the abtest flag is true and both names are
                        // non-empty; abtest true with an empty variant yields no pair.
                        if (exp.isNotEmpty() && variant.isNotEmpty()) exp to variant else null
                    } else null
                    add(IxtafenParamValue(value, conditionFilters, abTest))
                }
            }
        }
        return ParameterRule(defaultValue, valueList)
    }

    override fun track(key: String, newValue: Any, oldValue: Any?, pool: ParamPool?) {
        // With no observers there is nothing to re-evaluate, so the key index lookup is skipped.
        if (observers.isEmpty()) return
        val index = KeyIndexer.instance.getIndex(key)
        val iterator = observers.entries.iterator()
        while (iterator.hasNext()) {
            iterator.next().run {
                // Only observers whose last evaluation read the changed key are recomputed.
                if (KeyIndexer.instance.isBitSet(value.array, index)) {
                    val keys = HashSet<String>()
                    store.put(
                        this.key,
                        QueryFilter.matches(value.json, AssociatedKeyCollector(keys, this@ConditionalConfigResolver))
                    )
                    // The mask is rebuilt from the keys read in this evaluation, since a different
                    // branch of the query may read different keys.
                    if (keys.isNotEmpty()) {
                        value.array = KeyIndexer.instance.toBitMask(keys)
                    } else {
                        // A query that read no keys cannot be affected by later changes, so it
                        // stops being observed; once none remain, the resolver unregisters from
                        // events.
                        iterator.remove()
                        if (observers.isEmpty()) {
                            EventRegistry.instance().remove(this@ConditionalConfigResolver)
                        }
                    }
                }
            }
        }
    }

    /**
     * Records each key a query reads while evaluating it, so track can work out which changes
     * affect that query.
     */
    private class AssociatedKeyCollector(private val associatedKeys: HashSet<String>, private val resolver: ConditionalConfigResolver): (String)->Any? {
        override fun invoke(key: String): Any? {
            associatedKeys.add(key)
            return resolver.findValue(key)
        }
    }

    fun getConfigValue(key: String): OverridableConfigValue? = parameters[key]?.run {
        for (item in conditions) {
            // A filter with no stored result counts as failed; an empty filters array passes, so
            // that condition always matches.
            val result = item.filters.all { store.getFilterResult(it) == true }
            if (!result) {
                continue
            }
            item.abTest?.let { (exp, variant) ->
                listener?.invoke(exp, variant)
            }
            return StringConfigValue(EwConfigSDK.ValueSource.REMOTE, item.value)
        }
        // Returns null only when the key has no parsed rule; otherwise it falls back to the
        // default value.
        return StringConfigValue(EwConfigSDK.ValueSource.REMOTE, defaultValue)
    }

    fun applyRemoteConfig(json: JSONObject) {
        if (json.optString("type") != "filters") {
            return
        }
        // Old observers are dropped and the resolver unregistered before the new queries are
        // applied, so results from the previous config are not recomputed.
        observers.clear()
        EventRegistry.instance().remove(this)
        json.optJSONObject("variables")?.let { QueryFilter.applyQuery(it, store, statusPool, observers, this, ::findValue) }
        json.optJSONObject("filters")?.let { QueryFilter.applyQuery(it, store, statusPool, observers, this, ::findValue) }
        // If parameters is missing, the previously parsed rules stay in place.
        val parameters = json.optJSONObject("parameters") ?: return
        val keys = parameters.keys()
        val map = HashMap<String, ParameterRule>()
        while (keys.hasNext()) {
            val key = keys.next()
            // Non-object entries are skipped; the whole map is replaced at once, so removed keys
            // disappear.
            map[key] = parseParameter(parameters.optJSONObject(key) ?: continue)
        }
        this.parameters = map
    }

    fun setListener(listener: ((expName: String, variantName: String) -> Unit)?) {
        this.listener = listener
    }
}
