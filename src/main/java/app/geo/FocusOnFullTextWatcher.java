/*
 * Moves focus from one text field to the next once the edited text reaches minLength characters,
 * which defaults to 2; the check runs after every change.
 */
package app.geo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FocusOnFullTextWatcher implements TextWatcher {
    public FocusOnFullTextWatcher(EditText sourceField, EditText focusField) {
        source=sourceField; nextField=focusField;
    }
    private EditText source, nextField;
    int minLength=2;
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Any exception from the length check or the focus request is swallowed, so editing
            // continues.
            if (s.toString().length()>=minLength) nextField.requestFocus();
        } catch (Exception ex) {}
    }
}
