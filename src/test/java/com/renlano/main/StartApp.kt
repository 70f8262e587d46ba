package com.renlano.main

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (see README): launches the launcher activity as a phone would, against the
 * backend stand-in, follows the screens it opens and prints each; a screenshot of the last one goes
 * to target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        Host.backend()
        val host = Host()
        host.launch(SplashScreenActivity::class.java)
        var shown = 0
        host.waitFor(15000) {
            while (shown < host.screens.size) println("screen: " + host.screens[shown++])
            host.current !is SplashScreenActivity
        }
        host.waitFor(3000) { false }
        while (shown < host.screens.size) println("screen: " + host.screens[shown++])
        println("now: " + host.screen())
        host.screenshot(File("target/screen.png"))
        println("screenshot: target/screen.png")
        host.close()
    }
}
