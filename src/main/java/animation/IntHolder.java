/*
 * Mutable int served as a ValueProvider; reset leaves it unchanged, default -1.
 */
package animation;

public final class IntHolder implements common.ValueProvider {
    public IntHolder() { value = -1; }
    public IntHolder(int value) { this.value = value; }
    @Override public void reset() { }
    public int value;
    @Override public int getValue() { return value; }
}
