/*
 * Gson target for the perk list reply: the "subscriptions" array fills perks, alongside a promo
 * flag and a bestoffer string.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PerkHTTP {
	
	 @Expose
	 @SerializedName("subscriptions")
	 private List<Perk> perks = new ArrayList<Perk>();
	 @Expose
	 @SerializedName("promo")
	 private boolean promo;
	 @Expose
	 @SerializedName("bestoffer")
	 private String bestoffer;
	 
	public List<Perk> getPerks() {
		return perks;
	}
	public void setPerks(List<Perk> perks) {
		this.perks = perks;
	}
	public boolean isPromo() {
		return promo;
	}
	public void setPromo(boolean promo) {
		this.promo = promo;
	}
	public String getBestoffer() {
		return bestoffer;
	}
	public void setBestoffer(String bestoffer) {
		this.bestoffer = bestoffer;
	}



}
