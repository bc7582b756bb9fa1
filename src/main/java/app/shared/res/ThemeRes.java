/*
 * Exposes the app's MyTheme style id outside the generated R class.
 */
package app.shared.res;

import com.dorvinex.ichess.R;

/**
 * Theme (style) resource ids of the generated R.
 */
public final class ThemeRes {
    public static final int MyTheme = R.style.MyTheme;
}
