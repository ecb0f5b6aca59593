// Stand-in for crystalrangeseekbar's bubble-thumb range seek bar (the library is not served here): the range seek bar whose dragged thumb swells.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class BubbleThumbRangeSeekbar extends CrystalRangeSeekbar {
    public BubbleThumbRangeSeekbar(Context context) { this(context, null); }

    public BubbleThumbRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        pressedScale = 1.3f;
    }
}
