/*
 * Receives ad-close notifications with reward, close and impression flags plus category.
 */
package com.ixtafen.abstractadlib

interface AdCloseListener {
    fun onAdClosed(isRewarded: Boolean, closed: Boolean, impression: Boolean, category: String)
}
