/*
 * An AlertDialog.Builder base that subclasses fill with a view and then show either directly with
 * show() or inside a state-managed fragment via showFragment. In the fragment path, the inner
 * DialogHandler rebuilds the dialog from this builder and calls onDialogCreated each time it
 * starts. It also forwards dismissals not reported as byState to the stored dismiss listener.
 * Callers reach the owner through call(what), which passes the args set by setArgs on to the
 * UnlockChecker.
 */
package com.ixtafen.cross_stitch.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.ixtafen.dialog.DialogStateHandler
import com.ixtafen.dialog.StateDialogFragment

open class BaseAlertDialog(context: Context): AlertDialog.Builder(context),
    DialogInterface.OnClickListener {
    private var callback: UnlockChecker? = null
    protected var dismissListener: DialogInterface.OnDismissListener? = null
        private set
    var fragment: StateDialogFragment? = null
        private set
    private var args: Array<out Any> = emptyArray()
    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    protected fun setContentView(view: View) {
        this.setView(view)
    }

    fun call(what: Int): Boolean? {
        // Returns null when no callback is set; otherwise returns the checker's answer, with the
        // stored args spread after what.
        return callback?.isUnlocked(what, *args)
    }

    fun setArgs(vararg args: Any) {
        this.args = args
    }

    fun withCallback(v: UnlockChecker?): BaseAlertDialog {
        this.callback = v
        return this
    }

    /**
     * Stores the listener instead of passing it to the builder, so it only fires through
     * DialogHandler.onDismissed, not for a dialog opened with show().
     */
    override fun setOnDismissListener(w: DialogInterface.OnDismissListener?): BaseAlertDialog {
        this.dismissListener = w
        return this
    }

    open fun showFragment(manager: FragmentManager) {
        // The only place fragment is assigned; dialogs shown with show() keep it null.
        fragment = DialogStateHandler.createFragmentFrom(DialogHandler(), manager)
    }

    open override fun show(): AlertDialog {
        val dialog = super.create()
        dialog.show()
        onDialogCreated(dialog)
        return dialog
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

    open fun onDialogCreated(dialog: AlertDialog) {
    }

    private inner class DialogHandler: DialogStateHandler() {
        override fun createDialog(): Dialog {
            return this@BaseAlertDialog.create()
        }

        override fun onStarted(byState: Boolean, dialog: Dialog) {
            onDialogCreated(dialog as AlertDialog)
        }

        override fun onDismissed(byState: Boolean, dialog: DialogInterface) {
            if (!byState) {
                this@BaseAlertDialog.dismissListener?.onDismiss(dialog)
            }
        }
    }
}
