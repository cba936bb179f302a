package app.flyer;

import animation.ViewUtils;

import com.torletor.bubbleshooterpro.ActivityTestingGalaxyShooter;
import com.torletor.bubbleshooterpro.R;

import java.util.ArrayList;

/**
 * Описание типов летунов
 */
public final class FlyerGroup {
    //---------- ТИПЫ КОРАБЛЕЙ ----------//
    // описания собираются, но никуда не сохраняются
    static {
        //  КОРАБЛЬ 1
        ArrayList<ViewSpec> ship1 = buildViews(R.drawable.flyer07_orange, R.color.blue2);
        new ArrayList<ViewSpec>().addAll(ship1);
        //  КОРАБЛЬ 2
        ArrayList<ViewSpec> ship2 = buildViews(R.drawable.flyer03_orange, R.color.red_strong);
        new ArrayList<ViewSpec>().addAll(ship2);
        //  КОРАБЛЬ 3
        ArrayList<ViewSpec> ship3 = buildViews(R.drawable.flyer04_orange, R.color.green2);
        new ArrayList<ViewSpec>().addAll(ship3);
        //  КОРАБЛЬ 4
        ArrayList<ViewSpec> ship4 = buildViews(R.drawable.flyer06_blue, R.color.red_strong);
        new ArrayList<ViewSpec>().addAll(ship4);
    }

    //  ГРУППЫ ТИПОВ КОРАБЛЕЙ
    public static int[][] groups = new int[][] {
        { 1, 3, 4 },
        { 2, 7 },
        { 5 },
        { 6 },
        { 8, 9 },
        { 10, 11, 12 } };

    //---------------------------//

    public FlyerView[] flyers;

    /**
     * Only the flyers array is kept; the array passed in is stored as is, not copied.
     */
    public FlyerGroup(int id, FlyerView... flyers) {
        this.flyers = flyers;
    }

    /**
     * A flyer layout id plus the view changes FlyerSetup applies to that layout, in list order.
     */
    public final static class FlyerView {
        public ArrayList<ViewSpec> specs = new ArrayList<ViewSpec>();
        public int viewId;

        /**
         * The entries are copied into this object's own list, so later changes to the caller's
         * list do not reach it.
         */
        public FlyerView(int viewId, ArrayList<ViewSpec> specs) {
            this.viewId = viewId;
            this.specs.addAll(specs);
        }

        /**
         * With no specs, FlyerSetup changes no views and only runs the animations set in the child
         * tags.
         */
        public FlyerView(int viewId) {
            this.viewId = viewId;
        }
    }

    /**
     * Изменение внешнего вида вью корабля:
     * идентификатор подменяемого вью,
     * картинка для подмены,
     * цвет для подмены,
     * идентификатор вью, с картинки которого берётся цвет (можно -1),
     * идентификатор сэмплера цвета
     */
    public final static class ViewSpec {
        public int viewId;
        /*
        * R.color... - цвет
        * -1 - ничего не подменять
        */
        public int tintColor;
        /*
        * R.drawable... - картинка
        * -1 - ничего не подменять
        */
        public int imageRes;

        /**
         * Идентификатор вью, из картинки которого берётся цвет для этого вью<br>
         * -1 - цвет вью останется без изменений
         */
        public int anchorId;

        /**
         * Идентификатор сэмплера цвета: его центр задаёт точку на картинке anchorId,
         * если сэмплера нет, берётся центр картинки
         */
        public int colorSamplerId;

        /**
         * Argument order is imageRes before tintColor, not the field order; swapping them swaps
         * image and colour.
         */
        public ViewSpec(int viewId, int imageRes, int tintColor, int anchorId, int colorSamplerId) {
            this.viewId = viewId;
            this.imageRes = imageRes;
            this.tintColor = tintColor;
            this.anchorId = anchorId;
            this.colorSamplerId = colorSamplerId;
        }
    }

