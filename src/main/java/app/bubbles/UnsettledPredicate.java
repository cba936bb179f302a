/*
 * Matches bubbles that are not settled; a non-Bubble argument throws ClassCastException.
 */
package app.bubbles;

import java.util.function.Predicate;

public final class UnsettledPredicate implements Predicate {
    @Override
    public boolean test(Object a) {
        return !((Bubble) a).isSettled();
    }
}
