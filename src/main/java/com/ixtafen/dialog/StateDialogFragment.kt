/*
 * A DialogFragment that takes its dialog from a StateHandler and can rebuild that handler after
 * recreation. The handler constructor stores the handler and a Registration and registers it under
 * its tag; showIn adds the fragment with that tag. When the system recreates the fragment through
 * the no-argument constructor, onCreate finds the Registration in the static registry by tag,
 * builds a new handler and keeps the dialog only if restoreState accepts the saved bundle. Handler
 * data is merged into the saved bundle in onSaveInstanceState, and the Registration is attached
 * while the dialog exists and detached on a dismiss that happens before state is saved.
 */
package com.ixtafen.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import java.util.HashMap

/**
 * 状态弹窗 fragment
 */
class StateDialogFragment() : DialogFragment() {
    /**
     * Null after recreation through the no-argument constructor until onCreate rebuilds it.
     */
    private var stateHandler: StateHandler? = null
    private var registration: Registration? = null
    /**
     * True only for fragments recreated by the system; passed on to the handler in onStarted.
     */
    private var ownsDialog = true

    constructor(obj: StateHandler, instance: Registration) : this() {
        stateHandler = obj
        registration = instance
        ownsDialog = false
        register(instance)
    }

    /**
     * A plain dismiss commits a transaction, which is not allowed once state is saved, hence the
     * state-loss variant.
     */
    fun dismissSafely() {
        if (!isDetached && dialog != null) {
            if (isStateSaved) {
                dismissAllowingStateLoss()
            } else {
                dismiss()
            }
        }
    }

    /**
     * After state is saved, a fragment that still has a dialog counts as showing even if the
     * dialog itself is hidden.
     */
    fun isDialogShowing(): Boolean {
        return if (isDetached) {
            false
        } else {
            val dialog = dialog ?: return false
            isStateSaved || dialog.isShowing
        }
    }

    fun showIn(manager: FragmentManager) {
        if (manager.isDestroyed) {
            return
        }

        // A normal show would commit after state was saved, so the fragment is added with
        // commitAllowingStateLoss instead.
        if (manager.isStateSaved()) {
            manager.beginTransaction()
                .run {
                    add(this@StateDialogFragment, registration?.getDialogTag())
                    commitAllowingStateLoss()
                }
        } else {
            show(manager, registration?.getDialogTag())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null handler means the system recreated the fragment; the tag set in showIn is the key
        // into the registry.
        if (stateHandler == null) {
            //从 Dialog 保存的状态中重建 handler
            val registration = tag?.let {
                getRegistry()[it]
            }
            if (registration != null) {
                val builder = registration.getBuilder()
                val context = activity ?: requireContext()
                val handler = builder(context)

                if (handler.restoreState(savedInstanceState)) {
                    stateHandler = handler
                    this@StateDialogFragment.registration = registration
                } else {
                    //如果无法恢复状态，直接舍弃弹窗。
                    showsDialog = false
                    dismiss()
                    return
                }
            } else {
                //状态破坏，直接舍弃弹窗。
                showsDialog = false
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Lets Registration.showingFragment reach this fragment while its dialog exists.
        registration?.attach(this)
        // Falls back to the DialogFragment default dialog when there is no handler or it returns
        // null.
        return stateHandler?.createDialog()
            ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        stateHandler?.onDismissed(isStateSaved, dialog)

        // Detaching clears the fragment reference and args; this is skipped once state is saved,
        // so both stay set across recreation.
        if (!isStateSaved) {
            (registration ?: tag?.let { getRegistry()[it] })
                ?.detach()
        }

        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Handler data shares the bundle with the fragment's own state and comes back as
        // savedInstanceState in onCreate.
        stateHandler?.saveState()?.let { outState.putAll(it) }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            stateHandler?.onStarted(ownsDialog, it)
        }
    }

    /**
     * Per-tag shared record holding the handler builder, argCount argument slots and the fragment
     * currently showing.
     */
    class Registration(
        private val tag: String,
        argCount: Int,
        private val createBuilder: (Context) -> StateHandler
    ) {
        private var fragment: StateDialogFragment? = null
        val args = arrayOfNulls<Any>(argCount)

        fun attach(showingFragment: StateDialogFragment) {
            this.fragment = showingFragment
        }

        fun detach() {
            fragment = null
            args.fill(null)
        }

        fun getBuilder() = createBuilder

        fun getDialogTag() = tag

        fun <C: FragmentActivity> activityOrDefault(default: C) =
            showingFragment
                ?.activity
                .let { it as? C }
                ?: default

        /**
         * Yields the fragment only while showsDialog is true, so a fragment that onCreate
         * discarded never counts as showing.
         */
        val showingFragment
            get() = fragment?.takeIf { it.showsDialog }
    }

    interface StateHandler {
        fun createDialog(): Dialog?

        /**
         * 保存当前 Dialog 的状态。
         *
         * 用于在进程回收时保存当前 Dialog 的状态，类似 [onSaveInstanceState]
         *
         * @return 返回保存的状态。
         */
        fun saveState(): Bundle?

        /**
         * 从已保存了状态的 [Bundle] 中返回恢复状态。
         *
         * 用于在重启后恢复进程回收前的状态并准备显示
         *
         * @return 若返回 true，则表示状态已恢复完毕，可以正常显示弹窗了；
         * 否则直接舍弃弹窗。
         */
        fun restoreState(savedState: Bundle?): Boolean

        fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {}
        fun onStarted(ownsDialog: Boolean, dialog: Dialog) {}
    }

    companion object {
        /**
         * A static map, so a Registration must be registered again in a new process before a
         * recreated fragment can find it by tag.
         */
        private val registry = HashMap<String, Registration>()

        /**
         * The first registration for a tag wins; later ones with the same tag are ignored, so
         * every fragment with that tag shares one Registration.
         */
        fun register(instance: Registration) {
            if (getRegistry().containsKey(instance.getDialogTag())) {
                return
            }
            getRegistry()[instance.getDialogTag()] = instance
        }

        fun getRegistry() = registry
    }
}