    /**
     * Выбирает случайный номер летуна из variants и случайный цвет
     * и создаёт соответствующий объект FlyerView
     */
    public static FlyerView createFlyer(
        ActivityTestingGalaxyShooter activity,
        int[] variants) {
        int v = ViewUtils.randomItem(variants);
        String number;
        // Numbers below 10 are zero-padded to two digits (7 gives "07", 12 gives "12"), so names
        // read like flyer07Layout.
        if (v < 10) {
            number = "0" + v;
        } else {
            number = "" + v;
        }

        int infoId = ViewUtils.getIdentifier(activity, "id", "flyer" + number + "Layout");
        int drawableId;

        // Types 10 and above return the layout alone, with no drawable or tint; infoId is looked
        // up before this so both paths use it.
        if (v > 9) {
            //специальный тип летуна, т.к. v > 9, то берётся только его layout
            return new FlyerView(infoId);
        }

        String[] colorsAvailable = new String[] {
            "orange",
            "blue",
            "pink",
            "green" };

        String color = colorsAvailable[ViewUtils.randomIntRange(0, colorsAvailable.length - 1)];

        //специальные варианты загрузки рисунка летуна
        drawableId = ViewUtils.getIdentifier(activity, "drawable", "flyer" + number + "_" + color);
        // A result of 0 means no colour-specific drawable exists, so the plain flyerNN image is
        // used.
        if (drawableId == 0) {
            //по умолчанию
            drawableId = ViewUtils.getIdentifier(activity, "drawable", "flyer" + number);
        }

        int colorVariant = -1;
			switch (color) {
                case "orange":
                    colorVariant = 0;
                    break;
                case "blue":
                    colorVariant = 1;
                    break;
                case "pink":
                    colorVariant = 2;
                    break;
                case "green":
                    colorVariant = 3;
                    break;
            }
            
        int colorId = 0;

        // Each list leaves out the body's own colour family, so the wings differ from the body (a
        // green body never gets green2 wings).
        switch (colorVariant) {
            case 0:
                //оранжевый
                colorId = ViewUtils.randomItem(R.color.green2, R.color.blue2, R.color.magenta, R.color.white);
                break;
            case 1:
                colorId = ViewUtils.randomItem(R.color.red_strong, R.color.yellow_strong, R.color.orange, R.color.white);
                break;
            case 2:
                colorId = ViewUtils.randomItem(R.color.green2, R.color.blue2, R.color.yellow_strong, R.color.white);
                break;
            case 3:
                colorId = ViewUtils.randomItem(R.color.red_strong, R.color.orange, R.color.blue2, R.color.magenta, R.color.white);
                break;
            default:
                colorId = ViewUtils.randomItem(R.color.red_strong, R.color.green2, R.color.blue2, R.color.magenta, R.color.orange);
                break;
        }

        return new FlyerView(infoId, buildViews(drawableId, colorId));
    }

    /**
     * Order matters: imageFlyer comes first, so its new image is in place before the semi wings
     * sample a colour from it. The -1 fields mean the view keeps that property unchanged.
     */
    public static ArrayList<ViewSpec> buildViews(int drawableFlyerRes, int colorId) {
        final ArrayList<ViewSpec> result = new ArrayList<ViewSpec>();
        //modifiable views
        result.add(new ViewSpec(R.id.imageFlyer, drawableFlyerRes, -1, -1, -1));
        result.add(new ViewSpec(R.id.imageWingLeft, -1, colorId, -1, -1));
        result.add(new ViewSpec(R.id.imageWingRight, -1, colorId, -1, -1));
        result.add(new ViewSpec(R.id.imageWingLeftSemi, -1, -1, R.id.imageFlyer, R.id.imageColorSampler));
        result.add(new ViewSpec(R.id.imageWingRightSemi, -1, -1, R.id.imageFlyer, R.id.imageColorSampler));

        return result;
    }
}
