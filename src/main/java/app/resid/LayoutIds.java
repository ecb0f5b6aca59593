/*
 * Exposes the coordinate dialog's layout id, assigned once at class load.
 */
package app.resid;

import app.torviNix.R;

public final class LayoutIds
{
    public static final int wgsDialogLayout;

    static
    {
        wgsDialogLayout = R.layout.dialog_wgs_to_krd;
    }
}
