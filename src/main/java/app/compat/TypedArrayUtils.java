package app.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Helpers for reading colors, dimensions and drawables from styled attributes.
 */
public class TypedArrayUtils {
    /**
     * A referenced resource is loaded through AppCompatResources first. A literal color, an absent
     * attribute or a null load falls back to the array's own value.
     */
    public static ColorStateList readColorStateList(
            Context context, TypedArray styledAttributes, int tintAttr) {
        if (styledAttributes.hasValue(tintAttr)) {
            final int colorStateSet =
                    styledAttributes.getResourceId(tintAttr, 0);

            // getResourceId returns 0 when the attribute holds a literal value rather than a
            // reference.
            if (colorStateSet != 0) {
                ColorStateList stateList = AppCompatResources.getColorStateList(context, colorStateSet);
                if (stateList != null) {
                    return stateList;
                }
            }
        }

        return styledAttributes.getColorStateList(tintAttr);
    }

    /**
     * Same lookup order as readColorStateList, for a TintTypedArray.
     */
    public static ColorStateList readColorStateListCompat(
            Context context, TintTypedArray styledAttributes, int tintAttr) {
        if (styledAttributes.hasValue(tintAttr)) {
            final int colorStateSet =
                    styledAttributes.getResourceId(tintAttr, 0);
            if (colorStateSet != 0) {
                ColorStateList stateList = AppCompatResources.getColorStateList(context, colorStateSet);
                if (stateList != null) {
                    return stateList;
                }
            }
        }

        // Fall back to the attribute's own color value
        return styledAttributes.getColorStateList(tintAttr);
    }

    /** Read a {@link TypedArray}'s dimension, resolving theme attribute references. */
    public static int readDimensionPixelSize(
            Context context, TypedArray styledAttributes, int idx, int defaultValue) {
        // A theme attribute reference is resolved against the theme, then read as px.
        TypedValue typedValue = new TypedValue();
        // getValue is false when the index has no value, and the plain read then returns
        // defaultValue.
        if (styledAttributes.getValue(idx, typedValue)) {
            if (typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                // Only one attribute is requested, so its value sits at index 0. The array is
                // recycled right after the read because TypedArrays are pooled.
                TypedArray dimensionAttr = context.getTheme()
                        .obtainStyledAttributes(new int[] { typedValue.data });
                int size = dimensionAttr.getDimensionPixelSize(0, defaultValue);
                dimensionAttr.recycle();
                return size;
            }
        }
        return styledAttributes.getDimensionPixelSize(idx, defaultValue);
    }

    /**
     * Returns the referenced drawable when it loads, otherwise whatever the array itself resolves
     * for the attribute.
     */
    public static Drawable readDrawable(Context context, TypedArray styledAttributes, int attr) {
        if (styledAttributes.hasValue(attr)) {
            final int resourceId = styledAttributes.getResourceId(attr, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        return styledAttributes.getDrawable(attr);
    }

    /**
     * Select the desired index from the passed in TypedArray. If it does not exist, return the
     * fallback index.
     */
    static int selectIndex(TypedArray a, int index, int fallbackIndex) {
        // With index 5 unset and fallbackIndex 2, this returns 2.
        return a.hasValue(index) ? index : fallbackIndex;
    }

    /**
     * Create a {@link ThemedResource} from the resource referenced in a {@link TypedArray}.
     * If the {@link TypedArray} does not contain a valid resource, {@code null}
     * will be returned.
     */
    public static ThemedResource readThemedContext(Context context, TypedArray styledAttributes,
            int attr) {
        // Returns null when the attribute is absent or holds a literal rather than a resource
        // reference.
        if (styledAttributes.hasValue(attr)) {
            int resourceId = styledAttributes.getResourceId(attr, 0);
            if (resourceId != 0) {
                return new ThemedResource(context, resourceId);
            }
        }
        return null;
    }

    public static boolean isLargeFont(Context context)
    {
        // A font scale of 2.0 counts as both large and extra large.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFont(Context context)
    {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }

}
