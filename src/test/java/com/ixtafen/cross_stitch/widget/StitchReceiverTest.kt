/*
 * Checks that a locale-change broadcast makes LanguageConfig reload category and group names in
 * the new default locale. The default locale is set to English and the data is prepared. Then the
 * locale is switched to Chinese and ACTION_LOCALE_CHANGED is sent through the app, and the
 * original locale is restored in finally whatever the outcome.
 */
package com.ixtafen.cross_stitch.widget

import android.content.Intent
import android.os.Looper
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.DBHelper
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.cross_stitch.listener.FinishableCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StitchReceiverTest {

    @Test
    fun localeChangeReloadsCategoryAndGroupNames() {
        // Saved so the process-wide default locale does not leak into later tests.
        val locale = Locale.getDefault()
        try {
            Locale.setDefault(Locale.ENGLISH)
            DBHelper.instance.checkData(object : FinishableCallback {
                override fun onStart() {}
                override fun onProgress(progress: Int) {}
                override fun onFinish() {}
            })
            DB.initializeList()
            // Category 3 and group 1 are the entries compared in both locales.
            assertEquals(listOf("Flowers", "Garden"), listOf(LanguageConfig.categoryNames[3], LanguageConfig.groupNames[1]))

            Locale.setDefault(Locale.CHINESE)
            // Delivered to the receiver the manifest declares.
            App.instance.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
            // Delivers the queued broadcast to its receiver on the main looper before the names
            // are read again.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("花卉", "花园"), listOf(LanguageConfig.categoryNames[3], LanguageConfig.groupNames[1]))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
