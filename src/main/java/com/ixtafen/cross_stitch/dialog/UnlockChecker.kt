/*
 * Reports whether the given position is unlocked, with optional extra arguments.
 */
package com.ixtafen.cross_stitch.dialog

interface UnlockChecker {

    fun isUnlocked(position: Int, vararg args: Any): Boolean

    companion object
}
