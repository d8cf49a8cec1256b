package com.branoro.web;

/**
 * The interfaces the web process hands in when it connects (bind); null while it is not connected.
 */
public final class WebAidlManger {
    private static final WebAidlManger INSTANCE = new WebAidlManger();

    private volatile IPlugin iPlugin;
    private volatile IIM iim;

    private WebAidlManger() {
    }

    public static WebAidlManger getInterface() {
        return INSTANCE;
    }

    public void bind(IPlugin plugin, IIM im) {
        iPlugin = plugin;
        iim = im;
    }

    public IPlugin getIPlugin() {
        return iPlugin;
    }

    public IIM getIIM() {
        return iim;
    }
}
