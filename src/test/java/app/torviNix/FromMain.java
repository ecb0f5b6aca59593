package app.torviNix;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Opens a screen the way a user does: Main starts, and a tap on the screen's menu group starts it. */
public class FromMain {
    public static Intent menuIntent(Class<?> screen) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ExpandableListView menu = main.findViewById(R.id.main_menu);
        int group = java.util.Arrays.asList(Main.screens).indexOf(screen);
        menu.performItemClick(null, group, group);
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started == null || !started.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("the menu did not start " + screen.getName());
        return started;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, menuIntent(screen)).setup().get();
    }
}
