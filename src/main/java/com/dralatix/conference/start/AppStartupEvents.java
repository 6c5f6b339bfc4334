package com.dralatix.conference.start;

/**
 * Steps of the startup flow that an intent can ask for.
 */
public enum AppStartupEvents {
    /**
     * Compared by name() with the STARTUP_SEQUENCE_STEP_NAME extra, so renaming it changes that
     * match.
     */
    QuickEventLogin
}
