/*
 * Abstract base for dialogs that live inside a StateDialogFragment and keep their three listeners
 * across recreation. showFragment builds the fragment with the subclass's dialogInfo, and the
 * fragment then calls createDialog, onStarted, onDismissed, saveState and restoreState on this
 * handler. saveState parks the listeners in dialogInfo.args slots 0 to 2 and restoreState reads
 * them back, so both must use the same Registration. Overrides of the handler methods must call
 * super.
 */
package com.ixtafen.cross_stitch.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentManager
import com.ixtafen.dialog.StateDialogFragment
import com.inapp.cross.stitch.jrtt.R

abstract class StatefulDialog(context: Context) : Dialog(context, R.style.Dialog), StateDialogFragment.StateHandler {

    var fragment: StateDialogFragment? = null
        private set
    private var unlockChecker: UnlockChecker? = null
    private var dismissListener: DismissCallback? = null
    private var dialogDismissListener: DialogDismissCallback? = null

    abstract val dialogInfo: StateDialogFragment.Registration

    private fun setFullscreen() {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * Returns this same instance after clearing the decor padding and dimming the background to
     * 70%.
     */
    override fun createDialog(): Dialog = apply {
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

    // Listeners are kept in the registration args so they survive recreation
    @CallSuper
    override fun saveState(): Bundle? {
        // Slots 0, 1 and 2 hold the unlock checker, the dismiss listener and the start listener.
        // Null values are written too, which clears earlier ones. The method returns no bundle.
        dialogInfo.args.apply {
            this[0] = unlockChecker
            this[1] = dismissListener
            this[2] = dialogDismissListener
        }
        return null
    }

    @CallSuper
    override fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {
        dismissListener?.onDismissed(stateSaved, dialog)
    }

    @CallSuper
    override fun onStarted(success: Boolean, dialog: Dialog) {
        // A dialog rebuilt after re-creation finds its fragment through the registration.
        fragment = fragment ?: dialogInfo.showingFragment
        dialogDismissListener?.onStarted(success, dialog)
    }

    @CallSuper
    override fun restoreState(bundle: Bundle?): Boolean {
        // Safe casts skip slots that are null or hold another type, leaving the current listener
        // in place. The result is true even when nothing was restored.
        dialogInfo.args.let {
            (it[0] as? UnlockChecker)?.let { checker ->
                setUnlockChecker(checker)
            }
            (it[1] as? DismissCallback)?.let { listener ->
                setDismissListener(listener)
            }
            (it[2] as? DialogDismissCallback)?.let { listener ->
                setDialogDismissListener(listener)
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullscreen()
        super.onCreate(savedInstanceState)
    }

    protected fun getUnlockChecker() = unlockChecker

    fun setUnlockChecker(checker: UnlockChecker?) = apply { this.unlockChecker = checker }

    fun setDismissListener(listener: DismissCallback?) = apply { this.dismissListener = listener }

    fun setDialogDismissListener(listener: DialogDismissCallback?) = apply {
        this.dialogDismissListener = listener
    }

    /**
     * The new fragment is stored before it is shown; onStarted fills fragment only while it is
     * still null.
     */
    open fun showFragment(manager: FragmentManager) {
        fragment = StateDialogFragment(this, dialogInfo).apply {
            showIn(manager)
        }
    }

}
