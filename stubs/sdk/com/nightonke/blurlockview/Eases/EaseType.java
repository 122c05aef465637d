package com.nightonke.blurlockview.Eases;

/**
 * Stand-in for com.nightonke:blurlockview (not served): the easing of BlurLockView's animations.
 */
public enum EaseType {
    EaseInSine, EaseOutSine
}
