/*
 * Key type whose instances are all alike: equals is true for any two ConstantKeys, compareTo gives
 * 0 and hashCode gives 0, so a hash map or sorted map holds at most one entry under this key.
 */
package animation;

public final class ConstantKey implements Comparable {
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConstantKey key = (ConstantKey) o;
        return true;
    }

    @Override
    public final int compareTo(Object o) {
        ConstantKey other = (ConstantKey) o;

        return Integer.compare(0, 0);
    }

    @Override
    public final int hashCode() {
        int result = 0;
        return result;
    }
}
