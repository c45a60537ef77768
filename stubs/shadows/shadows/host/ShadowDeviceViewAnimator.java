package shadows.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's own ViewAnimator in place of Robolectric's: that one keeps the shown child in a
 * field of its own, so ViewSwitcher.getNextView (which reads the framework's field) hands out the
 * shown child, and a TextSwitcher's new text lands in the hidden one. This shadow implements
 * nothing, so the framework's code runs as on a phone.
 */
@Implements(ViewAnimator.class)
public class ShadowDeviceViewAnimator extends ShadowViewGroup {
}
