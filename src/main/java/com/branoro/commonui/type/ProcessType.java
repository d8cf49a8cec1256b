package com.branoro.commonui.type;

/**
 * Which of the app's processes code runs in: MAIN (the package's own) or OTHER (":name" ones).
 */
public enum ProcessType {
    MAIN, OTHER
}
