/*
 * Holds one member's profile as plain fields for the profile screens; a deserializer fills it, and
 * it is handed to the edit activities as a Serializable extra. Unlike UserOwnProfile, it has no
 * Gson annotations, keeps most codes as strings and adds lists such as languages and music, so the
 * two models are not interchangeable. Java serialization walks every field, so each stored value
 * must be serializable at runtime; String, Float and an ArrayList of Integer all are.
 */
package com.quadaren.hotmale.model;

import java.io.Serializable;
import java.util.List;

/**
 * Another member's (or the own) profile as filled by UserProfileDeserializer from "profile".
 * Serializable because the edit screens receive it through getSerializableExtra("profile").
 */
public class UserProfileData implements Serializable {

    /**
     * With no serialVersionUID declared, Java computes one from the class structure, so adding or
     * removing a field changes it and breaks reading any serialized copy made before the change.
     */
    private String username;
    private String id;
    /**
     * home is a list of integers here, while UserOwnProfile keeps home as a String.
     */
    private List<Integer> home;
    /**
     * height and weight are the values OwnProfileFragment shows with " cm" and " kg". heightft and
     * weightlb are held separately, and nothing here converts one form into the other.
     */
    private String height;
    private String weight;
    private String heightft;
    private String weightlb;
    /**
     * dob stays a raw string; OwnProfileFragment parses it with Utils.parseBirthdayCalendar to
     * build the age text.
     */
    private String dob;
    /**
     * race, gender, build, piercings and tattoos are strings here, though UserOwnProfile holds
     * them as Integer codes.
     */
    private String race;
    private String gender;
    private String cut;
    private String build;
    private String piercings;
    private String tattoos;
    private String shoeSize;
    private String position;
    private String city;
    private String country;
    private String region;
    private String currentCityName;
    private String currentCountryName;
    private String currentRegionName;
    private String sexuality;
    private List<Integer> seeking;
    private List<Integer> imInto;
    /**
     * OwnProfileFragment checks seed to decide whether a main photo exists: a value that
     * Utils.isEmptyValue treats as empty means there is none.
     */
    private String seed;
    private String seedtype;
    private String vaultPhotoCount;
    private String introduction;
    private String occupation;
    private String bestattribute;
    private String relationship;
    /**
     * aboutme is the text the own-profile screen shows under the details; that screen does not
     * display introduction.
     */
    private String aboutme;
    /**
     * The five lists hold numeric codes and stay null until set, so callers must check for null
     * before iterating.
     */
    private List<Integer> languages;
    private List<Integer> music;
    private List<Integer> health;
    private List<Integer> entertainment;
    private List<Integer> activity;
    /**
     * distance is a boxed Float and is null until set; unboxing it while null throws.
     */
    private Float distance;
    /**
     * perksCode is held here without the isPremium check that UserOwnProfile offers.
     */
    private String perksCode;

    /**
     * Every getter returns the field as set, so any of them can return null for a field that was
     * never filled.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so edits through it change this object; a copy sent as an
     * intent extra is deserialized into a separate instance on the receiving side.
     */
    public List<Integer> getHome() {
        return home;
    }

    public void setHome(List<Integer> home) {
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

    public String getHeightft() {
        return heightft;
    }

    public void setHeightft(String heightft) {
        this.heightft = heightft;
    }

    public String getWeightlb() {
        return weightlb;
    }

    public void setWeightlb(String weightlb) {
        this.weightlb = weightlb;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCut() {
        return cut;
    }

    public void setCut(String cut) {
        this.cut = cut;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getPiercings() {
        return piercings;
    }

    public void setPiercings(String piercings) {
        this.piercings = piercings;
    }

    public String getTattoos() {
        return tattoos;
    }

    public void setTattoos(String tattoos) {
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

    public String getSexuality() {
        return sexuality;
    }

    public void setSexuality(String sexuality) {
        this.sexuality = sexuality;
    }

    public List<Integer> getSeeking() {
        return seeking;
    }

    public void setSeeking(List<Integer> seeking) {
        this.seeking = seeking;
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

    public String getVaultPhotoCount() {
        return vaultPhotoCount;
    }

    public void setVaultPhotoCount(String vaultPhotoCount) {
        this.vaultPhotoCount = vaultPhotoCount;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getBestattribute() {
        return bestattribute;
    }

    public void setBestattribute(String bestattribute) {
        this.bestattribute = bestattribute;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getAboutme() {
        return aboutme;
    }

    public void setAboutme(String aboutme) {
        this.aboutme = aboutme;
    }

    public List<Integer> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Integer> languages) {
        this.languages = languages;
    }

    public List<Integer> getMusic() {
        return music;
    }

    public void setMusic(List<Integer> music) {
        this.music = music;
    }

    public List<Integer> getHealth() {
        return health;
    }

    public void setHealth(List<Integer> health) {
        this.health = health;
    }

    public List<Integer> getEntertainment() {
        return entertainment;
    }

    public void setEntertainment(List<Integer> entertainment) {
        this.entertainment = entertainment;
    }

    public List<Integer> getActivity() {
        return activity;
    }

    public void setActivity(List<Integer> activity) {
        this.activity = activity;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public String getPerksCode() {
        return perksCode;
    }

    public void setPerksCode(String perksCode) {
        this.perksCode = perksCode;
    }
}
