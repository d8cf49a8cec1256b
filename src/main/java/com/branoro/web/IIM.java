package com.branoro.web;

import android.os.RemoteException;

/**
 * The web module's IM side, as the web process offers it: the address of the online document
 * editor.
 */
public interface IIM {
    String getOnLineEditUrl() throws RemoteException;
}
