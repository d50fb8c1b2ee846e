package de.meldalio.hometalk.widget;

import android.content.Context;

/**
 * You can implement this interface which resolves an phone number to a PhoneNumberInfo item. PhoneNumberInfo item contains
 * the found contact name and the type of contact, i.e Mobile, Home, Fax, etc
 *
 */
public interface ContactsAdapter {

    /**
     * Returns null when no contact matches; callers treat null as an unresolved number.
     */
    PhoneNumberInfo resolveNumber(Context context, String phoneNumber);

}
