/*
 * Robolectric tests of the preference wrappers. They check that typed values and bit flags read
 * back in new instances, that a provider fills only an absent key, and that a stored value of
 * another type reads as the default. They also check that PrefLive tells its listeners only when
 * the value actually changes.
 */
package app.prefs

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.prefs.flags.IntFlags
import app.prefs.flags.LongFlags
import app.prefs.flags.PrefLive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefValueTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun typedValuesAndFlagsReadBackInNewInstances() {
        PrefValue(context, "count", 0).value = 7
        PrefValue(context, "name", "").set("stitch")
        IntFlags(context, "record_state").addFlags(1024)
        // 1L shl 40 lies above the 32-bit Int range, so this checks that LongFlags keeps high
        // bits. The block returning true lets the bit be set.
        LongFlags(context, "daily_state").addFlagsIfUnset(1L shl 40) { true }

        assertEquals(7, PrefValue(context, "count", 0).value)
        assertEquals("stitch", PrefValue(context, "name", "").get())
        assertTrue(IntFlags(context, "record_state").hasFlag(1024))
        // Bit 1024 is set but bit 256 never was, so hasFlags with the combined mask is false:
        // every bit of the mask is required.
        assertFalse(IntFlags(context, "record_state").hasFlags(1024 or 256))
        val daily = LongFlags(context, "daily_state")
        assertTrue(daily.isSet(1L shl 40))
        // setIfUnset returns false for a bit that is already set and must not run its block, which
        // here would throw.
        assertFalse(daily.setIfUnset(1L shl 40) { throw AssertionError("already set") })
    }

    @Test
    fun providerFillsAnAbsentKeyOnceAndAWrongStoredTypeReadsAsDefault() {
        // The first read stores the provider's 5. The second instance finds the stored key and
        // ignores its own provider's 9.
        assertEquals(5L, PrefValue(context, "first", 0L, provider = { 5L }).value)
        assertEquals(5L, PrefValue(context, "first", 0L, provider = { 9L }).value)
        // mixed holds a string, so getInt gives back the passed default 3 rather than failing.
        Prefs.putValues(context, "mixed", stringValue = "text")
        assertEquals(3, Prefs.getInt(context, "mixed", 3))
    }

    @Test
    fun prefLiveTellsListenersOfAChangeOnly() {
        val coins = PrefLive(context, "coin", 0, null)
        val told = ArrayList<Int>()
        // The listener also checks that the tag it receives is the PrefLive instance itself.
        coins.addListener { value, tag, _ -> told += value; assertTrue(tag === coins) }
        coins.value = 100
        // Setting 100 a second time is no change, so told receives 100 once and then 40. A fresh
        // instance then reads the stored 40.
        coins.value = 100
        coins.value = 40
        assertEquals(listOf(100, 40), told)
        assertEquals(40, PrefLive(context, "coin", 0, null).value)
    }
}
