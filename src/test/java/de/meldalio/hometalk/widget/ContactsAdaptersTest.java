/*
 * Checks the two contacts adapters. ContactsAdapterImpl resolves numbers against
 * TestContactsProvider, first by their E.164 form and then by the plain number.
 * CachingContactsAdapter reuses the names a wrapped adapter found, while numbers that resolved to
 * null reach the wrapped adapter again.
 */
package de.meldalio.hometalk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contactsAreFoundByTheirE164FormOrElseByThePlainNumber() {
        TestContactsProvider.register();
        ContactsAdapterImpl contacts = new ContactsAdapterImpl();
        // The provider stores Erika's normalized number as +493012345678, so the spaced input is
        // found through its E.164 form. The result keeps the number exactly as asked.
        PhoneNumberInfo erika = contacts.resolveNumber(context, "+49 30 12345678");
        assertEquals("Erika", erika.getContactName());
        assertEquals(Phone.TYPE_MOBILE, erika.getType());
        assertEquals("+49 30 12345678", erika.getPhoneNumber());
        // Max has no normalized number stored, so "1234" is found through the plain NUMBER column.
        assertEquals("Max", contacts.resolveNumber(context, "1234").getContactName());
        // "*777" is stored for Mailbox yet must resolve to null, and "0401234567" is not stored at
        // all.
        assertNull(contacts.resolveNumber(context, "*777"));
        assertNull(contacts.resolveNumber(context, "0401234567"));
    }

    @Test
    public void theCacheAsksTheRealAdapterOnlyForExpiredOrUnknownNumbers() {
        final List<String> asked = new ArrayList<>();
        ContactsAdapter real = (context, number) -> {
            asked.add(number);
            return number.startsWith("+49") ? new PhoneNumberInfo(number, Phone.TYPE_HOME, "Erika") : null;
        };
        // The second +4930 lookup is answered from the cache and never reaches real. Both 110
        // lookups reach it, because a null answer is not reused.
        CachingContactsAdapter cache = new CachingContactsAdapter(real, 30000, 300000);
        assertEquals("Erika", cache.resolveNumber(context, "+4930").getContactName());
        assertEquals("Erika", cache.resolveNumber(context, "+4930").getContactName());
        assertNull(cache.resolveNumber(context, "110"));
        assertNull(cache.resolveNumber(context, "110"));
        assertEquals(Arrays.asList("+4930", "110", "110"), asked);

        // With -1 as the first time argument, a found entry is already expired when read again, so
        // both +4940 lookups reach the real adapter.
        CachingContactsAdapter expiring = new CachingContactsAdapter(real, -1, 300000);
        expiring.resolveNumber(context, "+4940");
        assertEquals("Erika", expiring.resolveNumber(context, "+4940").getContactName());
        assertEquals(Arrays.asList("+4930", "110", "110", "+4940", "+4940"), asked);
    }
}
