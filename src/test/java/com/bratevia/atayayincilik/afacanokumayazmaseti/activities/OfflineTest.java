/*
 * Robolectric tests of the offline content flow, from the home screen through to opening the
 * downloaded content. They cover the confirm dialog, the permission request, the download request
 * with its progress popup, unzipping into app storage, the closing messages and reopening the
 * content in the WebView. The download manager's part is played by editing the shadow request's
 * file, sizes and status. Meanwhile the app's own polling runs on the main looper, which the
 * helpers pump until a condition holds. Two further tests exercise DecompressFast's cancel and the
 * semicircle bar's drawing directly.
 */
package com.bratevia.atayayincilik.afacanokumayazmaseti.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bratevia.atayayincilik.afacanokumayazmaseti.R;
import com.bratevia.atayayincilik.afacanokumayazmaseti.Start;
import com.bratevia.atayayincilik.afacanokumayazmaseti.customviews.SemiCircleArcProgressBar;
import com.bratevia.atayayincilik.afacanokumayazmaseti.interfaces.UnzipListener;
import com.bratevia.atayayincilik.afacanokumayazmaseti.utils.DecompressFast;
import com.bratevia.atayayincilik.afacanokumayazmaseti.utils.ServiceAddresses;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /**
     * The archive's top folder; entries placed under it land in atacocuk_offline/<file_name>/
     * under the app's files directory.
     */
    static final String FOLDER = ServiceAddresses.file_name + "/";
    /**
     * Holds a non-ASCII letter, so comparing bytes also checks that the unzipped copy keeps the
     * UTF-8 encoding unchanged.
     */
    static final byte[] PAGE = "<html>BAŞLAT</html>".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    HomeActivity home;

    @Before
    public void launch() throws Exception {
        home = (HomeActivity) Start.launch().get();
    }

    /**
     * Builds an archive in memory from name and text pairs, so an odd number of arguments fails on
     * the missing text. It writes no folder entries, so the extractor has to create the parent
     * folders itself.
     */
    static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Pumps the main looper every 5 ms until the condition holds, failing after 20 seconds;
        // pumping is what lets callbacks posted from the app's background threads run.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Taps btn_offline and answers the confirm dialog with Evet. From the download on, the app polls
     * it and posts to the main looper without a pause: until it ends, the looper is run task by task.
     */
    void confirmDownload() {
        home.findViewById(R.id.btn_offline).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Onay", ((TextView) confirm.findViewById(R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Plays the download manager's part: the file where the request says, the download successful. */
    static File finishDownload(DownloadManager.Request request, byte[] content) throws Exception {
        // Once the total and the bytes so far both equal the content length and the status is
        // successful, the app's next poll finds a finished download.
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(request);
        File file = new File(download.getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        download.setTotalSize(content.length);
        download.setBytesSoFar(content.length);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return file;
    }

    DownloadManager.Request grantedDownloadRequest() {
        // With the permission granted beforehand, confirming goes on to the download without
        // starting Dexter's permission activity; cancelOrDenialRequestNothing shows the case
        // without it.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        confirmDownload();
        // Stops once the activity holds a download manager, after at most 100 tasks, then reads
        // the request it enqueued under its saved id.
        for (int i = 0; i < 100 && home.downloadManager == null; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        return shadowOf(home.downloadManager).getRequest(home.downloadId);
    }

    @Test
    public void downloadUnzipsThenOpensTheOfflineContent() throws Exception {
        byte[] zip = zip(FOLDER + "BASLAT.html", new String(PAGE, StandardCharsets.UTF_8), FOLDER + "img/a.txt", "a");
        DownloadManager.Request request = grantedDownloadRequest();
        // The offline button is disabled while a download is under way.
        assertFalse(home.findViewById(R.id.btn_offline).isEnabled());
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(request);
        assertEquals(ServiceAddresses.download_egitim_address, download.getUri().toString());
        // The zip goes to a folder under the public Download directory, while the unzipped content
        // later goes under the app's files directory.
        assertTrue(download.getDestination().getPath().endsWith("/Download/atacocuk_offline/" + ServiceAddresses.file_name + ".zip"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing() && popup.findViewById(R.id.custom_dialog_progress) != null);
        // A total size of 0 and a short pause let the app's poll meet a download with no size yet
        // before it completes.
        download.setTotalSize(0);
        Thread.sleep(100);

        File downloaded = finishDownload(request, zip);
        // The saved flag is the sign the flow has ended; the checks below expect the unzip done,
        // the popup closed with its last text and the success message shown.
        waitFor(() -> home.getSharedPreferences("com.bratevia.atacocuk", Activity.MODE_PRIVATE).getBoolean("is_offline_downloaded", false));
        File offline = new File(home.getFilesDir(), "atacocuk_offline/" + FOLDER);
        assertArrayEquals(PAGE, Files.readAllBytes(new File(offline, "BASLAT.html").toPath()));
        assertEquals("a", new String(Files.readAllBytes(new File(offline, "img/a.txt").toPath()), StandardCharsets.UTF_8));
        // The popup's last text is the 100 percent unzip message, and by this point the downloaded
        // zip's folder has been removed.
        assertEquals("%100 ayıklandı...", ((TextView) popup.findViewById(R.id.custom_dialog_tv)).getText().toString());
        assertFalse(popup.isShowing());
        assertEquals("İçerik başarıyla indirildi.", message(ShadowDialog.getLatestDialog()));
        assertFalse(downloaded.getParentFile().exists());

        // After four seconds of simulated time the button is enabled again; a tap then opens the
        // local start page with file access allowed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(home.findViewById(R.id.btn_offline).isEnabled());
        home.findViewById(R.id.btn_offline).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.activity_main_webview);
        assertEquals("file://" + new File(offline, "BASLAT.html").getPath(), shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getAllowFileAccess());
    }

    @Test
    public void cancelOrDenialRequestNothing() {
        home.findViewById(R.id.btn_offline).performClick();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The negative answer only closes the confirm dialog; no request follows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        confirmDownload();
        shadowOf(getMainLooper()).idle();
        // No permission is granted in this test, so confirming starts Dexter's permission
        // activity. The test builds that activity and feeds it a denial under the request code it
        // used.
        Activity dexter = Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals("Dosyaları indirebilmek için lütfen dosya izni veriniz.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(home.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void closeButtonRemovesTheDownload() throws Exception {
        grantedDownloadRequest();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Closing the popup removes the enqueued request from the download manager and reports the
        // cancel in a new dialog.
        popup.findViewById(R.id.custom_dialog_close_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals(0, shadowOf(home.downloadManager).getRequestCount());
        assertEquals("İçerik indirme iptal edildi.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        DownloadManager.Request request = grantedDownloadRequest();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_FAILED);
        // Only the status changes here; the app's poll has to notice the failure and close the
        // popup.
        waitFor(() -> !popup.isShowing());
        assertEquals("İçerik indirilirken hata oluştu.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void unreadableZipIsRetriedThenReported() throws Exception {
        // Content that is not a zip makes every unzip attempt fail; the retry counter is expected
        // to stand at 11 when the error dialog appears.
        finishDownload(grantedDownloadRequest(), "not a zip".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> message(ShadowDialog.getLatestDialog()).startsWith("Ayıklama sırasında hata oluştu: "));
        assertEquals(11, home.zipTryCounter);
    }

    @Test
    public void decompressStopsWhenCancelled() throws Exception {
        File zip = temp.newFile("a.zip");
        // Three entries, and the listener cancels on the first progress call, so entries b and c
        // are never written.
        Files.write(zip.toPath(), zip("a", "1", "b", "2", "c", "3"));
        File out = temp.newFolder("out");
        List<String> events = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array, so that the anonymous listener can reach the DecompressFast object
        // it is passed to.
        DecompressFast[] decompress = new DecompressFast[1];
        decompress[0] = new DecompressFast(zip.getPath(), out.getPath(), new UnzipListener() {
            public void onUnzipProgress(long remainingCount, long totalCount) {
                events.add(remainingCount + "/" + totalCount);
                decompress[0].setCancelled(true);
            }
            public void onUnzipSuccess() { events.add("success"); done.countDown(); }
            public void onUnzipCancelled() { events.add("cancelled"); done.countDown(); }
            public void onUnzipFailed(Exception e) { events.add("failed"); done.countDown(); }
        });
        decompress[0].execute();
        // The callbacks arrive on DecompressFast's own thread, so the test blocks on the latch,
        // for up to 10 seconds, until the final event.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Only entry a is written: progress reads 2 of 3, then the check before entry b sees the
        // cancel.
        assertEquals(List.of("2/3", "cancelled"), events);
        assertEquals(1, out.list().length);
    }

    @Test
    public void progressBarDrawsThePlaceHolderThenTheProgressOverIt() {
        SemiCircleArcProgressBar bar = LayoutInflater.from(home).inflate(R.layout.custom_progress_dialog, null)
                .findViewById(R.id.custom_dialog_progress);
        // 200×110 gives onDraw the size it reads; the canvas subclass records each arc instead of
        // drawing it.
        bar.layout(0, 0, 200, 110);
        List<String> arcs = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arcs.add(startAngle + "+" + sweepAngle + " #" + Integer.toHexString(paint.getColor()) + " " + paint.getStrokeWidth());
            }
        };
        bar.draw(canvas);
        // At zero percent only the placeholder arc is drawn, in the layout's placeholder colour
        // and width.
        assertEquals(List.of("180.0+180.0 #ffbb86fc 10.0"), arcs);

        shadowOf(bar).clearWasInvalidated();
        bar.setPercent(50);
        // setPercent must invalidate the view; at 50 percent the progress arc sweeps 90 degrees
        // over the placeholder.
        assertTrue(shadowOf(bar).wasInvalidated());
        arcs.clear();
        bar.draw(canvas);
        assertEquals(List.of("180.0+180.0 #ffbb86fc 10.0", "180.0+90.0 #ff6200ee 14.0"), arcs);
    }
}
