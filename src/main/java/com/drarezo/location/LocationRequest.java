/*
 * Holds the one option of a location request, continuous or one-shot, built through
 * Options.Builder. A builder left unset gives a one-shot request because its flag defaults to
 * false.
 */
package com.drarezo.location;

/**
 * How LocationManager is asked for fixes.
 */
public final class LocationRequest {
    /**
     * Not meant to be instantiated; the class only groups Options.
     */
    private LocationRequest() {
    }

    public static final class Options {
        private final boolean continuous;

        private Options(boolean continuous) {
            this.continuous = continuous;
        }

        /** Every new fix is reported, not only the first. */
        public boolean isContinuous() {
            return continuous;
        }

        public static final class Builder {
            private boolean continuous;

            public Builder setContinuous(boolean continuous) {
                this.continuous = continuous;
                return this;
            }

            public Options build() {
                return new Options(continuous);
            }
        }
    }
}
