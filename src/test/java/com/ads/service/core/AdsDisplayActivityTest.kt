package com.ads.service.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsDisplayActivityTest {

    @Test
    fun opensFromItsManifestEntryAndStaysLockedForAWrongCode() {
        val context: Context = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("crossstitch://debugger?code=wrong"))
            .setPackage(context.packageName)
        // setPackage limits resolution to this app, so only this app's intent filters can match
        // the link.
        val resolved = context.packageManager.resolveActivity(intent, 0)!!
        assertEquals(AdsDisplayActivity::class.java.name, resolved.activityInfo.name)

        val activity = Robolectric.buildActivity(AdsDisplayActivity::class.java, intent).setup().get()
        // With a wrong code, the registry stays locked, the recycler view's adapter has no rows,
        // and no 包名 item is registered.
        assertFalse(DebuggerRegistry.isUnlocked)
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertFalse(DebuggerRegistry.hasItem("包名"))
    }
}
