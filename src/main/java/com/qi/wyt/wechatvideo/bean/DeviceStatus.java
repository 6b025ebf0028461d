/*
 * Holds six device-setting strings that ReportClient.reportDeviceStatus serializes with Gson. Gson
 * uses the capitalized field names as JSON keys, so renaming a field changes the uploaded payload.
 */
package com.qi.wyt.wechatvideo.bean;

public class DeviceStatus {
    private String GuardMode;
    /**
     * ReportClient fills this from the protecteyetime preference.
     */
    private String VisionProtection;
    /**
     * ReportClient fills this from the everydaytime preference.
     */
    private String AntiAddiction;
    private String EyeProtection;
    private String AutoUnlock;
    /**
     * ReportClient fills this with the islock integer converted to text.
     */
    private String OftenOnline;

    /**
     * Stores the six values as given with no checks; a null value is left out of the JSON, since a
     * default Gson skips null fields.
     */
    public DeviceStatus(String guardMode, String visionProtection, String antiAddiction, String eyeProtection, String autoUnlock, String oftenOnline) {
        GuardMode = guardMode;
        VisionProtection = visionProtection;
        AntiAddiction = antiAddiction;
        EyeProtection = eyeProtection;
        AutoUnlock = autoUnlock;
        OftenOnline = oftenOnline;
    }

    public String getAntiAddiction() {
        return AntiAddiction;
    }

    public String getAutoUnlock() {
        return AutoUnlock;
    }

    public String getEyeProtection() {
        return EyeProtection;
    }

    public String getGuardMode() {
        return GuardMode;
    }

    public String getOftenOnline() {
        return OftenOnline;
    }

    public String getVisionProtection() {
        return VisionProtection;
    }

    public void setAntiAddiction(String antiAddiction) {
        AntiAddiction = antiAddiction;
    }

    public void setAutoUnlock(String autoUnlock) {
        AutoUnlock = autoUnlock;
    }

    public void setEyeProtection(String eyeProtection) {
        EyeProtection = eyeProtection;
    }

    public void setGuardMode(String guardMode) {
        GuardMode = guardMode;
    }

    public void setOftenOnline(String oftenOnline) {
        OftenOnline = oftenOnline;
    }

    public void setVisionProtection(String visionProtection) {
        VisionProtection = visionProtection;
    }

    @Override
    public String toString() {
        return "DeviceStatus{" +
                "GuardMode='" + GuardMode + '\'' +
                ", VisionProtection='" + VisionProtection + '\'' +
                ", AntiAddiction='" + AntiAddiction + '\'' +
                ", EyeProtection='" + EyeProtection + '\'' +
                ", AutoUnlock='" + AutoUnlock + '\'' +
                ", OftenOnline='" + OftenOnline + '\'' +
                '}';
    }
}
