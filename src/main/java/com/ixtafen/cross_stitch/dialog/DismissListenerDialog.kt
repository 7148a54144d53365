/*
 * Base dialog that goes full screen, dims what is behind it and notifies a set of DismissCallback
 * listeners. showFragment wraps this instance in a DialogStateHandler fragment and stores the
 * result in fragment. That handler hands back this dialog with the window style applied and
 * forwards dismissals to the listeners. Listeners are reached only through that handler, so a
 * dialog shown with plain show() notifies none of them.
 */
package com.ixtafen.cross_stitch.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.ixtafen.dialog.DialogStateHandler
import com.ixtafen.dialog.StateDialogFragment
import com.inapp.cross.stitch.jrtt.R

open class DismissListenerDialog(context: Context) : Dialog(context, R.style.Dialog) {

    /**
     * A set, so adding the same listener twice keeps one entry, and the order of calls is not
     * defined.
     */
    protected val listeners = HashSet<DismissCallback>(2)
    var fragment: StateDialogFragment? = null
        private set

    private fun setFullscreen() {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    fun addDismissListener(listener: DismissCallback): DismissListenerDialog {
        listeners.add(listener)
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullscreen()
        super.onCreate(savedInstanceState)
    }

    /**
     * Clears the decor padding and dims the background to 70%. It runs from show() before the
     * window appears and again from the handler's createDialog.
     */
    protected open fun applyWindowStyle() {
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.attributes?.let { lp ->
                lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                lp.dimAmount = 0.7f
                lp.windowAnimations = R.style.dialogWindowAnim
                it.attributes = lp
            }
        }
    }

    override fun show() {
        applyWindowStyle()
        super.show()
    }

    // A null listener clears all registered listeners
    open fun setDismissListener(listener: DismissCallback?) {
        if (listener == null) {
            listeners.clear()
        } else {
            addDismissListener(listener)
        }
    }

    open fun showFragment(manager: FragmentManager) {
        fragment = DialogStateHandler.createFragmentFrom(object : DialogStateHandler() {
            override fun createDialog(): Dialog = this@DismissListenerDialog.apply { applyWindowStyle() }

            override fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {
                // A dismissal caused by saving state notifies no listener.
                if (!stateSaved) {
                    listeners.forEach {
                        it.onDismissed(stateSaved, dialog)
                    }
                }
            }
        }, manager)
    }

}
