/*
 * Robolectric tests of the analytics parameter store. They check that a changed value reaches
 * registered trackers whichever helper name sets it, and that the status pool keeps values by pool
 * name.
 */
package app.event.report

import app.analytics.core.params.ParamPool
import app.event.report.store.StatusPool
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsHelperTest {

    @Test
    fun aChangedValueIsDispatchedToTrackersUnderEveryName() {
        val seen = ArrayList<String>()
        val tracker = object : EventTracker {
            override fun track(key: String, newValue: Any, oldValue: Any?, pool: ParamPool?) {
                seen += "$key:$oldValue->$newValue"
            }
        }
        EventTracker.getInstance().addListener(tracker)
        // Three different entry points set ad_id. The second one sets "video" again and produces
        // no dispatch, so the expected list has only two entries.
        app.lib.analytics.AnalyticsHelper.setParam("ad_id", "video")
        app.analytics.AnalyticsHelper.instance.addDefaultParameter("ad_id", "video")
        AnalyticsHelper.putString("ad_id", "banner")
        // Removing the tracker through EventRegistry stops dispatch, so "splash" is stored and
        // read back by getProperty but is never seen.
        EventRegistry.instance().remove(tracker)
        AnalyticsHelper.putString("ad_id", "splash")

        assertEquals(listOf("ad_id:null->video", "ad_id:video->banner"), seen)
        assertEquals("splash", AnalyticsHelper.getProperty("ad_id"))
    }

    @Test
    fun statusPoolKeepsValuesAcrossInstances() {
        // Two separate StatusPool objects with the same name read the same key, which shows the
        // value is kept outside the instance. The escaped dollar makes the key start with a
        // literal $.
        StatusPool("ew_config_status_pool").setInt("\$random_key", 3)
        assertEquals(3, StatusPool("ew_config_status_pool").getInt("\$random_key"))
    }
}
