/*
 * Base for policy dialog builders that collects arguments and listeners and acts as the
 * DialogHandler a StateDialogFragment calls back into. show2 hosts the dialog in a
 * StateDialogFragment when the context is a FragmentActivity and otherwise shows a plain Dialog.
 * Listeners go into the shared DialogInstance value slots and the arguments go into the fragment's
 * saved state, so a builder recreated through createBuilder gets both back in restoreState.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.fragment.StateDialogFragment.DialogHandler
import com.ixtafen.policy.dialog.fragment.StateDialogFragment.DialogInstance

abstract class BaseDialogBuilder(
        protected val context: Context,
        protected val dialogInstance: DialogInstance
) : DialogHandler {
    protected val arguments = Bundle()
    private var showListener: DialogInterface.OnShowListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    protected var fragment: StateDialogFragment? = null
        private set
    val showingContext: Context
        get() {
            // Prefers the activity of the fragment currently showing this dialog kind, then that
            // fragment's context, then the builder's own context.
            return dialogInstance.getShowingFragment()?.let { it.activity ?: it.requireContext() } ?: context
        }

    abstract fun buildDialog(bundle: Bundle): Dialog

    override fun createDialog(): Dialog {
        val dialog = buildDialog(arguments)
        dialog.window?.run {
            // These flags are set only through createDialog; createDialogNow returns the dialog
            // without them.
            addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        return dialog
    }

    override fun saveState(): Bundle {
        // Listeners can't go into the bundle, so they are kept on the dialog instance
        dialogInstance.values[0] = dismissListener
        dialogInstance.values[1] = showListener
        return arguments
    }

    fun putArguments(bundle: Bundle): BaseDialogBuilder {
        arguments.putAll(bundle)
        return this
    }

    protected open fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): BaseDialogBuilder {
        this.dismissListener = onDismissListener
        return this
    }

    protected open fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): BaseDialogBuilder {
        this.showListener = onShowListener
        return this
    }

    fun setSupportInstanceState(supported: Boolean = true): BaseDialogBuilder {
        arguments.putBoolean(KEY_FRAGMENT_SAVED_STATE, supported)
        return this
    }

    override fun restoreState(savedInstanceState: Bundle?): Boolean {
        // Only state saved after setSupportInstanceState(true) is restored; returning false makes
        // the fragment dismiss itself.
        if (savedInstanceState?.getBoolean(KEY_FRAGMENT_SAVED_STATE, false) == true) {
            (dialogInstance.values[0] as? DialogInterface.OnDismissListener)?.let {
                setOnDismissListener(it)
            }

            (dialogInstance.values[1] as? DialogInterface.OnShowListener)?.let {
                setOnShowListener(it)
            }

            arguments.putAll(savedInstanceState)

            return true
        }

        return false
    }

    override fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {
        // When the dismissal happens with state saved, the listener is skipped and shown stays
        // true, so show2 with saved state support will not add a second fragment.
        if (!stateSaved) {
            dismissListener?.onDismiss(dialog)
            dialogInstance.shown = false
        }
    }

    override fun onShown(systemCreated: Boolean, dialog: Dialog) {
        showListener?.onShow(dialog)
        dialogInstance.shown = true
    }

    fun createDialogNow(): Dialog {
        return buildDialog(arguments)
    }

    fun show() = show2()

    fun show2() {
        if (context is FragmentActivity) {
            // Skipped only when state support is on and a dialog of this kind is marked shown, so
            // a dialog the system will restore is not shown twice.
            if (arguments.getBoolean(KEY_FRAGMENT_SAVED_STATE, false) && dialogInstance.shown) {
                return
            }

            fragment = StateDialogFragment(this, dialogInstance).also {
                it.showDialog(context.supportFragmentManager)
            }
        } else {
            createDialog().show()
        }
    }

    companion object {
        const val KEY_FRAGMENT_SAVED_STATE = "supportInstanceStateTag"
    }
}
