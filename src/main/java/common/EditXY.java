package common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import app.wgs.InputHelper;

/**
 * A digit field for X or Y that passes focus on to the next field once n characters are typed
 * (7 for X, 6 for Y).
 */
public class EditXY extends EditText {
    public EditXY(Context context) { super(context); }
    public EditXY(Context context, AttributeSet attrs) { super(context, attrs); }
    public EditXY(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setAutoAdvance(int n, EditText next) {
        addTextChangedListener(new InputHelper.AutoAdvanceWatcher(this, next, n));
    }
}
