package app.bubbles;

public final class BubbleResetAction implements BubbleBoard.BubbleCallback {
    public final int mode;

	public BubbleResetAction(int v) {
        this.mode = v;
    }

    @Override
    public void apply(Bubble bubble) {
        // Mode 0 clears the selection flag. Any other mode draws the drawLayer 1 effect pass.
        switch (mode) {
            case 0 :
                bubble.selected = false;
                break;
                
            default :
                bubble.drawPass(1);
                break;
        }
    }
}
