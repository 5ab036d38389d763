/*
 * Tests MainActivity's home screen under Robolectric and provides launch and waitFor for the other
 * test classes. launch builds the activity from the manifest's launcher intent, so that entry is
 * checked as well. waitFor polls a condition while letting the main looper run, which any result
 * delivered through posted callbacks needs. The tests cover the visible views and database file,
 * each page button's ViewActivity, the privacy and share intents, and the subscribe menu item.
 */
package com.jaldafen.stockmarketpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app the way the launcher does: from the manifest's launcher entry. */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity declared as the package's launcher; without one the intent is null
        // and the next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives create, start, resume and visible, so onCreate's work and the views are
        // ready.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Lets the main thread run until the condition holds, failing after ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        // The condition is checked before every pause, so a condition that already holds returns
        // at once. Otherwise each round idles the looper for 20 ms and sleeps 20 ms so other
        // threads progress, for up to about ten seconds.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            // Fails only once the deadline has passed while the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void homeScreenOpensWithItsViewsAndDatabase() {
        MainActivity activity = launch();
        for (int id : new int[]{R.id.spinnerExchangeFrom, R.id.spinnerExchangeTo, R.id.textViewExchangeRate,
                R.id.buttonStockMarket, R.id.buttonMarketData, R.id.buttonCryptocurrencyMarket,
                R.id.buttonForexCrossRates, R.id.buttonEconomicCalendar, R.id.buttonPrivacy}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The target spinner holds 25 entries, and other tests select by index into this list.
        assertEquals(25, ((Spinner) activity.findViewById(R.id.spinnerExchangeTo)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerContainer).getVisibility());
        // Launching must have created the SQLite file named in DatabaseHandler.
        assertTrue(activity.getDatabasePath("stockmarketpro.db").exists());
    }

    @Test
    public void pageButtonsOpenTheirPagesAndUpClosesThem() {
        MainActivity activity = launch();
        int[] buttons = {R.id.buttonStockMarket, R.id.buttonMarketData, R.id.buttonCryptocurrencyMarket,
                R.id.buttonForexCrossRates, R.id.buttonEconomicCalendar};
        // pages[i] pairs with buttons[i]: the expected action bar title and the path appended to
        // SERVER_URL.
        String[][] pages = {{"Leading Stock", "leading-stock.php"}, {"Earnings Calendar", "earnings-calendar.php"},
                {"Cryptocurrency", "cryptocurrencies.php"}, {"Live Currency Cross Rates", "currency-cross-rates.php"},
                {"Economic Calendar", "economic-calendar.php"}};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the recorded intent, so each iteration sees only its
            // own button's start.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ViewActivity.class.getName(), intent.getComponent().getClassName());
            ViewActivity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
            assertEquals(pages[i][0], view.getSupportActionBar().getTitle());
            WebView webView = view.findViewById(R.id.webViewView);
            assertEquals(AppConfig.SERVER_URL + pages[i][1], shadowOf(webView).getLastLoadedUrl());
            // onPageStarted is called directly because Robolectric's WebView loads nothing; the
            // progress bar must then be visible.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, AppConfig.SERVER_URL + pages[i][1], null);
            assertEquals(View.VISIBLE, view.findViewById(R.id.progressBarView).getVisibility());
            // Up (android.R.id.home) must finish the page.
            shadowOf(view).clickMenuItem(android.R.id.home);
            assertTrue(view.isFinishing());
        }
    }

    @Test
    public void privacyButtonOpensThePolicy() {
        MainActivity activity = launch();
        activity.findViewById(R.id.buttonPrivacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://policies.example/privacy-policy.html", intent.getDataString());
    }

    @Test
    public void shareSendsTheStoreLink() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.actionShare);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.jaldafen.stockmarketpro",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void subscribeItemOpensSubscribeActivity() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.actionSubscribe);
        assertEquals(SubscribeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
