/*
 * Checks how PermissionUtils maps group names to Android permission strings. A name missing from
 * its table comes back as android.permission followed by that name. It also checks that the grant
 * check follows Robolectric's shadow application for runtime permissions and the shadow
 * notification manager for notifications.
 */
package com.dravavio.tool.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionUtilsTest {

    // utilcodex keeps the first Application it sees; each test has its own.
    @Before
    public void setUp() {
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void groupMapsToItsPermissions() {
        // STORAGE expands to read then write, and assertArrayEquals compares by position, so the
        // order is part of the rule.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, PermissionUtils.getPermissions("MICROPHONE"));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PermissionUtils.getPermissions("STORAGE"));
    }

    @Test
    public void unknownGroupMapsToTheAndroidPermissionOfThatName() {
        assertArrayEquals(new String[]{"android.permission.QUERY_ALL_PACKAGES"}, PermissionUtils.getPermissions("QUERY_ALL_PACKAGES"));
    }

    @Test
    public void groupIsGrantedOnlyWhenItsPermissionsAre() {
        // Robolectric starts with no runtime permission granted, so the group reads false until
        // RECORD_AUDIO is granted on the shadow application.
        assertFalse(PermissionUtils.isGranted("MICROPHONE"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtils.isGranted("MICROPHONE"));
    }

    @Test
    public void notificationGroupFollowsTheNotificationSwitch() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // POST_NOTIFICATIONS follows the notification manager's enabled switch rather than a
        // granted permission. Toggling the shadow switch flips the result both ways.
        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue(PermissionUtils.isGranted("POST_NOTIFICATIONS"));
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(PermissionUtils.isGranted("POST_NOTIFICATIONS"));
    }
}
