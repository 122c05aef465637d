package com.nightonke.blurlockview.Directions;

/**
 * Stand-in for com.nightonke:blurlockview (not served): how BlurLockView.hide takes the view away.
 */
public enum HideType {
    FADE_OUT
}
