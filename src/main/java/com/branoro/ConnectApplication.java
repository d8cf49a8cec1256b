package com.branoro;

import com.drarezo.base.BaseApplication;

/**
 * The app's Application.
 */
public class ConnectApplication extends BaseApplication {

    public static ConnectApplication getInstance() {
        return (ConnectApplication) BaseApplication.getInstance();
    }
}
