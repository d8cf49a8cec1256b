package com.branoro.luckymoney;

import com.branoro.ConnectApplication;
import com.drarezo.muc.api.MucSdk;

/**
 * The app's Application with the red-packet contract, as the host app gives it (the signed-in
 * user).
 */
public class RedPacketTestApplication extends ConnectApplication implements RedPacketContext {
    @Override
    public String getLastUid() {
        return MucSdk.uid();
    }
}
