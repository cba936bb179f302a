package app.bubbles;

public final class BubbleRefreshAction implements BubbleBoard.BubbleCallback {
    public final int mode;
    
    public BubbleRefreshAction(int mode) {
        this.mode = mode;
    }

    @Override
    public void apply(Bubble bubble) {
        // Mode 0 draws the drawLayer 0 effect pass. Any other mode recomputes the position.
        switch (mode) {
        
        case 0:
            bubble.drawPass(0);
            break;
            
        default :
            bubble.updatePosition();
            break;
        }
    }
}
