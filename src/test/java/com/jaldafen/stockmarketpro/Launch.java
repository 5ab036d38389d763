package com.jaldafen.stockmarketpro;

import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdManagerServer;
import standin.ExchangeRateService;

/**
 * The README's start command (not one of the tests): starts the stand-ins from stubs/ on this machine,
 * then the app from its launcher entry, picks each currency of -Dpick in the second spinner and prints
 * the rate shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        ExchangeRateService rates = new ExchangeRateService(443);
        HttpsURLConnection.setDefaultSSLSocketFactory(rates.clientTrust);
        AdManagerServer adManager = new AdManagerServer(0);
        AppConfig.AD_MANAGER_URL = adManager.url();

        MainActivity activity = MainActivityTest.launch();
        TextView rate = activity.findViewById(R.id.textViewExchangeRate);
        Spinner to = activity.findViewById(R.id.spinnerExchangeTo);
        for (String code : System.getProperty("pick", "USD").split(",")) {
            int position = Arrays.asList(activity.currencies).indexOf(code);
            if (position >= 0) {
                to.setSelection(position);
                MainActivityTest.waitFor(() -> rate.getText().toString().startsWith(code + " "));
            }
            System.out.println("USD to " + code + ": " + rate.getText());
        }
        rates.stop();
        adManager.stop();
    }
}
