/*
 * A dialog builder that acts as its own StateDialogFragment.StateHandler, so the fragment can
 * rebuild it after re-creation. Each subclass supplies a Registration. saveState copies the
 * callback, both listeners and the args into that registration's args slots 0 to 3, and
 * restoreState reads them back into a freshly built instance. onStarted then relinks fragment and
 * calls onDialogCreated, and dismissals go to the DismissCallback.
 */
package com.ixtafen.cross_stitch.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.ixtafen.dialog.StateDialogFragment
import com.ixtafen.dialog.StateDialogFragment.Registration

abstract class DFBaseAlertDialog(context: Context): AlertDialog.Builder(context),
    StateDialogFragment.StateHandler {
    var fragment: StateDialogFragment? = null
        private set
    protected var callback: UnlockChecker? = null
        private set
    /**
     * Receives every onDismissed call, whatever byState says.
     */
    private var dismissListener: DismissCallback? = null
    /**
     * Notified from onStarted before onDialogCreated runs.
     */
    private var closeListener: DialogDismissCallback? = null
    private var args: Array<out Any> = emptyArray()
    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    protected fun setContentView(view: View) {
        this.setView(view)
    }

    fun withCallback(w: UnlockChecker?): DFBaseAlertDialog {
        this.callback = w
        return this
    }

    fun withDismissListener(x: DismissCallback?): DFBaseAlertDialog {
        this.dismissListener = x
        return this
    }

    fun withCloseListener(y: DialogDismissCallback?): DFBaseAlertDialog {
        this.closeListener = y
        return this
    }

    fun dismissFragment() {
        fragment?.dismissSafely()
    }

    /**
     * Final, and passed straight to the builder, whereas BaseAlertDialog keeps the listener
     * itself.
     */
    final override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): AlertDialog.Builder {
        return super.setOnDismissListener(listener)
    }

    fun call(what: Int): Boolean? {
        return callback?.isUnlocked(what, *args)
    }

    /**
     * Showing directly leaves fragment null, so dismissFragment does nothing for such a dialog.
     */
    final override fun show(): AlertDialog {
        val dialog = super.create()
        dialog.show()
        onDialogCreated(dialog)
        return dialog
    }

    open fun showFragment(manager: FragmentManager) {
        // The subclass's Registration ties the new fragment to this handler.
        val sure = StateDialogFragment(this, stateConfig)
        sure.showIn(manager)
        fragment = sure
    }

    final override fun createDialog(): Dialog {
        return super.create()
    }

    @CallSuper
    override fun onStarted(byState: Boolean, dialog: Dialog) {
        // A dialog rebuilt after re-creation finds its fragment through the registration.
        fragment = fragment ?: stateConfig.showingFragment
        closeListener?.onStarted(byState, dialog)
        onDialogCreated(dialog as AlertDialog)
    }

    open fun onDialogCreated(dialog: AlertDialog) {
    }

    @CallSuper
    override fun onDismissed(byState: Boolean, dialog: DialogInterface) {
        dismissListener?.onDismissed(byState, dialog)
    }

    @CallSuper
    override fun restoreState(bundle: Bundle?): Boolean {
        with (stateConfig) {
            (args[0] as? UnlockChecker?)?.let {
                withCallback(it)
            }
            (args[1] as? DismissCallback?)?.let {
                withDismissListener(it)
            }
            (args[2] as? DialogDismissCallback?)?.let {
                withCloseListener(it)
            }
            (args[3] as? Array<out Any>)?.let {
                this@DFBaseAlertDialog.args = it
            }
        }
        // Always reports the state as restored, even when every slot was empty.
        return true
    }

    @CallSuper
    override fun saveState(): Bundle? {
        with (stateConfig) {
            // Slots 0 to 2 are written on every save, so a listener cleared since the last save is
            // stored as null.
            args[0] = callback
            args[1] = dismissListener
            args[2] = closeListener
            // An empty args array is not written, so slot 3 keeps whatever an earlier save put
            // there.
            if (this@DFBaseAlertDialog.args.isNotEmpty()) {
                args[3] = this@DFBaseAlertDialog.args
            }
        }
        // Nothing goes in the Bundle; all state travels through the registration.
        return null
    }

    abstract val stateConfig: Registration
}
