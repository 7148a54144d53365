/*
 * Turns a remote config JSON into a map from parameter name to candidate values, each paired with
 * the condition that let it through. parseConfigs first runs every entry of "conditions" through
 * buildCondition. That call drops any condition whose app id, flavor, platform, version rules,
 * locale, time window or random sampling does not fit this device, and the survivors are keyed by
 * cond_version. It then walks "configs", giving device-targeted values priority and otherwise
 * keeping only values whose condition survived, newest condition first. Random outcomes go into
 * the caller's conditionRandomMap so later parses reuse them, and VersionInfo must be initialised
 * before parsing, since its lateinit fields are read here.
 */
package com.ixtafen.config.util

import com.ixtafen.config.param.Condition
import com.ixtafen.config.param.Entry
import com.ixtafen.config.semver4j.Semver
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

internal object ConditionParser {

    /**
     * Checks the running version code against a rule and value object. "reg" searches the code's
     * decimal text. "in" and "nin" test a comma list and skip fragments that are not plain
     * integers, so "3, 5" can only match 3, because " 5" fails toInt. Comparison rules need an
     * integer value; an unparseable value, or an unknown rule, lets the condition pass.
     */
    private fun matchVersionCodeRule(target: JSONObject, versionCode: Int): Boolean {
        val rule = target.optString("rule")
        val value = target.optString("value")
        when (rule) {
            "reg" -> return Regex(value).containsMatchIn(versionCode.toString())
            "in", "nin" -> {
                value.split(",").forEach { frag ->
                    try {
                        if (frag.toInt() == versionCode) return rule == "in"
                    } catch (ignored: Exception) {
                    }
                }
                return rule != "in"
            }
        }
        val number = try {
            Integer.parseInt(value)
        } catch (e: Exception) {
            return true
        }
        // Each rule rejects only on its failing side; for example "gte" with value 100 rejects
        // code 99 and accepts 100.
        when (rule) {
            "eq" -> if (versionCode != number) return false
            "neq" -> if (versionCode == number) return false
            "gt" -> if (versionCode <= number) return false
            "gte" -> if (versionCode < number) return false
            "lt" -> if (versionCode >= number) return false
            "lte" -> if (versionCode > number) return false
        }
        return true
    }

    /**
     * Uses the same rule names for version names. "in" and "nin" compare the raw text exactly
     * against the comma fragments, while the ordering rules delegate to Semver with value as the
     * other operand; "neq" and unknown rules fall through to pass.
     */
    private fun matchVersionNameRule(
        target: JSONObject,
        versionNameOf: Semver
    ): Boolean {
        val rule = target.optString("rule")
        val value = target.optString("value")
        when (rule) {
            "reg" -> return Regex(value).containsMatchIn(versionNameOf.value)
            "in" -> return value.split(",").contains(versionNameOf.value)
            "nin" -> return !value.split(",")
                .contains(versionNameOf.value)

            "eq" -> return versionNameOf.isEqualTo(value)
            "neq" -> if (versionNameOf.isEqualTo(value)) return false
            "gt" -> return versionNameOf.isGreaterThan(value)
            "gte" -> return versionNameOf.isGreaterThanOrEqualTo(value)
            "lt" -> return versionNameOf.isLowerThan(value)
            "lte" -> return versionNameOf.isLowerThanOrEqualTo(value)
        }
        return true
    }

