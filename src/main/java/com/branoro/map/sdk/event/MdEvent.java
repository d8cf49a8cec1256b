package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.WithCardInfo;

/** Holder of the module (MAP) EventBus events. */
public class MdEvent {

    /** The module list was reloaded; withCardInfo tells which request it answers. */
    public static class RefreshModuleEvent {

        private final WithCardInfo withCardInfo;

        public RefreshModuleEvent(WithCardInfo withCardInfo) {
            this.withCardInfo = withCardInfo;
        }

        public WithCardInfo getWithCardInfo() {
            return withCardInfo;
        }
    }

    /** The app language changed. */
    public static class RefreshLanguageEvent {
    }

    /** A gesture-lock training step finished. */
    public static class GestureTrainEvent {
    }

    /** A module was deleted. */
    public static class ModuleDeleteEvent {
    }
}
