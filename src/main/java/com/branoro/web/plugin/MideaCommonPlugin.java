package com.branoro.web.plugin;

import org.apache.cordova.CordovaPlugin;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class MideaCommonPlugin extends CordovaPlugin {
}
