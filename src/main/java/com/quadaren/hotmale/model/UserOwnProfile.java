/*
 * Maps the member's own profile JSON onto fields through Gson. Every field is both exposed and
 * given an explicit JSON name, so a Gson set to honour only exposed fields and a plain Gson read
 * and write the same keys. Most codes are Integer or lists of Integer, so a key missing from the
 * reply leaves null rather than 0. Apart from getters and setters, the class has one derived
 * check, isPremium, which reads the perks code.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's own profile, read from "profile" by UserHTTPDeserializer. It is also stored inside
 * UserHTTP with a plain Gson, so each JSON name equals the key the deserializer reads.
 */
public class UserOwnProfile {

    /**
     * Expose lets a Gson built with excludeFieldsWithoutExposeAnnotation include this field;
     * SerializedName pins the JSON key, so renaming the Java field does not change the key that is
     * parsed or stored.
     */
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("home")
    private String home;
    /**
     * Height and weight arrive as strings rather than numbers, so a caller must parse them before
     * any arithmetic.
     */
    @Expose
    @SerializedName("height")
    private String height;
    @Expose
    @SerializedName("weight")
    private String weight;
    /**
     * dob is kept as the raw string from the reply; no date parsing happens in this class.
     */
    @Expose
    @SerializedName("dob")
    private String dob;
    /**
     * The Integer codes from race through tattoos are boxed, so a missing key reads as null;
     * unboxing one into an int while it is null throws NullPointerException.
     */
    @Expose
    @SerializedName("race")
    private Integer race;
    @Expose
    @SerializedName("gender")
    private Integer gender;
    @Expose
    @SerializedName("build")
    private Integer build;
    @Expose
    @SerializedName("piercings")
    private Integer piercings;
    @Expose
    @SerializedName("place")
    private Integer place;
    @Expose
    @SerializedName("tattoos")
    private Integer tattoos;
    @Expose
    @SerializedName("shoeSize")
    private String shoeSize;
    @Expose
    @SerializedName("position")
    private String position;
    /**
     * city, country and region are stored apart from the three current*Name fields, and nothing
     * here keeps the two sets in step.
     */
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("region")
    private String region;
    @Expose
    @SerializedName("currentCityName")
    private String currentCityName;
    @Expose
    @SerializedName("currentCountryName")
    private String currentCountryName;
    @Expose
    @SerializedName("currentRegionName")
    private String currentRegionName;
    @Expose
    @SerializedName("sexuality")
    private Integer sexuality;
    /**
     * The three lists hold numeric codes and are null, not empty, when the key is absent; for each
     * one present, Gson builds an ArrayList.
     */
    @Expose
    @SerializedName("seeking")
    private List<Integer> seeking;
    @Expose
    @SerializedName("interestedin")
    private List<Integer> interestedin;
    @Expose
    @SerializedName("imInto")
    private List<Integer> imInto;
    @Expose
    @SerializedName("seed")
    private String seed;
    @Expose
    @SerializedName("seedtype")
    private String seedtype;
    /**
     * vaultPhotoCount is an Integer here but a String in UserProfileData, so copying between the
     * two models needs a conversion.
     */
    @Expose
    @SerializedName("vaultPhotoCount")
    private Integer vaultPhotoCount;
    @Expose
    @SerializedName("introduction")
    private String introduction;
    @Expose
    @SerializedName("relationship")
    private String relationship;
    @Expose
    @SerializedName("availability")
    private Integer availability;
    /**
     * distance is an Integer here but a Float in UserProfileData, so the two models do not hold it
     * in the same type.
     */
    @Expose
    @SerializedName("distance")
    private Integer distance;
    /**
     * perksCode decides isPremium; perksend is stored beside it, but nothing in this class reads
     * it.
     */
    @Expose
    @SerializedName("perksCode")
    private String perksCode;
    @Expose
    @SerializedName("perksend")
    private String perksend;

    /**
     * Getters return fields as stored with no defaults applied, so every String, Integer and List
     * getter can return null.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public Integer getRace() {
        return race;
    }

    public void setRace(Integer race) {
        this.race = race;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getBuild() {
        return build;
    }

    public void setBuild(Integer build) {
        this.build = build;
    }

    public Integer getPiercings() {
        return piercings;
    }

    public void setPiercings(Integer piercings) {
        this.piercings = piercings;
    }

    public Integer getPlace() {
        return place;
    }

    public void setPlace(Integer place) {
        this.place = place;
    }

    public Integer getTattoos() {
        return tattoos;
    }

    public void setTattoos(Integer tattoos) {
        this.tattoos = tattoos;
    }

    public String getShoeSize() {
        return shoeSize;
    }

    public void setShoeSize(String shoeSize) {
        this.shoeSize = shoeSize;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCurrentCityName() {
        return currentCityName;
    }

    public void setCurrentCityName(String currentCityName) {
        this.currentCityName = currentCityName;
    }

    public String getCurrentCountryName() {
        return currentCountryName;
    }

    public void setCurrentCountryName(String currentCountryName) {
        this.currentCountryName = currentCountryName;
    }

    public String getCurrentRegionName() {
        return currentRegionName;
    }

    public void setCurrentRegionName(String currentRegionName) {
        this.currentRegionName = currentRegionName;
    }

    public Integer getSexuality() {
        return sexuality;
    }

    public void setSexuality(Integer sexuality) {
        this.sexuality = sexuality;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this profile too.
     */
    public List<Integer> getSeeking() {
        return seeking;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here.
     */
    public void setSeeking(List<Integer> seeking) {
        this.seeking = seeking;
    }

    public List<Integer> getInterestedin() {
        return interestedin;
    }

    public void setInterestedin(List<Integer> interestedin) {
        this.interestedin = interestedin;
    }

    public List<Integer> getImInto() {
        return imInto;
    }

    public void setImInto(List<Integer> imInto) {
        this.imInto = imInto;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getSeedtype() {
        return seedtype;
    }

    public void setSeedtype(String seedtype) {
        this.seedtype = seedtype;
    }

    public Integer getVaultPhotoCount() {
        return vaultPhotoCount;
    }

    public void setVaultPhotoCount(Integer vaultPhotoCount) {
        this.vaultPhotoCount = vaultPhotoCount;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public Integer getAvailability() {
        return availability;
    }

    public void setAvailability(Integer availability) {
        this.availability = availability;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public String getPerksCode() {
        return perksCode;
    }

    public void setPerksCode(String perksCode) {
        this.perksCode = perksCode;
    }

    public String getPerksend() {
        return perksend;
    }

    public void setPerksend(String perksend) {
        this.perksend = perksend;
    }

    /**
     * Premium means a non-empty perks code.
     */
    public boolean isPremium() {
        // Null and the empty string both count as not premium; any other value counts as premium,
        // even a single space. For example, " " gives true and "" gives false.
        return perksCode != null && !perksCode.isEmpty();
    }
}
