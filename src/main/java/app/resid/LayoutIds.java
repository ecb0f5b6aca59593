package app.resid;

public final class LayoutIds
{
    public static final int wgsDialogLayout;

    static
    {
        // Set in a static initializer, so the field is not a compile-time constant and callers
        // read it at runtime.
        wgsDialogLayout = 2131492916;
    }
}
