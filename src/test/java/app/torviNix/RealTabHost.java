package app.torviNix;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (src/test/resources/robolectric.properties): TabHost and its TabSpec run their own
 * Android code. Robolectric's built-in ShadowTabHost keeps the tabs in a list and never puts their
 * indicators into the TabWidget, so a screen that sizes its tabs (Activity_WGS84_to_SK42) fails.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
