package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

/** EventBus event: a module changed, so pages that show it load it again. */
public class RefreshModuleChangeEvent {

    private final ModuleInfo module;

    public RefreshModuleChangeEvent(ModuleInfo module) {
        this.module = module;
    }

    public ModuleInfo getModule() {
        return module;
    }
}
