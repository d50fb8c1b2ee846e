/*
 * Holds a number, its contacts-provider phone type code and the matched contact name, all set once
 * in the constructor; ContactsAdapterImpl creates it and LayoutUtil reads it.
 */
package de.meldalio.hometalk.widget;

public class PhoneNumberInfo {

    private String phoneNumber;
    private int type;
    private String contactName;

    public PhoneNumberInfo(String phoneNumber, int type, String contactName) {
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getType() {
        return type;
    }

    public String getContactName() {
        return contactName;
    }
}
