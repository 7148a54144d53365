/*
 * Hosts a builder's dialog in a DialogFragment so it can survive activity recreation. When the app
 * creates the fragment it registers the DialogInstance under its tag; when the system recreates it
 * through the no-argument constructor, onCreate looks the instance up by tag, asks createBuilder
 * for a fresh builder and lets it restore from the saved bundle. Lifecycle callbacks are forwarded
 * to the DialogHandler, while the DialogInstance tracks the attached fragment and shared value
 * slots.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class StateDialogFragment : DialogFragment {
    /**
     * True only for the no-argument constructor, which the system uses when restoring the
     * fragment.
     */
    private val systemCreated: Boolean
    private var instance: DialogInstance?
    private var builder: DialogHandler?

    constructor() {
        this.systemCreated = true
        this.builder = null
        this.instance = null
    }

    constructor(obj: DialogHandler, instance: DialogInstance) {
        this.systemCreated = false
        this.builder = obj
        this.instance = instance
        register(instance)
    }

    /**
     * Holds the value slots for one dialog kind and the fragment currently showing it.
     */
    class DialogState(size: Int) {
        val values = arrayOfNulls<Any>(size)
        var fragment: StateDialogFragment? = null
    }

    class DialogInstance(
            val tag: String,
            size: Int,
            val createBuilder: (Context) -> DialogHandler
    ) {
        var clearOnDismiss = true
        var shown = false
        var state = DialogState(size)
        val values: Array<Any?> get() = state.values

        fun attach(showingFragment: StateDialogFragment) {
            state.fragment = showingFragment
        }

        fun detach() {
            state.fragment = null
            // With clearOnDismiss false the stored listeners outlive the dialog and remain for a
            // later restoreState.
            if (clearOnDismiss) {
                values.fill(null)
            }
        }

        fun getShowingFragment(): StateDialogFragment? {
            return state.fragment?.takeIf { it.showsDialog }
        }
    }

    interface DialogHandler {
        fun saveState(): Bundle
        fun createDialog(): Dialog
        fun restoreState(savedInstanceState: Bundle?): Boolean
        fun onDismissed(stateSaved: Boolean, dialog: DialogInterface)
        fun onShown(systemCreated: Boolean, dialog: Dialog)
    }

    fun dismissSafely() {
        // There is nothing to dismiss once the fragment is detached, or when it has neither a
        // dialog nor a place in a manager.
        if (isDetached || (dialog == null && !isAdded)) {
            return
        }
        // After state is saved a normal dismiss commits a transaction that throws, so the
        // state-loss variant is used.
        if (isStateSaved) {
            dismissAllowingStateLoss()
        } else {
            dismiss()
        }
    }

    fun showDialog(manager: FragmentManager) {
        if(manager.isDestroyed){
            return
        }
        // show would commit normally and fail after state is saved, so the fragment is added with
        // commitAllowingStateLoss instead.
        if(manager.isStateSaved){
            manager.beginTransaction().apply {
                add(this@StateDialogFragment, instance?.tag)
            }.commitAllowingStateLoss()
        }else{
            val tag = instance?.tag
            show(manager, tag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (builder != null) {
            return
        }
        val name = getTag()
        val instance = name?.let { instances[it] }

        // No instance is registered for this tag, so the fragment stays but shows no dialog.
        if (instance == null) {
            showsDialog = false
            return
        }
        val builder = instance.createBuilder(activity ?: requireContext())
        if (!builder.restoreState(savedInstanceState)) {
            showsDialog = false
            dismissSafely()
            return
        }

        this.builder = builder
        this.instance = instance
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        instance?.attach(this)

        return builder?.createDialog() ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        builder?.onDismissed(isStateSaved, dialog)

        // A dismissal during saved state keeps the instance attached with its values, so the
        // recreated fragment can restore them.
        if (!isStateSaved) {
            (instance ?: getTag()?.let { instances[it] })?.detach()
        }
        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        builder?.saveState()?.let {
            outState.putAll(it)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        // onStart runs on every start, so onShown can fire more than once for the same dialog.
        builder?.onShown(systemCreated, dialog)
    }

    companion object {
        // Dialog instances by tag, used to rebuild the dialog when the fragment is recreated
        val instances = HashMap<String, DialogInstance>()

        fun register(instance: DialogInstance) {
            // The first registration for a tag wins; later instances with the same tag are not
            // stored.
            if (instances.containsKey(instance.tag)) {
                return
            }
            instances[instance.tag] = instance
        }
    }
}
