package common;

/**
 * An int value that can be read and reset.
 */
public interface ValueProvider {

    void reset();

    int getValue();
}
