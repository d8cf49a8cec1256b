package com.branoro.model;

import java.io.Serializable;

/**
 * A menu entry of a web page's title bar, as the page hands it to its host (WebPageCallback).
 * Nothing in the app reads its content yet.
 */
public class MenuInfo implements Serializable {
}
