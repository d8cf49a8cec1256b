package com.drarezo.util;

/**
 * SQL helpers.
 */
public final class SqlUtils {
    private SqlUtils() {
    }

    /**
     * Escapes the text of a LIKE pattern written with ESCAPE '/': "/", "%" and "_" are then
     * matched as themselves ("50%_off" gives "50/%/_off").
     */
    public static String sqliteEscape(String keyword) {
        return keyword.replace("/", "//").replace("%", "/%").replace("_", "/_");
    }
}
