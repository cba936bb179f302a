package mapping;

/**
 * Maps a stored type code (counted from 1) to the case index its switch uses (counted from 0).
 */
public final class TypeCodeMapper {

    public static int map(int code) {
        return code - 1;
    }
}
