package com.drarezo.mop.api.model;

/**
 * A report of something done in an H5 module (its action, the module's identifier, name and
 * version, whether it was the first opening), put together with its Builder.
 */
public final class H5ActionMsg {
    private H5ActionMsg() {
    }

    public static final class Builder {
        private final String action;
        private String identifier;
        private boolean firstOpen;
        private String name;
        private String version;

        public Builder(String action) {
            this.action = action;
        }

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder firstOpen(boolean firstOpen) {
            this.firstOpen = firstOpen;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }
    }
}
