package com.drarezo.start.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Join-point markers of the start screens for com.drarezo.aop.
 */
public final class PwCompat4Aspect {
    private PwCompat4Aspect() {
    }

    /**
     * Marks the method that routes to auto-login (SplashFragment.goTo).
     */
    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.METHOD)
    public @interface AutoLoginAspect {
    }
}
