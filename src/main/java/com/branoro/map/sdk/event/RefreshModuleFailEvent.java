/*
 * The constructor stores the ModuleInfo reference in a final field, and getModule returns that
 * same reference.
 */
package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

/** EventBus event: updating a module failed. */
public class RefreshModuleFailEvent {

    private final ModuleInfo module;

    public RefreshModuleFailEvent(ModuleInfo module) {
        this.module = module;
    }

    public ModuleInfo getModule() {
        return module;
    }
}
