/*
 * Robolectric tests of the home screen. Each test starts the launcher activity through
 * Start.launch, taps one button and checks what follows: a started intent, a WebView page or a
 * toast. The helpers click a button and collect the intent it started, build fake link requests,
 * and check the back-button rule shared by the online and about pages. That rule is to step back
 * through page history while there is any, and to finish the activity otherwise.
 */
package com.bratevia.atayayincilik.afacanokumayazmaseti.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratevia.atayayincilik.afacanokumayazmaseti.R;
import com.bratevia.atayayincilik.afacanokumayazmaseti.Start;
import com.bratevia.atayayincilik.afacanokumayazmaseti.utils.ServiceAddresses;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    HomeActivity home;

    @Before
    public void launch() throws Exception {
        // Launched afresh before every test, so no state from another test's clicks carries over.
        home = (HomeActivity) Start.launch().get();
    }

    /**
     * Idling the main looper runs the work the click posted; the result is the next intent
     * recorded as started, or null if none was.
     */
    Intent click(int id) {
        home.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * A dynamic proxy that answers every WebResourceRequest method with the parsed Uri; only the
     * answer to getUrl is meaningful.
     */
    static WebResourceRequest link(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    static void assertBackWalksHistory(Activity activity, WebView view) {
        // With history, back must call goBack exactly once and keep the activity open; without
        // history, back must finish the activity.
        shadowOf(view).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(view).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherOpensHomeWithItsButtons() {
        // isShown also needs every ancestor to be visible, so this checks that each button is
        // actually on screen.
        for (int id : new int[]{R.id.btn_online, R.id.btn_offline, R.id.btn_karekod, R.id.btn_bookname,
                R.id.btn_hakkımızda, R.id.btn_derecelendir, R.id.bratevia_btn}) {
            assertTrue(home.findViewById(id).isShown());
        }
    }

    @Test
    public void onlineLoadsTheServiceKeepsLinksInsideAndLeavesOnMobileExit() {
        // Robolectric records started activities without launching them, so the intent is replayed
        // into a fresh WebviewActivity.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, click(R.id.btn_online)).setup().get();
        WebView view = web.findViewById(R.id.activity_main_webview);
        assertEquals(ServiceAddresses.online_service_url, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // Online pages run JavaScript but get no file access; the offline test expects file access
        // for local content.
        assertFalse(view.getSettings().getAllowFileAccess());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // false means the WebView loads the link itself, so links under the service address stay
        // inside the app; a mobile_exit link is consumed and closes the activity.
        assertFalse(client.shouldOverrideUrlLoading(view, link(ServiceAddresses.online_service_url + "ders/1")));
        assertFalse(web.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(view, link(ServiceAddresses.online_service_url + "mobile_exit")));
        assertTrue(web.isFinishing());
    }

    @Test
    public void onlineBackWalksHistory() {
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, click(R.id.btn_online)).setup().get();
        assertBackWalksHistory(web, web.findViewById(R.id.activity_main_webview));
    }

    @Test
    public void aboutShowsThePageWithItsImageAndProgressWhileLoading() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, click(R.id.btn_hakkımızda)).setup().get();
        WebView view = about.findViewById(R.id.activity_main_webview_about);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        // The about page is loaded as an inline HTML string with the asset folder as its base URL,
        // and it refers to its image through the android_res scheme; the resource lookup confirms
        // the image sits at that drawable path.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("Misyonumuz") && page.data.contains("file:///android_res/drawable/atayayincilik.png"));
        TypedValue image = new TypedValue();
        about.getResources().getValue(R.drawable.atayayincilik, image, true);
        assertEquals("res/drawable/atayayincilik.png", image.string.toString());

        View progress = about.findViewById(R.id.progress_about);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Drives the page callbacks by hand: the progress view must show while the page loads and
        // be gone once it has finished.
        client.onPageStarted(view, page.baseUrl, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(view, page.baseUrl);
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(client.shouldOverrideUrlLoading(view, link(ServiceAddresses.online_service_url)));
        assertBackWalksHistory(about, view);
    }

    @Test
    public void publisherButtonOpensTheSiteInABrowser() {
        Intent intent = click(R.id.bratevia_btn);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.publisher.example", intent.getDataString());
        // Only the NEW_TASK bit is checked; other flags may be set as well.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void rateOpensTheStorePage() {
        Intent intent = click(R.id.btn_derecelendir);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.bratevia.atayayincilik.afacanokumayazmaseti", intent.getDataString());
    }

    @Test
    public void rateWithoutAStoreShowsAppNotFound() {
        // With activity checking on, starting an intent that nothing resolves throws, so the app
        // is expected to start nothing and show the toast instead.
        shadowOf(home.getApplication()).checkActivities(true);
        assertEquals(null, click(R.id.btn_derecelendir));
        assertEquals("App Not Found", ShadowToast.getTextOfLatestToast());
    }
}
