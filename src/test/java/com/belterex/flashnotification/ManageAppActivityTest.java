/*
 * Checks the app chooser against a package manager that holds two launcher apps, Notes and Chat,
 * and a selection stored as JSON under "apps_list" in the "data1" preferences. Opening the chooser
 * loads the apps on an AsyncTask and then shows them on the main looper. Selected apps are listed
 * first, and each tap saves the choice at once. Other tests cover a tap made before loading ends,
 * the notification-listener status row with its two started screens, and the up button.
 */
package com.belterex.flashnotification;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.belterex.flashnotification.activities.GuideActivity;
import com.belterex.flashnotification.activities.ManageAppActivity;
import com.belterex.flashnotification.datamodel.ApplicationInfoToShow;
import com.siimob.flash.alerts.sms.call.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: choosing the apps whose notifications flash. */
public class ManageAppActivityTest extends HostTest {

    @Before
    public void installApps() {
        // Each package is installed and also given a launcher ResolveInfo, so a query for
        // main/launcher activities finds it with its label.
        install("com.example.notes", "Notes");
        install("com.example.chat", "Chat");
        // Background work of each AsyncTask runs inline on the calling thread, so only the
        // main-looper part is left pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void install(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.nonLocalizedLabel = label;
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    private ManageAppActivity open() {
        ManageAppActivity activity = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        // Idling delivers the loaded list to the ListView before the test reads rows.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ApplicationInfoToShow row(ManageAppActivity activity, int position) {
        return (ApplicationInfoToShow) ((ListView) activity.findViewById(R.id.manage_app_listview))
                .getItemAtPosition(position);
    }

    private static void tap(ManageAppActivity activity, int position) {
        ListView list = activity.findViewById(R.id.manage_app_listview);
        // performItemClick calls the list's item-click listener as a tap would. The view is null
        // because the listener must not need it.
        list.performItemClick(null, position, 0);
    }

    @Test
    public void tapsChooseAppsSelectedFirstAndTheChoiceIsSaved() {
        // The stored list names a package that is not installed. Opening the screen must drop it
        // and save just Notes back.
        app.getSharedPreferences("data1", 0).edit()
                .putString("apps_list", "[{\"packageName\":\"com.example.gone\"},{\"packageName\":\"com.example.notes\"}]")
                .commit();
        ManageAppActivity activity = open();
        assertEquals("[{\"packageName\":\"com.example.notes\"}]",
                app.getSharedPreferences("data1", 0).getString("apps_list", null));
        assertEquals("Notes", row(activity, 0).getName());
        assertTrue(row(activity, 0).isSelected());
        assertEquals("Chat", row(activity, 1).getName());
        assertFalse(row(activity, 1).isSelected());

        // Selecting Chat raises the count to "2". Deselecting Notes then leaves Chat as the only
        // saved app.
        tap(activity, 1);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());
        tap(activity, 0);
        assertEquals(1, prefs().getAppList().size());
        assertEquals("com.example.chat", prefs().getAppList().get(0).getPackageName());

        // When the screen is reopened, the saved Chat is sorted to the first row with a count of
        // "1". Deselecting it empties the stored list.
        activity = open();
        assertEquals("Chat", row(activity, 0).getName());
        assertTrue(row(activity, 0).isSelected());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());
        tap(activity, 0);
        assertTrue(prefs().getAppList().isEmpty());
    }

    @Test
    public void tapWhileListStillLoadsKeepsSavedAppsNotYetShown() {
        app.getSharedPreferences("data1", 0).edit()
                .putString("apps_list", "[{\"packageName\":\"com.example.notes\"},{\"packageName\":\"com.example.chat\"}]")
                .commit();
        List<Runnable> loads = new ArrayList<>();
        // Load tasks are collected here instead of run, so the test controls how far loading has
        // gone.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ManageAppActivity activity = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        // Running the first load and a single main-looper task leaves just Notes in the list, one
        // row, while Chat is still unshown.
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("Notes", row(activity, 0).getName());
        assertEquals(1, ((ListView) activity.findViewById(R.id.manage_app_listview)).getCount());
        // Deselecting Notes at this point must not lose Chat: the saved list keeps the app that is
        // selected but not yet shown.
        tap(activity, 0);
        // The rest of the pending loading runs here, and the first row is then expected to be a
        // selected app.
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs().getAppList().size());
        assertEquals("com.example.chat", prefs().getAppList().get(0).getPackageName());
        assertTrue(row(activity, 0).isSelected());
    }

    @Test
    public void statusShowsListenerAndItsTapOpensSettingsAndGuide() {
        ActivityController<ManageAppActivity> controller = Robolectric.buildActivity(ManageAppActivity.class).setup();
        ManageAppActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.manage_app_active_text_status);
        assertEquals("OFF", status.getText().toString());
        // The status is read again when the screen resumes, so after pause and resume it turns
        // from "OFF" to "ON".
        NotificationService.isActive = true;
        controller.pause().resume();
        assertEquals("ON", status.getText().toString());

        activity.findViewById(R.id.manage_app_active_container).performClick();
        // One tap starts two activities, the guide and the system's notification-listener
        // settings. The test reads the two started intents in turn.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // Tapping the guide anywhere on its container closes it.
        guideActivity.findViewById(R.id.guide_container).performClick();
        assertTrue(guideActivity.isFinishing());

        activity.findViewById(R.id.manage_app_title_container_up).performClick();
        assertTrue(activity.isFinishing());
    }
}
