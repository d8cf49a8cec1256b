package com.branoro.commonui.type;

/**
 * The user agent a web page is loaded with; LINK is that of an ordinary link (the WebView's own).
 */
public enum UserAgentType {
    LINK
}
