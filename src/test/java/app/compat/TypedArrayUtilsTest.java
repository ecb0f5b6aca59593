/*
 * Checks under Robolectric that TypedArrayUtils reads a colour state list and a pixel size from
 * attributes taken out of a framework text appearance style.
 */
package app.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TypedArrayUtilsTest {
    @Test
    public void readsColourStateListAndDimensionFromAStyle() {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light);
        // Indices in the result follow this array's order: 0 is textSize and 1 is textColor.
        TypedArray a = c.obtainStyledAttributes(android.R.style.TextAppearance_Material_Body1,
                new int[]{android.R.attr.textSize, android.R.attr.textColor});
        ColorStateList colors = TypedArrayUtils.readColorStateList(c, a, 1);
        assertNotNull(colors);
        assertEquals(a.getColorStateList(1).getDefaultColor(), colors.getDefaultColor());
        // A result of -1 would mean the size was not read; 14 is what the style's text size
        // resolves to in this environment.
        assertEquals(14, TypedArrayUtils.readDimensionPixelSize(c, a, 0, -1));
        a.recycle();
    }
}
