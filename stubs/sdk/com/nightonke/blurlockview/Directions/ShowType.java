package com.nightonke.blurlockview.Directions;

/**
 * Stand-in for com.nightonke:blurlockview (not served): how BlurLockView.show brings the view in.
 */
public enum ShowType {
    FADE_IN
}
