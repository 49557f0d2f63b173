package org.privetro.screen

import android.widget.FrameLayout
import org.privetro.MainActivity
import java.util.ArrayDeque

/** Keeps the stack of full-screen pages shown over the canvas, in the activity's overlay container. */
class ScreenHost(private val activity: MainActivity, private val container: FrameLayout) {

    @JvmField
    val stack = ArrayDeque<Screen>()

    /** The screen on top, or null while the canvas shows. */
    fun top(): Screen? = stack.peek()

    fun push(screen: Screen) {
        container.addView(
            screen,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        stack.push(screen)
        screen.onAttached(activity)
    }

    fun pop() {
        val screen = stack.poll() ?: return
        container.removeView(screen)
        screen.onDetached()
        top()?.onShown()
    }

    fun closeTop() = pop()

    /** The back key asks the top screen first; true means it was handled there. */
    fun onBack(): Boolean = top()?.onBack() == true
}
