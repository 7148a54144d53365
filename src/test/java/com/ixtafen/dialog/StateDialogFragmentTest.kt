/*
 * Checks three things about StateDialogFragment: it rebuilds its dialog after the activity is
 * recreated and keeps the registration's args, it clears those args on dismissSafely, and it can
 * still be shown after the activity has saved its state. Each test builds a Registration and
 * creates the fragment from the registration's builder and the activity. It then shows the
 * fragment in the support fragment manager, drains the main looper and looks the fragment up by
 * its tag.
 */
package com.ixtafen.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StateDialogFragmentTest {

    /**
     * The handler's restoreState always returns true and createDialog returns a plain Dialog, so
     * only the fragment's own handling is exercised.
     */
    private fun registration(tag: String) = StateDialogFragment.Registration(tag, 1) { context ->
        object : DialogStateHandler() {
            override fun restoreState(savedState: Bundle?) = true
            override fun createDialog() = Dialog(context)
        }
    }

    @Test
    fun dialogSurvivesRecreationWithItsArgs() {
        val registration = registration("recreated")
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The value lives on the registration object; it must survive recreation and be cleared
        // once the dialog is dismissed.
        registration.args[0] = "listener"
        StateDialogFragment(registration.getBuilder()(controller.get()), registration)
            .showIn(controller.get().supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = controller.get().supportFragmentManager.findFragmentByTag("recreated") as StateDialogFragment
        assertTrue(fragment.isDialogShowing())
        assertEquals("listener", registration.args[0])
        // dismissSafely is the step expected to clear args[0]; the looper is drained before that
        // is checked.
        fragment.dismissSafely()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(registration.args[0])
    }

    @Test
    fun showAfterStateSaveAddsTheFragmentUnderItsTag() {
        val registration = registration("late")
        // Once state is saved, an ordinary fragment commit throws, so showIn must still manage to
        // add the fragment under its tag.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup().pause().stop()
        controller.saveInstanceState(Bundle())
        StateDialogFragment(registration.getBuilder()(controller.get()), registration)
            .showIn(controller.get().supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("late"))
    }
}
