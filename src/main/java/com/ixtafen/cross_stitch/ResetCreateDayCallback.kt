/*
 * Ignores both arguments and stores today's day index as firstDate.
 */
package com.ixtafen.cross_stitch

object ResetCreateDayCallback : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
        Preferences.firstDate.value = Preferences.today
    }
}
