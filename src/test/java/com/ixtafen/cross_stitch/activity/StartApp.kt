package com.ixtafen.cross_stitch.activity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts the app from its launcher intent and prints the screen; each
 * name in -Dtaps=a,b (a view's id name or text) is tapped in turn and the screen printed again.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val host = AppHost().start()
        println(host.screen())
        System.getProperty("taps").orEmpty().split(',').filter { it.isNotBlank() }.forEach {
            host.tap(it.trim())
            println(host.screen())
        }
    }
}
