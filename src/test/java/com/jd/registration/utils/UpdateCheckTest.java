/*
 * Exercises the update check from the main tab screen against a local server process started once
 * for the class. Each test rewrites that server's folder to offer a different version code. serve
 * writes the version JSON that the server returns. startMain builds the activity and idles the
 * looper so the start-up check completes. The remaining helpers find the update dialog, click its
 * buttons and inspect DownloadManager requests through Robolectric's shadow. The tests cover a
 * chosen day forcing a check, queuing the download, ignoring unrelated or unverifiable completed
 * downloads, an equal version code, and a missing apk.
 */
package com.jd.registration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.jd.registration.TestState;
import com.jd.registration.activity.MainTabActivity;
import com.wellatec.jdlinkdealer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The update check against the stand-in server (stubs/updateserver), which the JVM reaches at the
 * code's own URLs through jdk.net.hosts.file and javax.net.ssl.trustStore (surefire's argLine).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Shared by all tests in the class; only the version JSON in it changes between tests.
     */
    private static Path folder;
    private static Process server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("updates");
        // A single-byte file: enough for the URL check to find the 1.16 apk, but not a valid
        // package, which the verification step later rejects.
        Files.write(folder.resolve("JDLinkDealer1.16.apk"), new byte[]{1});
        Path log = folder.resolve("server.log");
        // Launches the server's source file directly on the same Java runtime, passing it the
        // served folder and the trust store path taken from the JVM's system properties.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/updateserver/UpdateServer.java",
                folder.toString(), System.getProperty("javax.net.ssl.trustStore"))
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Polls the merged log every 100 ms until it contains "serving". It fails if the process
        // dies or after 600 polls, about 60 seconds, and puts the log in the message.
        for (int i = 0; !new String(Files.readAllBytes(log)).contains("serving"); i++) {
            assertTrue("update server not up: " + new String(Files.readAllBytes(log)), server.isAlive() && i < 600);
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        TestState.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        Utility.setIsLicenceAgreed(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Offers version 1.<code>; only the apk of 1.16 is there. */
    private static void serve(int code) throws Exception {
        // Example: serve(16) offers name "1.16" with code 16. In these tests code 15 gets the
        // "latest version" toast, while 16 and 17 bring up the update dialog.
        Files.write(folder.resolve("JDLinkDealerVersionInfo.json"), ("{\"updateVersionName\":\"1." + code
                + "\",\"updateVersionCode\":" + code + ",\"updateVersionInfo\":\"Faster sync\"}").getBytes());
    }

    private static MainTabActivity startMain() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The idle lets the start-up check post its result, so any update dialog already exists
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the newest dialog, which may be one opened by the click, such as the update
        // dialog after check-now.
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog openRecurrenceDialog(MainTabActivity activity) {
        activity.findViewById(R.id.mTvCheckForUpdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The update dialog on screen, or null. */
    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The download button identifies the update dialog, so the recurrence dialog or a
        // dismissed dialog gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.mBtnDownload) != null ? dialog : null;
    }

    private static void assertOffers(String version, Dialog dialog) {
        assertEquals("New version available: " + version, ((TextView) dialog.findViewById(R.id.updateHeaderTextView)).getText().toString());
        assertEquals("What's New\n\nFaster sync", ((TextView) dialog.findViewById(R.id.updateTextView)).getText().toString());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void chosenDayRunsTheStartCheckAndDownloadQueuesTheApk() throws Exception {
        serve(16);
        // A check recorded today would normally skip the start-up check; setting the recurrence to
        // today's day is what forces it here.
        Utility.setLastUpdateCheckDateInSharedPrefs(app, DateTimeUtils.getTodayDate());
        Utility.setAutoCheckUpdateRecurrenceInSharedPrefs(app, DateTimeUtils.getCurrentDay());

        // Checked today already, but today is the chosen day.
        MainTabActivity activity = startMain();
        Dialog update = updateDialog();
        assertOffers("1.16", update);
        click(update, R.id.mBtnDownload);
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals("https://www.vendor.example/assets/app//JDLinkDealer1.16.apk", shadowOf(request).getUri().toString());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "JDLinkDealer1.16.apk");
        // The request targets the public Downloads folder, and the same File is kept in the static
        // saveFile.
        assertEquals(apk, new File(shadowOf(request).getDestination().getPath()));
        assertEquals(apk, MainTabActivity.saveFile);

        // Another app's download ending first is not taken for the update.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Utility.updateDownloadId + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("Downloaded apk could not be verified...!"));

        // An archive not signed as the installed app is not opened.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Utility.updateDownloadId));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloaded apk could not be verified...!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The drawer's dialog shows the chosen day, in the spinner's form, and stores another.
        Dialog recurrence = openRecurrenceDialog(activity);
        Spinner days = recurrence.findViewById(R.id.daySpinner);
        assertEquals(DateTimeUtils.getCurrentDay(), days.getSelectedItem());
        // Picks the next day, wrapping to position 0 after the last entry.
        days.setSelection((days.getSelectedItemPosition() + 1) % days.getCount());
        click(recurrence, R.id.btnOk);
        assertEquals(days.getSelectedItem(), Utility.getAutoCheckUpdateRecurrenceFromSharedPrefs(app));
    }

    @Test
    public void equalCodeOffersNothingAndAMissingApkIsNotQueued() throws Exception {
        serve(15);
        // A last-check date long past makes the start-up check run regardless of day, and the
        // check then stores today's date.
        Utility.setLastUpdateCheckDateInSharedPrefs(app, "01012000");
        MainTabActivity activity = startMain();
        assertEquals(DateTimeUtils.getTodayDate(), Utility.getLastUpdateCheckDateFromSharedPrefs(app));
        assertNull(updateDialog());
        Dialog recurrence = openRecurrenceDialog(activity);
        // With no day stored, the spinner defaults to "Every Monday"; the first test shows that
        // getCurrentDay uses the same form as the spinner items.
        assertEquals("Every Monday", ((Spinner) recurrence.findViewById(R.id.daySpinner)).getSelectedItem());
        click(recurrence, R.id.btn_checkNow);
        assertEquals("You have latest version of Application.", ShadowToast.getTextOfLatestToast());
        assertNull(updateDialog());

        serve(17);
        // Check-now reruns the check from the recurrence dialog, and the returned latest dialog is
        // the update dialog for 1.17.
        Dialog update = click(openRecurrenceDialog(activity), R.id.btn_checkNow);
        assertOffers("1.17", update);
        click(update, R.id.mBtnDownload);
        // The server has no 1.17 apk, so the URL check fails, a toast shows the missing URL, and
        // nothing is queued.
        assertEquals("Application apk URL not exist...!\nhttps://downloads.example/assets/app/JDLinkDealer1.17.apk",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().getRequestCount());
    }
}
