/*
 * Robolectric tests of the QR-code button: the scan intent the home screen starts, how home
 * handles the capture screen's answer, and the capture screen itself. A scanned address opens in
 * the WebView and a cancelled scan does nothing. The offline download address either asks to
 * download or, once the download flag is saved, opens the offline content.
 */
package com.bratevia.atayayincilik.afacanokumayazmaseti.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratevia.atayayincilik.afacanokumayazmaseti.R;
import com.bratevia.atayayincilik.afacanokumayazmaseti.Start;
import com.bratevia.atayayincilik.afacanokumayazmaseti.utils.ServiceAddresses;
import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    HomeActivity home;

    @Before
    public void launch() throws Exception {
        home = (HomeActivity) Start.launch().get();
    }

    /**
     * Taps the QR button and returns the intent it started, so the same intent can be answered or
     * replayed.
     */
    Intent scan() {
        home.findViewById(R.id.btn_karekod).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Answers the scan as the capture screen does. */
    void answer(Intent scan, int resultCode, String contents) {
        // receiveResult hands the result back to home under the request the scan intent was
        // started with; idling then runs whatever home posts in response.
        shadowOf(home).receiveResult(scan, resultCode, new Intent().putExtra(Intents.Scan.RESULT, contents));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void scannedAddressOpensInTheWebview() {
        Intent scan = scan();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("", scan.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        assertFalse(scan.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true));
        assertTrue(scan.getBooleanExtra(Intents.Scan.ORIENTATION_LOCKED, false));

        // The result extra carries the scanned text; home starts a WebviewActivity with it, which
        // the test builds to read the loaded URL.
        answer(scan, Activity.RESULT_OK, "https://www.publisher.example/kitap/7");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView view = web.findViewById(R.id.activity_main_webview);
        assertEquals("https://www.publisher.example/kitap/7", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void cancelOpensNothingAndTheOfflineCodeChecksTheDownload() {
        answer(scan(), Activity.RESULT_CANCELED, null);
        // A cancelled scan, with no contents, must start nothing and show no dialog.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // Without a saved download, the offline code brings up the same confirm dialog as the
        // offline button.
        answer(scan(), Activity.RESULT_OK, ServiceAddresses.download_qr_code_url);
        assertEquals("Onay", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());

        // commit writes the flag synchronously, so the next scan of the same code sees it and goes
        // straight to the offline content, marked by the is_offline extra.
        home.getSharedPreferences("com.bratevia.atacocuk", Activity.MODE_PRIVATE).edit().putBoolean("is_offline_downloaded", true).commit();
        answer(scan(), Activity.RESULT_OK, ServiceAddresses.download_qr_code_url);
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("is_offline", false));
    }

    @Test
    public void captureScreenShowsTheScannerAndAsksForTheCamera() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan()).setup().get();
        assertTrue(capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner).isShown());
        // Building the capture activity must show the barcode view and request only the camera
        // permission.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(capture).getLastRequestedPermission().requestedPermissions);
    }
}
