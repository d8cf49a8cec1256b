package com.drarezo.base;

/**
 * Shows the tips dialog of a screen: a loading tip (type 1) that stays until hidden, or a
 * result tip (2 success, 3 failure, 4 notice) that hides itself after a while.
 */
public interface TipsDialogDelegate {
    int TYPE_LOADING = 1;
    int TYPE_SUCCESS = 2;
    int TYPE_FAILED = 3;
    int TYPE_INFO = 4;

    /**
     * @param duration how long a result tip stays, in ms; 0 takes the delegate's default. A
     *                 loading tip ignores it.
     */
    void showTips(int type, CharSequence msg, boolean cancelable, long duration);

    void hide();

    boolean isShowing();
}
