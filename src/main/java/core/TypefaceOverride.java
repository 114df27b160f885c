/*
 * Uses reflection to replace a static default Typeface field with a font loaded from assets, so
 * views that fall back to that default use the new font. Call it before views are created: it
 * changes a shared static, and views that already exist keep the Typeface they were given. A wrong
 * field name only prints a stack trace and leaves the default in place.
 */
package core;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's default faces (by its static field name, e.g. "SERIF") with a font
 * from the assets, so views that use that default show the app's font.
 */
public final class TypefaceOverride {
    private TypefaceOverride() {
    }

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        // The asset is loaded before the field lookup, so a missing asset fails here even when the
        // field name is valid.
        Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            // The target is null because the field is static.
            field.set(null, regular);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
