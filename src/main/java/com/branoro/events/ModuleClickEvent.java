package com.branoro.events;

import com.branoro.map.sdk.model.ModuleInfo;

/** EventBus event (posted sticky): the user opened a module. */
public class ModuleClickEvent {

    private final ModuleInfo module;

    public ModuleClickEvent(ModuleInfo module) {
        this.module = module;
    }

    public ModuleInfo getModule() {
        return module;
    }
}
