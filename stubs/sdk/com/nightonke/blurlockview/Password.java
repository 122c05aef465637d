package com.nightonke.blurlockview;

/**
 * Stand-in for com.nightonke:blurlockview (not served): the keyboard kinds of BlurLockView.
 */
public enum Password {
    NUMBER, TEXT
}
