/*
 * Evaluates JSON conditions, written with "$"-prefixed operator keys, against values that a
 * caller's lookup function returns for each field name. applyQuery walks a top-level object whose
 * keys name parameters. A "$random" entry rolls a value into the persistent pool once. Any other
 * entry is evaluated as a condition: its boolean goes into the session pool, and the field names
 * read during evaluation are turned into a mask and stored with the condition, with the listener
 * registered on EventTracker. Evaluation recurses from matchesObject through the logical operators
 * down to matchField, which compares numbers numerically and other values through Semver.
 */
package com.ixtafen.config.util

import app.event.report.EventTracker
import app.event.report.listener.TrackerListener
import app.event.report.param.ParamPool
import app.boot.stats.KeyIndexer
import com.ixtafen.config.param.AssociatedParam
import com.ixtafen.config.semver4j.Semver
import org.json.JSONArray
import org.json.JSONObject

object QueryFilter {

    /**
     * Every key of the object must match, so an empty object matches. The lookup is called once
     * for each field name the evaluation reaches.
     */
    fun matches(jObject: JSONObject, map: (String) -> Any?): Boolean {
        return matchesObject(jObject, map)
    }

    fun applyQuery(
        jObject: JSONObject,
        sessionPool: ParamPool,
        persistPool: ParamPool,
        associatedParamMap: HashMap<String, AssociatedParam>,
        listener: TrackerListener,
        readMap: (String) -> Any?
    ) {
        val iterator = jObject.keys()

        while (iterator.hasNext()) {
            val key = iterator.next()
            // Entries whose value is not a JSON object are skipped without touching either pool.
            val paramObj = jObject.optJSONObject(key) ?: continue
            val randomArray = paramObj.optJSONArray("\$random")

            when {
                randomArray != null -> {
                    // A random value is only rolled while the persistent pool has none for this key
                    if (persistPool.get(key) == null) {
                        applyRandom(key, randomArray, persistPool)
                    }
                }
                else -> {
                    // Collect every key the condition reads while it is evaluated
                    val associatedKeys = HashSet<String>()
                    val matched = matches(paramObj) {
                        associatedKeys.add(it)
                        readMap(it)
                    }
                    // The result is stored whether it is true or false, so the session pool holds
                    // the latest evaluation.
                    sessionPool.put(key, matched)

                    if (associatedKeys.isNotEmpty()) {
                        // The collected field names go to KeyIndexer.LongSetConverter.toBitMask,
                        // and its result is kept with the condition under this parameter key.
                        val mask = KeyIndexer.LongSetConverter.toBitMask(associatedKeys)
                        associatedParamMap[key] = AssociatedParam(mask, paramObj)
                        EventTracker.getInstance().addListener(listener)
                    }
                }
            }
        }
    }

    private fun applyRandom(key: String, array: JSONArray, pool: ParamPool) {
        // With fewer than two bounds nothing is set, so the key stays absent and is rolled again
        // on the next applyQuery.
        if (array.length() < 2) return
        val start = array.opt(0)
        val end = array.opt(1)
        val random = kotlin.random.Random.Default
        // The upper bound is exclusive: bounds 1 and 5 give 1 to 4. Random.nextInt throws when end
        // is not greater than start. Mixed Int and Double bounds set nothing.
        if (start is Int && end is Int) {
            val value = random.nextInt(start, end)
            pool.setInt(key, value)
        } else if (start is Double && end is Double) {
            val value = random.nextFloat()
            // Scales [0, 1) into [start, end), e.g. bounds 0.5 and 1.5 with a roll of 0.25 give
            // 0.75. org.json reads decimals as Double.
            val altValue = value * (end - start).toFloat() + start.toFloat()
            pool.setFloat(key, altValue)
        }
    }

    /**
     * An empty array matches, as it does in noneMatch, while anyMatch returns false for an empty
     * array.
     */
    private fun matchesAll(array: JSONArray, access: (String) -> Any?): Boolean {
        val total = array.length()
        repeat(total) { i -> if (!matchesObject(array.optJSONObject(i), access)) return false }
        return true
    }

    private fun anyMatch(array: JSONArray, access: (String) -> Any?): Boolean {
        val total = array.length()
        repeat(total) { i -> if (matchesObject(array.optJSONObject(i), access)) return true }
        return false
    }

    private fun noneMatch(array: JSONArray, access: (String) -> Any?): Boolean {
        val total = array.length()
        repeat(total) { i -> if (matchesObject(array.optJSONObject(i), access)) return false }
        return true
    }

    private fun notMatchesObject(obj: JSONObject, access: (String) -> Any?): Boolean {
        return !matchesObject(obj, access)
    }

    /**
     * The "?: continue" skips a key whose value has the wrong JSON type, such as "$or" holding an
     * object, so that key counts as matched.
     */
    private fun matchesObject(obj: JSONObject, access: (String) -> Any?): Boolean {
        val keys = obj.keys()
        while (keys.hasNext()) {
            val field = keys.next()
            when (field) {
                "\$or"  -> if (!anyMatch(obj.optJSONArray(field) ?: continue, access)) return false
                "\$and" -> if (!matchesAll(obj.optJSONArray(field) ?: continue, access)) return false
                "\$not" -> if (!notMatchesObject(obj.optJSONObject(field) ?: continue, access)) return false
                "\$nor" -> if (!noneMatch(obj.optJSONArray(field) ?: continue, access)) return false
                else -> if (!matchField(field, obj.opt(field) ?: continue, access)) return false
            }
        }
        return true
    }

