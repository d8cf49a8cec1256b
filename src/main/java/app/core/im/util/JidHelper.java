package app.core.im.util;

/**
 * A member of a read-state list as one string: "<uid><separator><appKey>".
 */
public final class JidHelper {
    private static final String SEPARATOR = "@";

    private JidHelper() {
    }

    public static String separator() {
        return SEPARATOR;
    }
}
