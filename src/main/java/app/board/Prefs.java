package app.board;

import org.json.JSONObject;

import animation.SettingsStore;

/**
 * The app's settings. Every value is kept as text in the "General" section of the one
 * SettingsStore (app_settings.ini and its .bak in ViewUtils.baseDir), which writes the file on
 * each put, so a value read on the next run is the last one put.
 */
public final class Prefs {

    public static SettingsStore store = new SettingsStore(), settings = store;

    /**
     * Fixed shelf layouts of ActivityGame's levels 0 to 10, in SignatureParser text; later levels
     * are random.
     */
    public static String[] levels = {
        "(30;1;50;matches;1;20;0)",
        "(30;2;40;matches;1;20;0)",
        "(30;2;40;blocks;1;30;0)",
        "(30;1;50;matches;2;30;0);(30;1;50;blocks;1;30;0)",
        "(30;2;40;matches;2;30;0);(30;2;40;blocks;1;30;0)",
        "(35;1;60;matches;2;40;1);(30;2;40;blocks;2;30;0)",
        "(30;3;33;matches;2;40;0);(30;2;40;blocks;2;40;0)",
        "(30;2;40;matches;2;50;1);(30;3;33;blocks;2;40;0)",
        "(30;3;33;matches;3;50;0);(30;2;45;blocks;2;50;1)",
        "(25;2;40;matches;2;50;0);(25;3;33;blocks;2;50;0);(25;2;40;matches;3;50;0)",
        "(25;3;33;matches;3;60;1);(25;3;33;blocks;3;60;0);(25;2;45;matches;3;60;0)"};

    private static final Prefs instance = new Prefs();

    public static Prefs getInstance() {
        return instance;
    }

    public static Prefs prefs() {
        return instance;
    }

    public static Prefs getStore() {
        return instance;
    }

    /** An unset key reads as an empty string. */
    public String getString(String key) {
        return store.getGeneralString(key);
    }

    public String getValue(String key) {
        return store.getGeneralString(key);
    }

    public void putString(String key, String value) {
        store.putString(key, value);
    }

    /** The default comes first and is returned for an unset key. */
    public static int getInt(int defaultValue, String key) {
        String stored = store.getGeneralString(key);
        return stored.length() == 0 ? defaultValue : Integer.parseInt(stored);
    }

    public static void putInt(int value, String key) {
        store.putString(key, String.valueOf(value));
    }

    public static void setInt(int value, String key) {
        putInt(value, key);
    }

    public static void saveInt(int value, String key) {
        putInt(value, key);
    }

    /** Stored as "True" or "False", and read back in any case. */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String stored = store.getGeneralString(key);
        return stored.length() == 0 ? defaultValue : stored.equalsIgnoreCase("True");
    }

    public static void putBoolean(String key, boolean value) {
        store.putString(key, value ? "True" : "False");
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /** The level being played, from 1. */
    public static int getLevel() {
        return getInt(1, "CurrentLevel");
    }

    public static int getCurrentLevel() {
        return getLevel();
    }

    public static int getLevelNumber() {
        return getLevel();
    }

    /** Returns the current level, the same value as getLevel. */
    public static int getPlayCount() {
        return getLevel();
    }

    public static int getStars() {
        return getInt(0, "Stars");
    }

    public static int getStarsCount() {
        return getStars();
    }

    /** The number of times the app was started from the launcher. */
    public static int getSessionCount() {
        return getInt(0, "SessionCount");
    }

    /**
     * Called once a level is won: the next level becomes current, and MaxLevelSeen (which
     * unlocks levels on the level map) only ever rises.
     */
    public static void save() {
        int level = getLevel() + 1;
        putInt(level, "CurrentLevel");
        if (level > getInt(1, "MaxLevelSeen")) {
            putInt(level, "MaxLevelSeen");
        }
    }

    public static void nextLevel() {
        save();
    }

    /** Forgets every setting, so each one reads its default again. */
    public static void resetAll() {
        synchronized (store) {
            store.settingsCache = new JSONObject();
            store.writeFile(store.fileName, store.settingsCache);
        }
    }
}
