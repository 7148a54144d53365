/*
 * A single back-press hook that returns a Boolean to its caller.
 */
package com.ixtafen.cross_stitch.listener

interface BackPressListener {
    fun onBackPressed(): Boolean
}
