/*
 * Typed getters and setters over one private SharedPreferences file named after the app_name
 * string resource. getInstance opens that file on first use and returns the object. After that,
 * each accessor reads one key with a fixed default or writes one key through apply(). The keys
 * cover the send delay settings, the halt value, the premium flag, the first-install marker and
 * five text templates.
 */
package com.calderia.MSGSend.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calderia.MSGSend.R;

public class PreferenceStore {

    /**
     * An instance field, not static: the cache holds only within this object, so each new
     * PreferenceStore opens its own handle on its first getInstance call.
     */
    private PreferenceStore instance = null;
    private SharedPreferences prefs;
    private static String haltKey = "SMS_HALT";
    private static String delayKey = "delaySMS";
    private static String delayTimeKey = "delayTime";
    private static String premiumKey = "isPremium";
    private static String firstInstallKey = "firstInstall";
    private static String template1Key = "TEMPLATE1";
    private static String template2Key = "TEMPLATE2";
    private static String template3Key = "TEMPLATE3";
    private static String template4Key = "TEMPLATE4";
    private static String template5Key = "TEMPLATE5";


    /**
     * Must run before any accessor, since every getter and setter dereferences prefs.
     */
    private PreferenceStore openPrefs(Context c) {

        prefs = c.getSharedPreferences(
                c.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return this;
    }

    /**
     * Returns this same object once prefs is open; later calls on it skip reopening.
     */
    public PreferenceStore getInstance(Context c) {

        if (instance == null) {
            instance = openPrefs(c);
        }

        return instance;
    }

    public Integer getDelay() {
        return prefs.getInt(delayKey, 0);
    }

    public void setDelay(int delay) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs.edit().putInt(delayKey, delay).apply();
    }

    public Integer getDelayTime() {
        return prefs.getInt(delayTimeKey, 0);
    }

    public void setDelayTime(int time) {
        prefs.edit().putInt(delayTimeKey, time).apply();
    }

    public Integer getSmsHalt() {
        // Defaults to 3000 when never stored, while both delay values default to 0.
        return prefs.getInt(haltKey, 3000);
    }

    public void setSmsHalt(int halt) {
        prefs.edit().putInt(haltKey, halt).apply();
    }

    public Boolean isPremium() {
        return prefs.getBoolean(premiumKey, false);
    }

    public void setPremium(boolean premium) {
        prefs.edit().putBoolean(premiumKey, premium).apply();
    }

    public Boolean isFirstInstall() {
        // Defaults to true until markInstalled stores false.
        return prefs.getBoolean(firstInstallKey, true);
    }

    public void markInstalled() {
        prefs.edit().putBoolean(firstInstallKey, false).apply();
    }

    public String getTemplate1() {
        // Null when the template was never written; MainActivity seeds all five on the first run.
        return prefs.getString(template1Key, null);
    }

    public void setTemplate1(String template1) {
        prefs.edit().putString(template1Key, template1).apply();
    }

    public String getTemplate2() {
        return prefs.getString(template2Key, null);
    }

    public void setTemplate2(String template2) {
        prefs.edit().putString(template2Key, template2).apply();
    }

    public String getTemplate3() {
        return prefs.getString(template3Key, null);
    }

    public void setTemplate3(String template3) {
        prefs.edit().putString(template3Key, template3).apply();
    }

    public String getTemplate4() {
        return prefs.getString(template4Key, null);
    }

    public void setTemplate4(String template4) {
        prefs.edit().putString(template4Key, template4).apply();
    }

    public String getTemplate5() {
        return prefs.getString(template5Key, null);
    }

    public void setTemplate5(String template5) {
        prefs.edit().putString(template5Key, template5).apply();
    }
}
