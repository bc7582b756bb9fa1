/*
 * One static check that is true only when an AccessibilityManager exists, is enabled and has touch
 * exploration on; a missing system service counts as off.
 */
package lib.chess.common.access;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * State of the system's accessibility services.
 */
public class AccessibilityState {
    /** Whether touch exploration (e.g. TalkBack's explore by touch) is on. */
    public static boolean isTouchExplorationOn(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
