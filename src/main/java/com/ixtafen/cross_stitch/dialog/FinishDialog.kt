package com.ixtafen.cross_stitch.dialog

import android.content.Context
import com.inapp.cross.stitch.jrtt.R

/**
 * The picture is finished: tells the coins it earned. "Share" answers the callback with 1.
 */
class FinishDialog(context: Context, coins: Int) : BaseAlertDialog(context) {
    init {
        setTitle(R.string.finish_title)
        setMessage(context.getString(R.string.finish_msg, coins))
        setPositiveButton(R.string.share) { _, _ -> call(1) }
        setNegativeButton(R.string.ok, null)
    }
}
