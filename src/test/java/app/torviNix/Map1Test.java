package app.torviNix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class Map1Test {
    // Map1 logs a failed set-up as "Map.Err:" and stays open half built
    @Test
    public void opensWithEachMapService() {
        for (int service : new int[]{0, 2, 3, 4}) {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            main.getSharedPreferences(main.getString(R.string.Pref_FileName), 0).edit()
                    .putInt("MapService", service).commit();
            ShadowLog.clear();
            Map1 m = Robolectric.buildActivity(Map1.class).setup().visible().get();
            assertEquals("service " + service, "[]", ShadowLog.getLogsForTag("Map.Err:").toString());
            assertNotNull(m.distanceToggle);
        }
    }
}
