package com.drarezo.session.widget.pagermanager;

/**
 * Settings of the pager grids: how long a snap to the next page takes.
 */
public final class PagerConfig {
    private static int millisecondsPreInch = 60;

    private PagerConfig() {
    }

    /** Time a snap scroll takes per inch; the default is 60 ms. */
    public static void setMillisecondsPreInch(int millisecondsPreInch) {
        PagerConfig.millisecondsPreInch = millisecondsPreInch;
    }

    public static int getMillisecondsPreInch() {
        return millisecondsPreInch;
    }
}