    /**
     * Returns a Condition when every filter that is present accepts this device, or null to
     * discard it; an absent key never filters. All deterministic checks run before the random
     * step, so a condition rejected early consumes no draw and records no outcome.
     */
    private fun buildCondition(
        condition: JSONObject,
        applicationId: String,
        versionNameOf: Semver,
        versionCode: Int,
        firstVersionNameOf: Semver,
        conditionRandomMap: JSONObject,
        abTestRandomMap: HashMap<String, Double>
    ): Condition? {
        val condVersion = condition.optInt("cond_version")

        // 应用包名字段不同，此条件无效!!!
        if (condition.optString("application", applicationId) != applicationId)
            return null

        // Flavor字段不同，此条件无效!!!
        if (condition.optString(
                "flavor",
                VersionInfo.channel ?: ""
            ) != (VersionInfo.channel ?: "")
        ) return null

        // 平台版本，此条件无效!!!
        if (condition.optString("platform", "android") != "android") return null

        // 版本号规则不匹配，此条件无效!!!
        run {
            val verCodeRuleObj = condition.optJSONObject("version_code")
            if (verCodeRuleObj != null && !matchVersionCodeRule(verCodeRuleObj, versionCode)) {
                return null
            }
        }

        // 版本名称规则不匹配，此条件无效!!!
        run {
            val verNameRuleObj = condition.optJSONObject("version_name")
            if (verNameRuleObj != null && !matchVersionNameRule(verNameRuleObj, versionNameOf)) {
                return null
            }
        }

        // 初始版本名称规则不匹配，此条件无效!!!
        run {
            val firstVerNameRuleObj = condition.optJSONObject("first_version_name")
            if (firstVerNameRuleObj != null && !matchVersionNameRule(
                    firstVerNameRuleObj,
                    firstVersionNameOf
                )
            ) {
                return null
            }
        }

        // 语言环境规则不匹配，此条件无效!!!
        condition.optJSONArray("languages")?.let {
            var found = false
            val lang = Locale.getDefault().language
            for (i in 0 until it.length()) {
                if (it.optString(i).equals(lang)) {
                    found = true
                }
            }
            if (!found) return null
        }

        // 所在国家规则不匹配，此条件无效!!!
        condition.optJSONArray("countries")?.let {
            var found = false
            // Same exact match, against the default Locale's country.
            val country = Locale.getDefault().country
            for (i in 0 until it.length()) {
                if (it.optString(i).equals(country)) {
                    found = true
                }
            }
            if (!found) return null
        }

        // 自定义用户属性
        val properties = condition.optJSONArray("properties")?.let {
            val map = HashMap<String, String>()
            for (i in 0 until it.length()) {
                val jo = it.getJSONObject(i) ?: continue
                val name = jo.optString("name")
                val value = jo.optString("value")
                if (name.isNotEmpty() && value.isNotEmpty()) map[name] = value
            }
            map
        }

        // requestBefore stays null when no time window applies. True marks a deadline not yet
        // reached, and false a start time still in the future; requestAfterDate holds that instant
        // in milliseconds.
        var requestBefore: Boolean? = null
        var requestAfterDate: Long = 0

        // 请求在特定时间点之前
        run {
            val objRequestBeforeTime = condition.optJSONObject("request_before_time")
            if (objRequestBeforeTime != null) {
                val gmt = objRequestBeforeTime.optBoolean("gmt")
                // "time" is in seconds. Without gmt the raw zone offset is subtracted: in a +8
                // hour zone (28,800,000 ms), 1,000,000 s becomes 971,200,000 ms.
                var date = objRequestBeforeTime.optInt("time") * 1000L
                if (!gmt) date -= TimeZone.getDefault().rawOffset // 换算成本地时区（默认GMT+0）
                if (System.currentTimeMillis() > date) return null
                requestBefore = true
                requestAfterDate = date
            }
        }

        // 请求在特定时间点之后
        run {
            val objRequestAfterTime = condition.optJSONObject("request_after_time")
            if (objRequestAfterTime != null) {
                val gmt = objRequestAfterTime.optBoolean("gmt")
                var date = objRequestAfterTime.optInt("time") * 1000L
                if (!gmt) date -= TimeZone.getDefault().rawOffset // 换算成本地时区（默认GMT+0）
                // Unlike the before case, a future start time keeps the condition, and it
                // overrides requestBefore and the date set by any before window.
                if (System.currentTimeMillis() < date) {
                    requestBefore = false
                    requestAfterDate = date
                }
            }
        }

        val abTestName = condition.optString("ab_test")
        // optDouble gives NaN when the key is absent, which fails both bounds, so no sampling
        // happens; 0 and values of 1 or more also skip it.
        val randomPer = condition.optDouble("random_per")
        // 随机发送(0.0 - 1.0)
        if (randomPer > 0.0 && randomPer < 1.0) {
            // Outcomes are stored per cond_version, so a device keeps the same result across
            // parses.
            val hasRandomResult = !conditionRandomMap.isNull(condVersion.toString())
            // 之前没有进行过随机生成，进行一次随机判定
            if (!hasRandomResult) {
                // Conditions sharing an ab_test name split one draw into consecutive slices in
                // array order. With draw 0.6 and slices 0.3 then 0.5, the first fails and leaves
                // 0.3, and the second hits. The stored 100.0 then rejects every later slice, since
                // each randomPer is below 1.
                if (abTestName.isNotEmpty()) {
                    val testRandom = abTestRandomMap[abTestName]
                        ?: Random.nextDouble()

                    if (testRandom < randomPer) {
                        abTestRandomMap[abTestName] = 100.0// 使其他同一abTest的配置不再生效
                        conditionRandomMap.put(condVersion.toString(), true)
                    } else {
                        // 偏移测试值为下一个配置准备，因此配置之间要保证测试范围连续
                        abTestRandomMap[abTestName] = testRandom - randomPer
                        conditionRandomMap.put(condVersion.toString(), false)
                        return null// 条件未命中，此条件无效!!!
                    }
                } else {
                    //多个配置不连续测试
                    val random = Random.Default
                    if (random.nextDouble() < randomPer) {
                        conditionRandomMap.put(condVersion.toString(), true)
                    } else {
                        conditionRandomMap.put(condVersion.toString(), false)
                        return null// 条件未命中，此条件无效!!!
                    }
                }
            } else {
                // 条件未命中，此条件无效!!!
                if (!conditionRandomMap.optBoolean(condVersion.toString())) {
                    return null
                }
            }
        }

        return Condition(condVersion, requestBefore, requestAfterDate, properties)
    }

