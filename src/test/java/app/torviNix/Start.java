/*
 * Needs native graphics mode, because the drawn pixels are saved. Main is always built first and
 * is replaced only when the property names one of Main.screens. The PNG takes its name from the
 * activity actually built, and the printed tree follows the view hierarchy depth by depth.
 */
package app.torviNix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program in its host (not part of the test suite): builds Main, or with
 * -Dscreen=NAME the screen of that class opened through Main's menu, prints the texts on screen
 * and writes target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("screen", "");
        Activity a = Robolectric.buildActivity(Main.class).setup().get();
        // A name matching no entry, including the empty default, keeps Main.
        for (Class<?> s : Main.screens)
            if (s.getSimpleName().equals(name))
                a = Robolectric.buildActivity(s.asSubclass(Activity.class), FromMain.menuIntent(s)).setup().get();
        View root = a.getWindow().getDecorView();
        // EXACTLY specs force the same 480 by 800 size the bitmap has, so the whole tree fits the
        // picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        // The file is named after the activity built, so it is Main.png when no screen matched.
        try (FileOutputStream out = new FileOutputStream("target/screens/" + a.getClass().getSimpleName() + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root, "");
    }

    static void print(View v, String ind) {
        // Only visible TextViews are printed, which takes in subclasses such as Button and
        // EditText. Each level of depth adds one space of indent.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            System.out.println(ind + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
