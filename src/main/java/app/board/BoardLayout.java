/*
 * Keeps the board's shelf data: a ShelfSpec per shelf, read by GameBoard.buildShelf, and lists of
 * cells, rects and specs, which GameBoard.clearBoard empties. Two static helpers stand apart:
 * parseIntAt reads an integer from a list of strings, and computeSlots returns the x ranges of
 * slots laid along a bar.
 */
package app.board;

import android.graphics.RectF;

import animation.ViewUtils;

import java.util.ArrayList;

public final class BoardLayout
{
    public static final class ShelfSpec
    {
        public int maxRows;
        public boolean leftAligned;
        public boolean rightAligned;
        public int ballChance;
        public RectF bounds;
        public String type;

        /**
         * buildShelf gives an eligible slot an item when randomIntRange(1,100) is at most
         * ballChance, so 30 means 30 percent; BoardCell takes maxRows as its required hits.
         */
        public ShelfSpec()
        {
            this.type= "matches";
            this.leftAligned=false;
            this.rightAligned=false;
            this.ballChance=30;
            this.maxRows=2;
        }
    }

    public ArrayList<BoardCell> cells = new ArrayList<>();

    public ArrayList<RectF> rects = new ArrayList<>(); // lista de shelfs
    public ArrayList<ShelfSpec> specs = new ArrayList<>();

    public static int parseIntAt(int index, ArrayList strs)
    {
        // The entry must be a String holding an integer, or the cast or Integer.parseInt throws.
        String token= (String)(strs.get(index));
        return Integer.parseInt(token);
    }

    /**
     * Returns the start and end x of every slot, in pairs, scaled down to fit barMaxWidth.
     * Align 0 centers the slots, align 1 spreads the spare width over the gaps.
     */
    public static ArrayList computeSlots(float barMaxWidth, float slotWidth, float separation, int barMaxSlots, int align)
    {
        ArrayList list= new ArrayList<>();

        // One gap between each pair of slots plus one at each end: 3 slots 100 wide and 10 apart
        // need 4 gaps and 340 in all, so barMaxWidth 300 gives fitScale about 0.88 and, with align
        // 0, slots near 8.8-97.1, 105.9-194.1 and 202.9-291.2.
        float qtyGaps= barMaxSlots-1+2;
        float barTotalWidth= barMaxSlots*slotWidth + separation*qtyGaps;
        float fitScale= barMaxWidth/barTotalWidth;
        fitScale= ViewUtils.clamp(fitScale, 0.0f, 1.0f);

        slotWidth= slotWidth*fitScale;
        separation= separation*fitScale;
        barTotalWidth= barTotalWidth*fitScale;

        float separationGaps= separation;
        // Nonzero only when the bar fits unscaled: 340 needed in 400 adds 15 to each of the 4
        // gaps, so slots run 25-125, 150-250 and 275-375.
        if(align==1)
            separationGaps+= (barMaxWidth-barTotalWidth)/qtyGaps;

        float startX;
        if(align==0)
            startX= (barMaxWidth*0.5f)-(barTotalWidth*0.5f)+separation;
        else
            startX= separationGaps;

        float slotX0, slotX1;

        int n= 0;
        for(; n<barMaxSlots; n++)
        {
            slotX0= startX;
            slotX1= startX+slotWidth;

            // add slot positions
            list.add(Float.valueOf(slotX0));
            list.add(Float.valueOf(slotX1));

            startX += slotWidth + separationGaps;
        }

        return list;
    }

}
