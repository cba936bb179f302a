/*
 * Ordering comes from copying entries into a TreeMap, which sorts keys in ascending order.
 */
package animation;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A utility class for formatting entries, ordered by key, as
 * strings of the form {key}{key_separator}{value}{entry_separator}
 */
public final class TaggedStringMap {
    public HashMap<Integer, String> entries = new HashMap<>();
    public String entrySeparator = "@";
    public String keySeparator = "#";

    public final String format(boolean includeKeys) {
        StringBuilder sb = new StringBuilder();

        // With {2:"b", 1:"a"} and the default separators, this gives "1#a@2#b@" when keys are
        // included.
        Map<Integer, String> entries = new TreeMap<Integer, String>(this.entries);
        for (Map.Entry<Integer, String> e : entries.entrySet()) {
            if (includeKeys) {
                sb.append(e.getKey()).append(keySeparator).append(e.getValue()).append(entrySeparator);
            } else {
                // Without keys, no separator is written at all, so the same entries give "ab".
                sb.append(e.getValue());
            }
        }

        return sb.toString();
    }
}
