/*
 * Holds int identifiers for XML resources as public static final compile-time constants, which
 * callers read directly and which are inlined into their compiled classes; all the values lie
 * between 2132082688 and 2132082697.
 */
package app.resources;

public final class XmlRes {
    public static final int analytics_tracker = 2132082688;
    public static final int image_share_filepaths = 2132082689;
    public static final int main_settings = 2132082690;
    public static final int network_security_config = 2132082691;
    public static final int provider_paths = 2132082692;
    public static final int standalone_badge = 2132082694;
    public static final int standalone_badge_gravity_bottom_end = 2132082695;
    public static final int standalone_badge_gravity_bottom_start = 2132082696;
    public static final int standalone_badge_gravity_top_start = 2132082697;
}
