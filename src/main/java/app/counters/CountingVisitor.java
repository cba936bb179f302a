package app.counters;

import app.bubbles.Bubble;
import app.bubbles.BubbleBoard;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Applied per bubble. Mode 1 counts the bubbles into an AtomicInteger; mode 2 appends each
 * bubble's kind id and a comma to a StringBuilder, the level code that PlayDialogTask reads back.
 */
public final class CountingVisitor implements BubbleBoard.BubbleCallback {
    public final int mode;
    public final Object sink;

    public CountingVisitor(int mode, Object sink) {
        this.mode = mode;
        this.sink = sink;
    }

    @Override
    public void apply(Bubble bubble) {
        switch (mode) {
        case 1:
            ((AtomicInteger) sink).incrementAndGet();
            break;

        default:
            ((StringBuilder) sink).append(bubble.info.id).append(',');
            break;
        }
    }
}
