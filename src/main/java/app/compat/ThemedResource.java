package app.compat;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * A context themed with the style resource that a styled attribute references.
 */
public class ThemedResource extends ContextThemeWrapper {
    public ThemedResource(Context context, int resId) {
        super(context, resId);
    }
}
