/*
 * Drives the app end to end against a local ExchangeRateService and AdManagerServer, with system
 * properties choosing the steps. Control passes through the real screens: the home spinner,
 * SubscribeTest's helpers for the form, a ViewActivity page load, and the report submit. Each
 * result is printed along the way. Both servers are stopped at the end.
 */
package com.jaldafen.stockmarketpro;

import static com.jaldafen.stockmarketpro.MainActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldafen.stockmarketpro.ads.AdManagerDatabaseHandler;

import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AdManagerServer;
import standin.ExchangeRateService;

/**
 * The README's start command (not one of the tests): starts the stand-ins from stubs/ on this machine,
 * then the app from its launcher entry, picks each currency of -Dpick in the second spinner and prints
 * the rate shown. With -Dsubscribe=name,email it subscribes through the menu, opens a page (whose ad
 * impression is recorded), and submits the month's report from the Subscribe screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        ExchangeRateService rates = new ExchangeRateService(443);
        HttpsURLConnection.setDefaultSSLSocketFactory(rates.clientTrust);
        // Port 0 is given, and the real address comes from url(). Putting it in AD_MANAGER_URL
        // makes ApiClientAdManager build a client for it.
        AdManagerServer adManager = new AdManagerServer(0);
        AppConfig.AD_MANAGER_URL = adManager.url();

        MainActivity activity = MainActivityTest.launch();
        TextView rate = activity.findViewById(R.id.textViewExchangeRate);
        Spinner to = activity.findViewById(R.id.spinnerExchangeTo);
        // Defaults to "USD". Each comma-separated code is looked up in activity.currencies.
        for (String code : System.getProperty("pick", "USD").split(",")) {
            int position = Arrays.asList(activity.currencies).indexOf(code);
            // An unknown code changes nothing and prints whatever rate is already shown.
            if (position >= 0) {
                to.setSelection(position);
                // Waits for text starting with the code and a space, such as "INR 83.12" for INR,
                // so an older rate is not printed.
                waitFor(() -> rate.getText().toString().startsWith(code + " "));
            }
            System.out.println("USD to " + code + ": " + rate.getText());
        }

        // Splitting "" gives one element, so without the property this part is skipped; any field
        // count other than two skips it too.
        String[] subscriber = System.getProperty("subscribe", "").split(",");
        if (subscriber.length == 2) {
            SubscribeActivity form = SubscribeTest.open(activity);
            SubscribeTest.submit(form, subscriber[0], subscriber[1]);
            // The form finishing marks the end of the subscribe round trip.
            waitFor(form::isFinishing);
            AdManagerDatabaseHandler handler = new AdManagerDatabaseHandler(activity);
            // Prints the toast, the stored user id, the server's record for the email, and the
            // push token.
            System.out.println(ShadowToast.getTextOfLatestToast() + " User id: " + handler.getUser().USER_ID
                    + "; the stand-in holds " + new Gson().toJson(adManager.subscribers.get(subscriber[1]))
                    + "; MainActivity's push token: " + AppConfig.FIREBASE_TOKEN);

            activity.findViewById(R.id.buttonStockMarket).performClick();
            ViewActivity page = Robolectric.buildActivity(ViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            WebView webView = page.findViewById(R.id.webViewView);
            // As in AdsTest, the page finish is triggered by hand, and idling runs the posted ad
            // callbacks so the impression is stored.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
            ShadowLooper.idleMainLooper();
            System.out.println("Actions: " + new Gson().toJson(handler.getUserReport()));

            SubscribeActivity report = SubscribeTest.open(activity);
            System.out.println(((TextView) report.findViewById(R.id.textViewTotalImpression)).getText() + ", "
                    + ((TextView) report.findViewById(R.id.textViewTotalRevenue)).getText());
            report.findViewById(R.id.buttonSubmitReport).performClick();
            // Waits for one report on the server and an empty local action list, which shows the
            // month was removed after acceptance.
            waitFor(() -> adManager.reports.size() == 1 && handler.getUserReport().isEmpty());
            System.out.println(ShadowToast.getTextOfLatestToast() + " The stand-in holds " + new Gson().toJson(adManager.reports)
                    + "; " + ((TextView) report.findViewById(R.id.textViewTotalImpression)).getText());
        }
        rates.stop();
        adManager.stop();
    }
}
