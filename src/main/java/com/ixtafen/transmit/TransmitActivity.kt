package com.ixtafen.transmit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hands data and flags to the next screen, starts it, reads them there, and takes the flags a
 * child screen sends back. Pending data is cleared once the next screen has been started.
 */
open class TransmitActivity : AppCompatActivity() {
    private val pendingExtras = Bundle()
    private var pendingFlags = 0
    private var pendingTag: String? = null
    private var pendingIntentFlags = 0
    private var sentFlags = 0

    /** Flags a child screen sent back with [sendTransmitFlag]; cleared once they are handled. */
    protected var returnedFlags = 0

    /** Puts [value] under [key] for the next screen; with [enabled] false the key is left out. */
    fun transmit(key: String, enabled: Boolean, value: Long) {
        if (enabled) pendingExtras.putLong(key, value)
    }

    fun removeTransmit(key: String) = pendingExtras.remove(key)

    fun setTransmitTag(tag: String) {
        pendingTag = tag
    }

    fun setTransmitFlag(flag: Int, enabled: Boolean) {
        if (enabled) pendingFlags = pendingFlags or flag
    }

    fun addIntentFlags(flags: Int) {
        pendingIntentFlags = pendingIntentFlags or flags
    }

    /** Starts [cls] with the pending data and flags, then clears them. */
    fun launchActivity(cls: Class<out Activity>) {
        val intent = Intent(this, cls).putExtras(pendingExtras).addFlags(pendingIntentFlags)
            .putExtra(EXTRA_FLAGS, pendingFlags)
        pendingTag?.let { intent.putExtra(EXTRA_TAG, it) }
        pendingExtras.clear()
        pendingFlags = 0
        pendingTag = null
        pendingIntentFlags = 0
        startActivityForResult(intent, REQUEST_TRANSMIT)
    }

    fun getTransmitLong(key: String): Long? =
        intent.extras?.takeIf { it.containsKey(key) }?.getLong(key)

    /** Flags this screen was started with, or that a child screen sent back. */
    fun hasTransmitFlag(flag: Int): Boolean =
        (intent.getIntExtra(EXTRA_FLAGS, 0) or returnedFlags) and flag == flag

    /** Sends [flag] back to the screen that started this one; safe from any thread. */
    fun sendTransmitFlag(flag: Int) {
        synchronized(this) {
            sentFlags = sentFlags or flag
            setResult(RESULT_OK, Intent().putExtra(EXTRA_FLAGS, sentFlags))
        }
    }

    fun finishPage() = finish()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TRANSMIT) {
            returnedFlags = returnedFlags or (data?.getIntExtra(EXTRA_FLAGS, 0) ?: 0)
        }
    }

    companion object {
        private const val REQUEST_TRANSMIT = 0x7e57
        private const val EXTRA_FLAGS = "transmit_flags"
        private const val EXTRA_TAG = "transmit_tag"
    }
}