    private fun matchField(
        fieldName: String,
        criteria: Any,
        access: (String) -> Any?
    ): Boolean {
        val actual = access(fieldName)
        // Only a single-key object is read as an operator. Objects with more keys and unknown
        // operator names fall back to plain equality with the looked-up value.
        if (criteria is JSONObject && criteria.length() == 1) {
            val opIter = criteria.keys()
            if (opIter.hasNext()) {
                val opName = opIter.next()
                val opVal = criteria.opt(opName) ?: return criteria == actual
                // $eq, $ne, $in and $notIn compare with equals, so an Int 5 and a Double 5.0 are
                // not equal. {"$null": true} matches a missing value and {"$null": false} matches
                // a present one. $regex matches anywhere in the text and compiles the pattern on
                // each call.
                return when (opName) {
                    "\$eq" -> opVal == actual
                    "\$ne" -> opVal != actual
                    "\$gt" -> comparisonOperator(opVal, actual, { a, b -> a > b }, Semver::isGreaterThan)
                    "\$lt" -> comparisonOperator(opVal, actual, { a, b -> a < b }, Semver::isLowerThan)
                    "\$gte" -> comparisonOperator(opVal, actual, { a, b -> a >= b }, Semver::isGreaterThanOrEqualTo)
                    "\$lte" -> comparisonOperator(opVal, actual, { a, b -> a <= b }, Semver::isLowerThanOrEqualTo)
                    "\$in"  -> containsValue(opVal, actual)
                    "\$notIn"   -> notInArray(opVal, actual)
                    "\$null"    -> (opVal == true) == (actual == null)
                    "\$notNull" -> (opVal == true) == (actual != null)
                    "\$regex"   -> actual != null && Regex(opVal.toString()).containsMatchIn(actual.toString())
                    "\$startsWith" -> stringCompare(opVal, actual, String::startsWith)
                    "\$endsWith"   -> stringCompare(opVal, actual, String::endsWith)
                    "\$contains"   -> stringCompare(opVal, actual, String::contains)
                    "\$notContains" -> stringCompare(opVal, actual) { a, b -> !a.contains(b) }
                    "\$between"     -> matchesBetween(opVal, actual)
                    "\$not"         -> !matchField(fieldName, opVal, access)
                    else            -> criteria == actual
                }
            }
        }
        // A bare array acts like $in.
        if (criteria is JSONArray) {
            return containsValue(criteria, actual)
        }
        return criteria == actual
    }

    private fun matchesBetween(target: Any?, actual: Any?): Boolean {
        // Both bounds are inclusive: with [1, 10], an actual value of 10 matches. The lambdas
        // receive the actual value first, so the first check reads actual >= min.
        if (target !is JSONArray || target.length() < 2 || actual == null) return false
        val min = target.opt(0) ?: return false
        val max = target.opt(1) ?: return false
        return comparisonOperator(min, actual, { t, value -> t >= value }, Semver::isGreaterThanOrEqualTo) &&
               comparisonOperator(max, actual, { t, value -> t <= value }, Semver::isLowerThanOrEqualTo)
    }

    // Numbers are compared numerically, anything else as a semantic version
    private fun comparisonOperator(
        target: Any,
        actual: Any?,
        numeric: (Double, Double) -> Boolean,
        semanticCompare: (Semver, String) -> Boolean
    ): Boolean {
        // Both operands must be Numbers to use the numeric path, called as numeric(actual,
        // target): $gt 18 with 21 gives 21.0 > 18.0. Otherwise the actual value is parsed as a
        // Semver, for example "2.1.0" checked against "$gte": "2.0.0".
        if (actual == null) return false
        return if (actual is Number && target is Number) {
            numeric(actual.toDouble(), target.toDouble())
        } else {
            semanticCompare(Semver(actual.toString()), target.toString())
        }
    }

    private fun stringCompare(target: Any, actual: Any?, comparing: (String, String) -> Boolean): Boolean {
        // The actual value comes first, so $startsWith "ab" matches "abc". A missing value fails
        // every string operator, $notContains included.
        if (actual == null) return false
        return comparing(actual.toString(), target.toString())
    }

    private fun containsValue(arrayValue: Any?, actual: Any?): Boolean {
        if (arrayValue !is JSONArray || actual == null) return false
        val total = arrayValue.length()
        repeat(total) { i -> if (arrayValue.opt(i) == actual) return true }
        return false
    }

    private fun notInArray(arrayValue: Any?, actual: Any?): Boolean {
        // A missing value counts as not in the array, but a non-array operand fails.
        if (arrayValue !is JSONArray) return false
        if (actual == null) return true
        val total = arrayValue.length()
        repeat(total) { i -> if (arrayValue.opt(i) == actual) return false }
        return true
    }
}
