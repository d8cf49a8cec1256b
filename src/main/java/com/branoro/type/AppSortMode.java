package com.branoro.type;

/**
 * How the workplace's apps are sorted; AppFragment receives it as an event.
 */
public enum AppSortMode {
}
