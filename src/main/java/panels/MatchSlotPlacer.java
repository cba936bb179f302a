package panels;

import app.board.BoardSpriteFactory;

import java.util.ArrayList;

/**
 * Fills a "matches" shelf slot: an item slot gets a goodie, any other slot an upright match.
 */
public final class MatchSlotPlacer implements BoardSpriteFactory.SlotPlacer {
    public final int kind;
    public final BoardSpriteFactory factory;

    public MatchSlotPlacer(int kind, BoardSpriteFactory factory) {
        this.kind = kind;
        this.factory = factory;
    }

    @Override
    public final void place(float x, float y, float width, float height, int row, boolean withItem, ArrayList<Integer> ids) {
        // x and y are the top-left corner, and both paths work from the centre.
        float centerX = width / 2.0F + x;
        float centerY = height / 2.0F + y;
        if (withItem) {
            // The goodie is 80% of the slot width, as on a "blocks" shelf.
            ids.add(factory.addGoodie(centerX, centerY, width * 0.8F, height).getId());
        } else {
            ids.add(factory.addMatch(centerX, centerY, width * 0.4F, height, 0).getId());
        }
    }
}
