package com.ixtafen.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.FragmentManager

/**
 * 抽象了 [StateDialogFragment.StateHandler] 的一些操作，
 * 使得一般情况下只需要实现 [createDialog] 即可。
 */
abstract class DialogStateHandler : StateDialogFragment.StateHandler {
    /**
     * 恢复状态。
     *
     * 此方法直接返回了 `false`，即重建后直接舍弃弹窗。
     *
     * @return 是否可以继续显示弹窗
     */
    override fun restoreState(savedState: Bundle?): Boolean {
        return false
    }

    /**
     * 保存 Dialog 当前状态。
     *
     * 此方法一般应被替换为任务内产生的数据（如有）。
     *
     * @implNote
     * [StateDialogFragment]
     * 已经在 [onSaveInstanceState][com.ixtafen.dialog.StateDialogFragment.onSaveInstanceState]
     * 中保存了 Dialog 的状态。
     *
     * @return 若返回 `null`，则表示无需维护任务数据
     *
     * @see createDialog
     */
    override fun saveState(): Bundle? {
        return null
    }

    /**
     * Wraps an existing Dialog. Because restoreState returns false, it is dropped rather than
     * rebuilt after recreation.
     */
    class PlainDialogHandler(
        private val dialog: Dialog
    ): DialogStateHandler() {
        override fun createDialog() = dialog
    }

    /**
     * Both callbacks ignore stateSaved and ownsDialog, so onDismiss also runs for a dismissal that
     * happens while state is being saved.
     */
    class CallbackDialogHandler(
        private val dialog: Dialog,
        private val onDismissCallback: (() -> Unit)?,
        private val onStartedCallback: (() -> Unit)?
    ): DialogStateHandler() {
        override fun createDialog() = dialog
        override fun onDismissed(stateSaved: Boolean, dialog: DialogInterface) {
            onDismissCallback?.invoke()
        }
        override fun onStarted(ownsDialog: Boolean, dialog: Dialog) {
            onStartedCallback?.invoke()
        }
    }

    /**
     * 创建状态弹窗。
     *
     * 其提供了此类弹窗的默认构造例程。
     */
    companion object {
        /**
         * Every fragment made by these factories shares this one registration, so attach keeps
         * only the most recently created fragment, and any dismissal clears it. On recreation its
         * builder makes an empty Dialog whose handler refuses to restore, so the fragment is
         * discarded.
         */
        private val DefaultRegistration = StateDialogFragment.Registration(
            tag = "SimpleTag",
            argCount = 0,
            createBuilder = { PlainDialogHandler(Dialog(it)) }
        )

        fun getDefaultRegistration() = DefaultRegistration

        val factory get() = this

        fun show(handler: DialogStateHandler, manager: FragmentManager) = createFragmentFrom(handler, manager)

        fun create(handler: DialogStateHandler, manager: FragmentManager) = createFragmentFrom(handler, manager)

        fun showDialog(dialog: Dialog, manager: FragmentManager, onDismiss: (() -> Unit)?, onStarted: (() -> Unit)?) =
            createFragmentWithCallbacks(dialog, manager, onDismiss, onStarted)

        /**
         * 立刻创建一个弹窗。
         *
         * @param dialog 要创建的弹窗
         * @param manager fragment 的 [FragmentManager]
         */
        fun createFragment(
            dialog: Dialog,
            manager: FragmentManager
        ): StateDialogFragment {
            // Shown at once. A manager whose state is saved gets a state-loss add, and a destroyed
            // manager leaves the fragment unshown.
            return StateDialogFragment(PlainDialogHandler(dialog), getDefaultRegistration())
                .also { it.showIn(manager) }
        }

        /**
         * 立刻创建一个弹窗，并在其被取消时执行 [onDismiss] 回调。
         *
         * @param dialog 要创建的弹窗
         * @param manager fragment 的 [FragmentManager]
         * @param onDismiss 在弹窗被取消时执行的回调。若传入 `null` 则表示不执行
         */
        fun createFragmentWithDismiss(
            dialog: Dialog,
            manager: FragmentManager,
            onDismiss: (() -> Unit)?
        ): StateDialogFragment {
            return StateDialogFragment(CallbackDialogHandler(dialog, onDismiss, null), getDefaultRegistration())
                .also { it.showIn(manager) }
        }

        /**
         * 立刻创建一个弹窗，并在其[被取消][onDismiss]时和[显示][onStarted]时执行回调。
         *
         * @param dialog 要创建的弹窗
         * @param manager fragment 的 [FragmentManager]
         * @param onDismiss 在弹窗被取消时执行的回调。若传入 `null` 则表示不执行
         * @param onStarted 在弹窗显示时执行的回调。若传入 `null` 则表示不执行
         */
        fun createFragmentWithCallbacks(
            dialog: Dialog,
            manager: FragmentManager,
            onDismiss: (() -> Unit)?,
            onStarted: (() -> Unit)?
        ): StateDialogFragment {
            return StateDialogFragment(CallbackDialogHandler(dialog, onDismiss, onStarted), getDefaultRegistration())
                .also { it.showIn(manager) }
        }

        /**
         * 立刻创建一个弹窗。
         *
         * @param dialogCreator 用于获取 [createDialog] 方法返回的弹窗来显示。
         * @param manager fragment 的 [FragmentManager]
         */
        fun createFragmentFrom(
            dialogCreator: DialogStateHandler,
            manager: FragmentManager
        ): StateDialogFragment {
            // dialogCreator serves only this instance. Recreation still uses the default
            // registration's builder, not this handler.
            return StateDialogFragment(dialogCreator, getDefaultRegistration())
                .also { it.showIn(manager) }
        }
    }
}
