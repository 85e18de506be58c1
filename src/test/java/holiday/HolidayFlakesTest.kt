/*
 * Builds a 300×600 container, starts DialogHelper on it and fires the repeat listeners of the
 * first item's first animator by hand. It then checks that the icon is put back at the container's
 * y minus the item's offset, with an x inside the container's width.
 */
package holiday

import android.animation.ValueAnimator
import android.widget.FrameLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each time a holiday flake's fall repeats, it starts again just above the container at a new x. */
@RunWith(RobolectricTestRunner::class)
class HolidayFlakesTest {
    @After fun stopDi() = stopKoin()

    @Test
    fun aRepeatingFlakeStartsAgainAboveTheContainer() {
        val container = FrameLayout(RuntimeEnvironment.getApplication())
        container.layout(0, 0, 300, 600)
        val helper = DialogHelper(container)
        helper.start()
        val flake = helper.items[0] as DialogItem
        val fall = flake.animators[0] as ValueAnimator
        // The icon is first moved to y 400, so the reset can be seen to change it.
        flake.icon.y = 400f
        fall.listeners.forEach { it.onAnimationRepeat(fall) }
        assertEquals(container.y - flake.offset, flake.icon.y, 0f)
        assertTrue(flake.icon.x >= 0f && flake.icon.x < 300f)
    }
}