    /**
     * Returns null when "switch" is false or absent, or when "configs" is missing; in that last
     * case the conditions have already been evaluated and their random outcomes recorded.
     */
    fun parseConfigs(json: JSONObject, conditionRandomMap: JSONObject): HashMap<String, ArrayList<Entry<String, Condition>>>? {
        // 总开关已关闭，配置结果清空!!!
        if (!json.optBoolean("switch")) {
            return null
        }

        val conditions = json.optJSONArray("conditions") ?: JSONArray()
        val applicationId = VersionInfo.applicationId
        val versionNameOf = Semver(VersionInfo.versionName)
        val firstVersionNameOf = Semver(VersionInfo.firstVersionName)
        val versionCode = VersionInfo.versionCode
        val abTestRandomMap = HashMap<String, Double>()

        // 先预处理条件判定
        val conditionMap = HashMap<Int, Condition>()
        for (i in 0 until conditions.length()) {
            val condition = conditions.optJSONObject(i) ?: continue
            val value = buildCondition(
                condition,
                applicationId,
                versionNameOf,
                versionCode,
                firstVersionNameOf,
                conditionRandomMap,
                abTestRandomMap
            )
            if (value != null) {
                // A later condition with the same cond_version replaces the earlier one.
                conditionMap[value.version] = value
            }
        }

        // 默认条件
        val defaultCondition = Condition(-1)

        val configs = json.optJSONArray("configs") ?: return null
        val configsMap = HashMap<String, ArrayList<Entry<String, Condition>>>()
        // 遍历配置集合
        configLoop@ for (i in 0 until configs.length()) {
            val config = configs.optJSONObject(i) ?: continue
            // 配置参数名
            val pName = config.optString("name")
            if (pName.isEmpty()) continue
            // (优先级最高)设备定向
            val devices: JSONObject? = config.optJSONObject("devices")
            // A device whose uuid is listed gets the single "devices" value and skips "values"
            // entirely; a missing value becomes an empty string through optString.
            if (devices != null) {
                val uuids: JSONArray? = devices.optJSONArray("uuids")
                if (uuids != null) {
                    for (k in 0 until uuids.length()) {
                        val uuid = uuids.optString(k)
                        if (uuid == VersionInfo.uuid) {
                            val value = devices.optString("value")
                            //只有一条配置，没有条件
                            val data = arrayOf(Entry(value, defaultCondition))
                            configsMap[pName] = arrayListOf(*data)
                            continue@configLoop
                        }
                    }
                }
            }

            // (优先级次之)预先设置多个配置
            val resultValues = ArrayList<Entry<String, Condition>>()
            val values: JSONArray? = config.optJSONArray("values")
            if (values != null) {
                for (k in 0 until values.length()) {
                    val value = values.optJSONObject(k) ?: continue
                    // isNull skips both missing and explicit null values; a missing "condition"
                    // reads as 0, and values whose condition was rejected are dropped.
                    if (value.isNull("value")) continue
                    val rValue = value.optString("value")
                    val condVersion = value.optInt("condition")

                    val condition = conditionMap[condVersion] ?: continue
                    resultValues.add(Entry(rValue, condition))
                }
            }

            // 配置顺序优先级按照条件版本由大到小排列
            resultValues.sortWith { d1, d2 -> d2.value.version - d1.value.version }

            // A name with no surviving values still maps to an empty list, and a repeated name
            // replaces the earlier entry.
            configsMap[pName] = resultValues
        }

        return configsMap
    }
}
