/*
 * Checks under Robolectric that ad impressions reach the actions table and the impressions tally
 * only for a subscribed user. It also checks which ad sources a finished page load adds, depending
 * on AppConfig.INTERSTITIAL_POSITION. Each test seeds the user through subscribe, launches
 * MainActivity and idles the main looper so posted ad callbacks run. It then reads the table back
 * through actions.
 */
package com.jaldafen.stockmarketpro;

import static com.jaldafen.stockmarketpro.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.webkit.WebView;

import com.jaldafen.stockmarketpro.ads.AdManagerDatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Stores a subscribed user with that id. */
    static void subscribe(int userId) {
        AdManagerDatabaseHandler.User user = new AdManagerDatabaseHandler.User();
        user.USER_ID = userId;
        // A positive id makes isSubscribed() true and APP_STATUS 1 makes appStatus() true; both
        // are set.
        user.APP_STATUS = 1;
        // addUser deletes any earlier row first, so a second call replaces the user instead of
        // adding one.
        new AdManagerDatabaseHandler(RuntimeEnvironment.getApplication()).addUser(user);
    }

    /** The stored actions as "source type revenue country". */
    private static List<String> actions() {
        List<String> actions = new ArrayList<>();
        Cursor cursor = new AdManagerDatabaseHandler(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT source, type, revenue, country FROM actions", null);
        while (cursor.moveToNext()) {
            // The revenue is printed with Java's default double formatting, so 0.02 appears as
            // "0.02", and the expected strings depend on that.
            actions.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getDouble(2) + " " + cursor.getString(3));
        }
        cursor.close();
        return actions;
    }

    @Test
    public void subscribedUsersImpressionIsSaved() {
        subscribe(7);
        launch();
        // Runs the ad load callbacks that the launch posted to the main thread.
        ShadowLooper.idleMainLooper();
        // Exactly one impression is expected from the launch: revenue 0.02 and the device's
        // default country.
        assertEquals(List.of("Stand-in Interstitial Impression 0.02 " + Locale.getDefault().getCountry()), actions());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("impressions", Context.MODE_PRIVATE)
                .getInt("Stand-in Interstitial", 0));
    }

    @Test
    public void withoutSubscriptionNothingIsSaved() {
        launch();
        ShadowLooper.idleMainLooper();
        // With no stored user, getUser gives USER_ID 0, and no action is written.
        assertEquals(List.of(), actions());
    }

    /** Opens a page from the home screen, finishes loading it, and gives the impressions' sources. */
    private static List<String> sourcesAfterPageLoad(int interstitialPosition) {
        subscribe(7);
        MainActivity main = launch();
        ShadowLooper.idleMainLooper();
        // Set after the launch, so the launch's own interstitial is unaffected.
        AppConfig.INTERSTITIAL_POSITION = interstitialPosition;
        main.findViewById(R.id.buttonStockMarket).performClick();
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView webView = view.findViewById(R.id.webViewView);
        // The WebView client's onPageFinished is called directly because Robolectric's WebView
        // never finishes a load by itself.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        // AppConfig's fields are static, so the default is restored for any code that reads it
        // later.
        AppConfig.INTERSTITIAL_POSITION = 0;
        List<String> sources = new ArrayList<>();
        for (String action : actions()) {
            // Keeps the text before " Impression", which is the source name.
            sources.add(action.split(" Impression")[0]);
        }
        return sources;
    }

    @Test
    public void finishedPageLoadsARewardedAdOnlyAtPositionZero() {
        // At position 0 the finished page adds a rewarded impression after the launch's
        // interstitial, in insertion order.
        assertEquals(List.of("Stand-in Interstitial", "Stand-in Rewarded"), sourcesAfterPageLoad(0));
    }

    @Test
    public void finishedPageLoadsNoAdAtPositionOne() {
        // At position 1 the page adds nothing, and only the launch's interstitial remains.
        assertEquals(List.of("Stand-in Interstitial"), sourcesAfterPageLoad(1));
    }
}
