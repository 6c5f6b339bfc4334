/*
 * Holds the bundle key under which a startup sequence step's name travels.
 */
package com.dralatix.common;

public class QMBundleKeys {
    public static final String STARTUP_SEQUENCE_STEP_NAME = "startupSequenceStepName";
}
