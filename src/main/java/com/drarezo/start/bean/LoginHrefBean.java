package com.drarezo.start.bean;

import android.content.Context;
import android.view.View;

/**
 * The links under the login button (three slots). This build configures no link, so
 * getLoginHref leaves every slot hidden.
 */
public class LoginHrefBean {
    private View[] slots = new View[0];

    public LoginHrefBean(Context context) {
    }

    public LoginHrefBean init(View first, View second, View third) {
        slots = new View[]{first, second, third};
        return this;
    }

    public void getLoginHref() {
        for (View slot : slots) {
            if (slot != null) {
                slot.setVisibility(View.GONE);
            }
        }
    }
}
