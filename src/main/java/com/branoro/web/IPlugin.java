package com.branoro.web;

import android.os.RemoteException;

/**
 * The web module's plugin side, as the web process offers it: a plugin page reads the extra that
 * was set for its identifier.
 */
public interface IPlugin {
    void setExtraByIdentifier(String identifier, String extra) throws RemoteException;
}
