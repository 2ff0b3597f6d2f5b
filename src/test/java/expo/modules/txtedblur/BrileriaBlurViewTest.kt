/*
 * Checks a BrileriaBlurView created through Expo's view props. On the first draw pass it finds its
 * source view by React native ID, becomes visible, and turns its surfaceColor prop into a tint.
 * The private fields source and surfaceTint are read by reflection.
 */
package expo.modules.txtedblur

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.brileria.app.MainActivity
import com.facebook.react.R
import eightbitlab.com.blurview.BlurView
import expo.modules.ReactActivityDelegateWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrileriaBlurViewTest {
  /**
   * Reflection ties the test to these field names, so renaming them in BrileriaBlurView breaks it.
   */
  private fun field(view: BrileriaBlurView, name: String) =
    BrileriaBlurView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(view)

  @Test
  fun bindsToItsSourceAndTintsOnPreDraw() {
    // JavaScript's part: render a view with nativeID "feed" and a blur view over it.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val delegate = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    // A decoy with another native ID, added first, shows that the view matches by ID and not by
    // position among its siblings.
    val other = FrameLayout(activity).apply { setTag(R.id.view_tag_native_id, "other") }
    val feed = FrameLayout(activity).apply { setTag(R.id.view_tag_native_id, "feed") }
    val view = delegate.appContext.createView("BrileriaBlur") as BrileriaBlurView
    delegate.appContext.setProp("BrileriaBlur", view, "sourceId", "feed")
    delegate.appContext.setProp("BrileriaBlur", view, "surfaceColor", "#FF0000")
    listOf(other, feed, view).forEach(delegate.rootView::addView)
    // Before any draw pass the inner BlurView stays invisible, since no source has been bound yet.
    val blur = view.getChildAt(0) as BlurView
    assertEquals(View.INVISIBLE, blur.visibility)

    // Idling the main looper runs the pending layout and pre-draw callbacks that bind the source.
    shadowOf(Looper.getMainLooper()).idle()

    assertSame(feed, field(view, "source"))
    assertEquals(View.VISIBLE, blur.visibility)
    // The parsed colour's red, green and blue are kept but its full alpha is replaced: #FF0000
    // gives argb(0xb8, 255, 0, 0).
    assertEquals(Color.argb(0xb8, 255, 0, 0), field(view, "surfaceTint"))
    assertThrows(IllegalArgumentException::class.java) {
      delegate.appContext.setProp("BrileriaBlur", view, "surfaceColor", "not a colour")
    }
    // Turning on topFade leaves clipToOutline off.
    delegate.appContext.setProp("BrileriaBlur", view, "topFade", true)
    assertFalse(view.clipToOutline)
  }
}
