/*
 * Gives text fields two aids: a short red flash that ends by focusing the field, and a text
 * watcher that moves focus to a following field once enough characters are typed.
 */
package app.wgs;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputHelper
{
    /**
     * Tints the field red at once, then after 200 ms on the main looper gives it focus and
     * restores the caller's normalColor.
     */
    public static void flashField(EditText field, int normalColor)
    {
        field.setBackgroundColor(Color.argb(120, 250, 0, 0));

        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                field.requestFocus();
                field.setBackgroundColor(normalColor);
            }
        }, 200);
    }

    // Moves focus to the next field once the text reaches maxLength
    public static class AutoAdvanceWatcher implements TextWatcher
    {
        private EditText sourceField = null;
        private EditText nextField = null;
        int maxLength;

        public AutoAdvanceWatcher(EditText sourceField, EditText nextField, int maxLength)
        {
            this.sourceField = sourceField;
            this.nextField = nextField;
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        /**
         * Focus moves when the length reaches or passes maxLength; a maxLength of zero or less
         * turns this off, and any exception thrown here is ignored.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            try
            {
                if (maxLength > 0 && s.toString().length() >= maxLength)
                    nextField.requestFocus();
            }
            catch (Exception e)
            {
            }
        }
    }
}
