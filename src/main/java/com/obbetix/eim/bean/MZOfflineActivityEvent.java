/*
 * Activity event that keeps its address in its own field through the overridden getAddress and
 * setAddress. It adds four flags saying which attendee details are required: name, gender, age and
 * phone.
 */
package com.obbetix.eim.bean;

public class MZOfflineActivityEvent extends MZActivityEvent{
    private String address;
    /**
     * Each require flag defaults to false, so a flag missing from the JSON reads false.
     */
    private boolean requireName;
    private boolean requireGender;
    private boolean requireAge;
    private boolean requirePhone;

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isRequireName() {
        return requireName;
    }

    public void setRequireName(boolean requireName) {
        this.requireName = requireName;
    }

    public boolean isRequireGender() {
        return requireGender;
    }

    public void setRequireGender(boolean requireGender) {
        this.requireGender = requireGender;
    }

    public boolean isRequireAge() {
        return requireAge;
    }

    public void setRequireAge(boolean requireAge) {
        this.requireAge = requireAge;
    }

    public boolean isRequirePhone() {
        return requirePhone;
    }

    public void setRequirePhone(boolean requirePhone) {
        this.requirePhone = requirePhone;
    }
}
