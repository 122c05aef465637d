/*
 * Holds one priced entry from the server's perk list, filled by Gson from the JSON keys named in
 * @SerializedName; PerkHTTP carries a list of them.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Perk {

	@Expose
    @SerializedName("name")
    private String name;
	@Expose
    @SerializedName("uniquekey")
    private String uniquekey;
    @Expose
    @SerializedName("code")
    private String code;
    /**
     * Both prices stay as the server's text and are not parsed here; only costperday is numeric,
     * and it reads as 0.0 when its key is absent.
     */
    @Expose
    @SerializedName("price_usd")
    private String priceUsd;
    @Expose
    @SerializedName("price_rmb")
    private String priceRmb;
    @Expose
    @SerializedName("costperday")
    private double costperday;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUniquekey() {
		return uniquekey;
	}
	public void setUniquekey(String uniquekey) {
		this.uniquekey = uniquekey;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPriceUsd() {
		return priceUsd;
	}
	public void setPriceUsd(String priceUsd) {
		this.priceUsd = priceUsd;
	}
	public String getPriceRmb() {
		return priceRmb;
	}
	public void setPriceRmb(String priceRmb) {
		this.priceRmb = priceRmb;
	}
	public double getCostperday() {
		return costperday;
	}
	public void setCostperday(double costperday) {
		this.costperday = costperday;
	}

}
