package com.branoro.commonui.type;

/**
 * Where a web page is opened from, which decides how its screen looks: MAIN (a module of the
 * main screen), WEB (a link, with a title bar) or WEB_NO_TITLE (a link, full page).
 */
public enum From {
    MAIN, WEB, WEB_NO_TITLE
}
