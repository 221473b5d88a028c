/*
 * Loads a font from the app's assets and, by reflection, writes it into one of Typeface's static
 * fields, so any later read of that default returns the asset font.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontOverride {
    /** Replaces the Typeface static field named staticTypefaceFieldName with the font asset fontAssetName. */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            // The target is null because the field is static; an unknown field name is caught and
            // only printed, leaving the default unchanged.
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
