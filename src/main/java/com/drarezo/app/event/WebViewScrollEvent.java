package com.drarezo.app.event;

/** EventBus event from a web page: scroll the web view (action "startScroll") to left/top. */
public class WebViewScrollEvent {

    private final String action;
    private final int left;
    private final int top;
    private final float speedFactor;

    public WebViewScrollEvent(String action, int left, int top, float speedFactor) {
        this.action = action;
        this.left = left;
        this.top = top;
        this.speedFactor = speedFactor;
    }

    public String getAction() {
        return action;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }
}
