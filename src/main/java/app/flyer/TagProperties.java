package app.flyer;

import animation.SignatureParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a view tag written as "Key=Value" items separated by ';', for example
 * "PivotXRatio=0.5;AnimsCount=1;AnimData0=500,90,true". A missing key gives the default.
 */
public final class TagProperties {
    public HashMap<String, String> values = new HashMap<>();

    public TagProperties(String tag) {
        // SignatureParser returns null for a tag it cannot read, which leaves every key missing.
        ArrayList<Object> items = new SignatureParser().parse(tag);
        if (items == null) {
            return;
        }
        for (Object item : items) {
            String text = item.toString();
            int split = text.indexOf('=');
            if (split > 0) {
                values.put(text.substring(0, split).trim(), text.substring(split + 1).trim());
            }
        }
    }

    public final float getFloat(String key, float defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    /**
     * A missing key gives 0.
     */
    public final int getInt(String key) {
        String value = values.get(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public final String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
