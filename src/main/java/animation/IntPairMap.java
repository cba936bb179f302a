/*
 * Maps ints to ints and converts them to and from text such as "1:5,2:7,".
 */
package animation;

import java.util.HashMap;
import java.util.Map;

public final class IntPairMap {
    public IntPairMap() {
        map = new HashMap<>();
    }

    /**
     * Pieces are added to the entries already held, and a repeated key keeps its last value. Empty
     * pieces, and pieces without exactly one colon, are skipped: in "3:4,,5", the pieces "" and
     * "5" are ignored. A non-numeric side such as "a:1" throws NumberFormatException.
     */
    public final void parse(String src) {
        String[] keyValuePairs = src.split(",");

        for (String s : keyValuePairs) {
            if (s.length() == 0) continue;

            String[] keyValuePair = s.split(":");
            if (keyValuePair.length != 2) continue;

            int key = Integer.parseInt(keyValuePair[0]);
            int value = Integer.parseInt(keyValuePair[1]);
            map.put(key, value);
        }
    }

    public final int valueOr(int k, int defaultValue) {
        return map.containsKey(k) ? map.get(k) : defaultValue;
    }

    /**
     * Entries come out in HashMap iteration order, each followed by a comma, so the result ends
     * with "," unless it is empty.
     */
    public final String serialize() {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            int key = e.getKey();
            int value = e.getValue();

            sb.append(key).append(":").append(value).append(",");
        }

        return sb.toString();
    }

    public HashMap<Integer, Integer> map;
}
