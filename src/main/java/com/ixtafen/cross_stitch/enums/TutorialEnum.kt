/*
 * Lists the four tutorial pages in order, each pairing a bundled video path with title and message
 * string resources.
 */
package com.ixtafen.cross_stitch.enums

import com.inapp.cross.stitch.jrtt.R

enum class TutorialEnum(val video: String, val title: Int, val msg: Int) {
    PAGER_1("video/click.mp4", R.string.tip_title_1, R.string.tip_message_1),
    PAGER_2("video/move.mp4", R.string.tip_title_2, R.string.tip_message_2),
    PAGER_3("video/fill.mp4", R.string.tip_title_3, R.string.tip_message_3),
    PAGER_4("video/unpick.mp4", R.string.tip_title_4, R.string.tip_message_4);
}
