/*
 * Runs MainActivity against a local ExchangeRateService on port 443 and checks the shown rate
 * text. It covers chosen currency pairs, an answer without a rate, and no server at all. The
 * service's trust material becomes the default HTTPS socket factory so the app's HTTPS requests
 * accept that server.
 */
package com.jaldafen.stockmarketpro;

import static com.jaldafen.stockmarketpro.MainActivityTest.launch;
import static com.jaldafen.stockmarketpro.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ExchangeRateService;

/** MainActivity's rate against the stand-in service, reached at the name MainActivity uses (see the hosts setting in pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class CurrencyRateTest {
    private ExchangeRateService service;

    @Before
    public void startService() throws IOException {
        service = new ExchangeRateService(443);
        HttpsURLConnection.setDefaultSSLSocketFactory(service.clientTrust);
    }

    @After
    public void stopService() {
        service.stop();
        // The key is static and one test empties it, so it is restored after every test.
        AppConfig.ALPHA_VANTAGE_API_KEY = "stand-in-key";
    }

    private static void showsRate(MainActivity activity, String text) {
        TextView rate = activity.findViewById(R.id.textViewExchangeRate);
        // The rate arrives asynchronously, so waitFor keeps idling the main looper until the text
        // matches or ten seconds pass.
        waitFor(() -> text.equals(rate.getText().toString()));
    }

    @Test
    public void pickedPairsShowTheirRates() {
        MainActivity activity = launch();
        showsRate(activity, "USD 1.00");
        ((Spinner) activity.findViewById(R.id.spinnerExchangeTo)).setSelection(1);
        // Position 1 of the target spinner, with the source spinner left at its default, must show
        // this rate. Position 5 of the source spinner then changes it again.
        showsRate(activity, "INR 83.12");
        ((Spinner) activity.findViewById(R.id.spinnerExchangeFrom)).setSelection(5);
        showsRate(activity, "INR 90.35");
    }

    @Test
    public void answerWithoutTheRateShowsTryAgain() {
        // An empty key makes the service answer without a rate.
        AppConfig.ALPHA_VANTAGE_API_KEY = "";
        showsRate(launch(), "Try Onece More");
    }

    @Test
    public void noServerShowsNetworkError() {
        // Stopping before launch leaves nothing listening, so both the error text and the toast
        // are expected.
        service.stop();
        showsRate(launch(), "Network Error!");
        assertEquals("Could not connect to server", ShadowToast.getTextOfLatestToast());
    }
}
