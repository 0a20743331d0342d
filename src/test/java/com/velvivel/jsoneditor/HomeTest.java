/*
 * Runs MainPage against a local HttpServer on a free port. serve registers a path with a fixed
 * status and body, and ask drives the Download tile's dialog. The fetches and the alert check wait
 * in the task queue until a test runs them, so each test chooses which one finishes first. Other
 * tests click the remaining tiles, the exit menu and Back, then check the intents started, the
 * dialogs, the toasts and the notifications posted.
 */
package com.velvivel.jsoneditor;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.velvivel.log.AppVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainPage's download, alert check, tiles and exit. Fetches go to a server on 127.0.0.1. */
public class HomeTest extends AppTest {
    /**
     * The store intent address, which both the rate tile and the rate-now button start.
     */
    private static final String MARKET = "market://details?id=com.velvivel.jsoneditor";
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which serve reads back when it builds its URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Serves status and body at path and gives its URL. */
    private String serve(String path, int status, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so even a one-space body arrives as a complete 200
            // response.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Asks for url through the Download tile; its fetch waits in the queue. */
    private void ask(MainPage page, String url) {
        page.findViewById(R.id.LinearLayout06).performClick();
        assertEquals("Download json", shadowOf(dialog()).getTitle());
        ((EditText) shadowOf(dialog()).getView()).setText(url);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private void download(MainPage page, String url) {
        ask(page, url);
        runLastTask();
    }

    private String alert(int id, int date) {
        // Wraps one alert, with the given id and date number, in the alert array. Each id and date
        // pair gets its own path, so a test can serve several.
        return serve("/alert" + id + date, 200, "{\"alert\":[{\"id\":" + id + ",\"msgtitle\":\"New\",\"title\":\"Title " + id
                + "\",\"note\":\"Note\",\"url\":\"http://127.0.0.1/\",\"date\":" + date + "}]}");
    }

    /** Runs the alert check that a new MainPage starts, against url. */
    private List<Notification> checkAlert(String url) {
        // Creating the page queues the alert check. Setting the URL afterwards still takes effect,
        // because the task reads it only when it runs.
        mainPage();
        AppVariable.av_setURL(url);
        runLastTask();
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void downloadOpensTheBodyInTheEditorAsANewFile() {
        MainPage page = mainPage();
        String url = serve("/data.json", 200, "{\"d\":1}");
        ask(page, url);
        // The first download, hidden, ends while a second one runs: only its own dialog goes.
        press(DialogInterface.BUTTON_NEGATIVE);
        ask(page, url);
        Dialog second = ShadowDialog.getLatestDialog();
        // Index 1 is the first download; index 0 is the alert check, which is left for later.
        tasks.remove(1).run();
        idle();
        assertTrue(second.isShowing());
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The finished download starts the editor even though its dialog was hidden.
        assertEquals(3, intent.getIntExtra("flag", 0));
        // The alert check that MainPage started first ends now, with its own mode.
        tasks.remove(0).run();
        idle();
        // A late alert check must not touch the download feedback: no toast, and the second dialog
        // stays untouched.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(second.isShowing());
        CommonActivity editor = open(CommonActivity.class, intent);
        assertEquals("{\"d\":1}", ((EditText) editor.findViewById(R.id.editTxt)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.mnu_save);
        // Downloaded text has no name yet, so saving asks for one, just as for a new file.
        assertEquals("File Name (no special char)", shadowOf(dialog()).getTitle());
    }

    @Test
    public void aFailedOrBlankDownloadSaysWrongUrlAndAsksAgain() {
        MainPage page = mainPage();
        // A 404 and a whitespace-only body take the same path.
        for (String url : new String[]{serve("/missing", 404, "gone"), serve("/blank", 200, " ")}) {
            download(page, url);
            assertEquals("Wrong URL !", ShadowToast.getTextOfLatestToast());
            // The prompt reopens so the user can correct the address.
            assertEquals("Download json", shadowOf(dialog()).getTitle());
            assertNull(shadowOf(page).getNextStartedActivity());
        }
    }

    @Test
    public void downloadWithoutNetworkSaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the tile's check fail before any dialog opens.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mainPage().findViewById(R.id.LinearLayout06).performClick();
        assertEquals("No Internet Connection !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerAlertIsNotified() {
        // The notification fields map from the JSON: msgtitle to the title, title to the text and
        // note to the sub-text, with a single action.
        Notification notification = checkAlert(alert(7, 22042017)).get(0);
        assertEquals("New", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Title 7", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Note", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("Go", notification.actions[0].title);
        // 05012018, a day with a leading zero, read as a number.
        assertEquals("Title 8", checkAlert(alert(8, 5012018)).get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anEarlierDateOrAnIdAlreadySeenIsNotNotified() {
        assertTrue(checkAlert(alert(7, 21042017)).isEmpty());
        assertTrue(checkAlert(alert(6, 23042017)).isEmpty());
    }

    @Test
    public void aboutTileOpensAboutPage() {
        Intent intent = clickTile(mainPage(), R.id.LinearLayout05);
        AboutPage about = open(AboutPage.class, intent);
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText matches substrings without regard to case, so each call adds every
        // view whose text contains it; a total of two means one view for each.
        about.findViewById(android.R.id.content).findViewsWithText(shown, "JSON Editor", View.FIND_VIEWS_WITH_TEXT);
        about.findViewById(android.R.id.content).findViewsWithText(shown, "Version 1.0", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, shown.size());
    }

    @Test
    public void likeTileOpensTheSocialPage() {
        Intent intent = clickTile(mainPage(), R.id.LinearLayout04);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The social page address is fixed in MainPage.
        assertEquals("http://social.example/studioapps", intent.getDataString());
    }

    @Test
    public void shareTileSharesTheAppText() {
        MainPage page = mainPage();
        Intent send = clickTile(page, R.id.LinearLayout03).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the app body string followed by the package name.
        assertEquals(page.getString(R.string.shrAppBody) + "com.velvivel.jsoneditor", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(page.getString(R.string.shrSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateTileOpensTheStoreOrElseItsWebPage() {
        // Without activity checking, the store intent is started as it is.
        assertEquals(MARKET, clickTile(mainPage(), R.id.LinearLayout08).getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.velvivel.jsoneditor";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checking on, only the registered browser resolves, so the store intent fails and
        // the page falls back to the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, clickTile(mainPage(), R.id.LinearLayout08).getDataString());
    }

    @Test
    public void exitMenuAsksForARatingUntilRatedThenAsksToExit() {
        MainPage page = mainPage();
        shadowOf(page).clickMenuItem(R.id.action_settings);
        assertEquals("Rate now to remove this message!", shadowOf(dialog()).getMessage());
        // Rating ends the reminder, so the next exit asks the plain question.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MARKET, shadowOf(page).getNextStartedActivity().getDataString());
        shadowOf(page).clickMenuItem(R.id.action_settings);
        assertEquals("Want to exit?", shadowOf(dialog()).getMessage());
        // Negative is the exit answer here.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(page.isFinishing());
    }

    @Test
    public void backAsksForARatingThenExitsOnASecondPress() {
        MainPage page = mainPage();
        // Like the exit menu, the first Back asks for a rating first.
        page.onBackPressed();
        assertEquals("Rate now to remove this message!", shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        page.onBackPressed();
        assertEquals(page.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        // One Back after rating only warns; a second press finishes the page.
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
