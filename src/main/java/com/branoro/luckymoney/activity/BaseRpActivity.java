package com.branoro.luckymoney.activity;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseApplication;
import com.branoro.luckymoney.RedPacketContext;

/**
 * Base of the red-packet screens: the signed-in user comes from the host app's RedPacketContext.
 */
public abstract class BaseRpActivity extends BaseActivity<BaseApplication> {

    public String getLastUid() {
        return ((RedPacketContext) getApplicationContext()).getLastUid();
    }
}
