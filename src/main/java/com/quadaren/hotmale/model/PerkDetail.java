/*
 * Plain display holder for one perk's title, text, icon and tint, with no JSON mapping; each
 * setter returns this, so a whole entry can be built in one chained expression.
 */
package com.quadaren.hotmale.model;

public class PerkDetail {

    private String perkDetail;
    private String perkTitle;
    /**
     * perkIcon and tintColor are opaque ints here, and this class never reads tintable itself, so
     * the code that draws the icon decides how the flag and color combine.
     */
    private int perkIcon;
    private int tintColor;
    /**
     * Flag to detect color filter to recolor icon
     */
    private boolean tintable;

    public int getPerkIcon() {
        return perkIcon;
    }

    public PerkDetail setPerkIcon(int perkIcon) {
        this.perkIcon = perkIcon;
        return this;
    }

    public int getTintColor() {
        return tintColor;
    }

    public PerkDetail setTintColor(int tintColor) {
        this.tintColor = tintColor;
        return this;
    }

    public boolean isTintable() {
        return tintable;
    }

    public PerkDetail setTintable(boolean tintable) {
        this.tintable = tintable;
        return this;
    }

    public String getPerkTitle() {
        return perkTitle;
    }

    public PerkDetail setPerkTitle(String perkTitle) {
        this.perkTitle = perkTitle;
        return this;
    }

    public String getPerkDetail() {
        return perkDetail;
    }

    public PerkDetail setPerkDetail(String perkDetail) {
        this.perkDetail = perkDetail;
        return this;
    }
}
