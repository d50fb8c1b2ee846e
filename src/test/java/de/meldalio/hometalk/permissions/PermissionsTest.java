/*
 * Checks that the Permissions plugin's answers follow the permissions granted on the Robolectric
 * application. The microphone needs RECORD_AUDIO, the address book needs both READ_CONTACTS and
 * WRITE_CONTACTS, and notifications answer t without any grant.
 */
package de.meldalio.hometalk.permissions;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import de.meldalio.hometalk.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void checksFollowTheGrantedPermissions() throws Exception {
        Page page = new Page();
        page.await("S01 " + page.exec("Permissions", "checkAddressBookPermissions") + " f");
        page.await("S01 " + page.exec("Permissions", "checkMicrophonePermissions") + " f");
        page.await("S01 " + page.exec("Permissions", "checkNotificationPermissions") + " t");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        // With only READ_CONTACTS granted, the address book still answers f, so one of the two
        // contacts permissions is not enough.
        page.await("S01 " + page.exec("Permissions", "checkAddressBookPermissions") + " f");
        page.await("S01 " + page.exec("Permissions", "checkMicrophonePermissions") + " t");

        // Grants add up on the shadow, so adding WRITE_CONTACTS completes the pair.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        page.await("S01 " + page.exec("Permissions", "checkAddressBookPermissions") + " t");
    }
}
