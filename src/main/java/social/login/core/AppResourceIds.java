/*
 * Exposes two attribute ids of com.dorvinex.ichess.R as constants in this package.
 */
package social.login.core;

import com.dorvinex.ichess.R;

/**
 * Theme attributes the sign-in screen reads, in the generated R.
 */
public final class AppResourceIds {
    public static final int google_web_client_id = R.attr.google_web_client_id;
    public static final int login_background_drawable = R.attr.login_background_drawable;
}
