/*
 * Runs the app's home screen: it sets up local storage, starts Unity Mediation, records ad
 * impressions for subscribed users, and shows a live rate between two currencies picked from
 * spinners. Each spinner change starts a JSONParser task that queries an exchange-rate service off
 * the UI thread and posts its text back through runOnUiThread. The section buttons fill
 * inner_page_title and inner_page_url and then call loadPage, which hands both to ViewActivity and
 * clears them. A messaging token is fetched asynchronously and kept in AppConfig.
 */
package com.jaldafen.stockmarketpro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldafen.stockmarketpro.ads.AdManagerDatabaseHandler;
import com.jaldafen.stockmarketpro.ads.UnityFullscreenAd;
import com.jaldafen.stockmarketpro.ads.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.mediation.IImpressionListener;
import com.unity3d.mediation.IInitializationListener;
import com.unity3d.mediation.ImpressionData;
import com.unity3d.mediation.ImpressionEventPublisher;
import com.unity3d.mediation.InitializationConfiguration;
import com.unity3d.mediation.UnityMediation;
import com.unity3d.mediation.errors.SdkInitializationError;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    Button buttonStockMarket, buttonMarketData, buttonCryptocurrencyMarket, buttonForexCrossRates;
    Button buttonICOCalendar, buttonEconomicCalendar, buttonPrivacy;
    ProgressDialog progressDialog;
    TextView exchangeRate;
    private DatabaseHandler databaseHandler;
    private RelativeLayout bannerContainer;


    /**
     * Spinner entries in display order. The selection listeners index straight into this array by
     * position, so both spinners must keep using an adapter built from it.
     */
    String[] currencies = {"USD", "INR", "BTC", "CAD", "CHF", "EUR", "KYD", "GBP", "JOD",
                "OMR", "BHD", "KWD", "BDT", "BTN", "KHR", "CNY", "AUD", "COP","CUC", "FJD", "IQD", "KPW",
                "KES", "LYD", "NZD"};

    Spinner exchangeFrom, exchangeTo;

    /**
     * Set by a section button just before that button calls loadPage; loadPage resets both to
     * empty.
     */
    public String inner_page_title="",inner_page_url="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        databaseHandler = new DatabaseHandler( MainActivity.this );
        databaseHandler.initialize();

        bannerContainer = findViewById( R.id.bannerContainer );
        // The banner area starts hidden, and nothing in this class shows it again.
        bannerContainer.setVisibility( View.GONE );

        // Initialization is asynchronous. The fullscreen ad is loaded only in the success
        // callback, so a failed start loads no ad and only logs the message.
        UnityMediation.initialize(
                InitializationConfiguration.builder()
                        .setGameId(getString(R.string.unity_game_id))
                        .setInitializationListener(new IInitializationListener() {
                            @Override
                            public void onInitializationComplete() {
                                Log.d("UnityMediation", "Unity Mediation is successfully initialized.");
                                UnityFullscreenAd.load( MainActivity.this );
                            }

                            @Override
                            public void onInitializationFailed(SdkInitializationError sdkInitializationError, String message) {
                                Log.d("UnityMediation", "Unity Mediation Failed to Initialize : "+message);
                            }
                        }).build()
        );

        // Declared final so the anonymous impression listener below can use it.
        final AdManagerDatabaseHandler adManagerDatabaseHandler = new AdManagerDatabaseHandler( MainActivity.this );
        ImpressionEventPublisher.subscribe( new IImpressionListener() {
            @Override
            public void onImpression(String placementId, ImpressionData data) {
                // Impressions are stored only while the handler reports a subscription; otherwise
                // they are dropped.
                if ( adManagerDatabaseHandler.isSubscribed() ) {
                    try {
                        // Saves one row of type Impression with the advertising id, ad source,
                        // revenue per impression and country, then counts the impression per
                        // source. Any exception from saving or from reading the data stops here,
                        // so the callback does not throw.
                        adManagerDatabaseHandler.saveAction(
                                AppConfig.ADVERTISING_ID,
                                data.getAdSourceName(),
                                "Impression",
                                data.getPublisherRevenuePerImpression(),
                                data.getCountry()
                        );
                        Utils.saveImpression(MainActivity.this, data.getAdSourceName());
                    } catch ( Exception e ) {}
                }
            }
        });

        exchangeFrom = findViewById(R.id.spinnerExchangeFrom);
        exchangeTo = findViewById(R.id.spinnerExchangeTo);
        exchangeRate = findViewById(R.id.textViewExchangeRate);

        // One adapter feeds both spinners, so they list the same currencies in the same order.
        ArrayAdapter currencyAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,currencies);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        exchangeFrom.setAdapter(currencyAdapter);
        exchangeTo.setAdapter(currencyAdapter);

        exchangeFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the index in currencies because the adapter was built from
                // that array. The other half of the pair is the opposite spinner's current
                // selection.
                String currencyFrom = currencies[position];
                String currencyTo = exchangeTo.getSelectedItem().toString();
                // A new task is made for each change, because an AsyncTask instance can be
                // executed only once.
                new JSONParser(currencyFrom, currencyTo).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        exchangeTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This mirrors the first listener: the source currency comes from exchangeFrom's
                // current selection, and the target comes from this spinner's position.
                String currencyFrom = exchangeFrom.getSelectedItem().toString();
                String currencyTo = currencies[position];
                new JSONParser(currencyFrom, currencyTo).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each section button below sets both page fields and then calls loadPage. The url value
        // is a page name that ViewActivity receives as the PAGE extra.
        buttonStockMarket = findViewById(R.id.buttonStockMarket);
        buttonStockMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inner_page_title="Leading Stock";
                inner_page_url="leading-stock.php";
                loadPage();
            }
        });

        buttonMarketData = findViewById(R.id.buttonMarketData);
        buttonMarketData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inner_page_title="Earnings Calendar";
                inner_page_url="earnings-calendar.php";
                loadPage();
            }
        });

        buttonCryptocurrencyMarket = findViewById(R.id.buttonCryptocurrencyMarket);
        buttonCryptocurrencyMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inner_page_title="Cryptocurrency";
                inner_page_url="cryptocurrencies.php";
                loadPage();
            }
        });

        buttonForexCrossRates = findViewById(R.id.buttonForexCrossRates);
        buttonForexCrossRates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inner_page_title="Live Currency Cross Rates";
                inner_page_url="currency-cross-rates.php";
                loadPage();
            }
        });

        buttonEconomicCalendar = findViewById(R.id.buttonEconomicCalendar);
        buttonEconomicCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inner_page_title="Economic Calendar";
                inner_page_url="economic-calendar.php";
                loadPage();
            }
        });

        buttonPrivacy = findViewById(R.id.buttonPrivacy);
        buttonPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the privacy policy address to whatever app handles viewing it, outside
                // this app.
                Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse("http://policies.example/privacy-policy.html") );
                startActivity(i);
            }
        });

        // Token retrieval is asynchronous. AppConfig.FIREBASE_TOKEN keeps its previous value if
        // the task fails or yields null.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if( !task.isSuccessful() ) return;

                    String token = task.getResult();
                    if ( token != null ) AppConfig.FIREBASE_TOKEN = token;
                }
            });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including items not matched below, so every menu event
        // counts as handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

            case R.id.actionShare:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // Builds a store listing address from this app's package name, so the shared text
                // follows the package the build uses.
                String shareMessage = "https://play.google.com/store/apps/details?id=";
                shareMessage = shareMessage + getBaseContext().getPackageName();
                share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(share);
                break;

            case R.id.actionSubscribe:
                Intent subscribe = new Intent(getBaseContext(), SubscribeActivity.class);
                startActivity(subscribe);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Fetches the rate for one currency pair given to the constructor; the varargs passed to
     * execute are not read. Every view update is posted from doInBackground through runOnUiThread
     * rather than passed on through the return value.
     */
    public class JSONParser extends AsyncTask< String, Void, String> {


        /**
         * Built on the background thread and then read by the posted runnable. It holds the target
         * code, plus the rounded rate when that rate is positive.
         */
        String result = "";
        int action = 0;
        String currencyFrom, currencyTo;

        public JSONParser(String currencyFrom, String currencyTo) {
            this.currencyFrom = currencyFrom;
            this.currencyTo = currencyTo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the previous rate is replaced by a
            // loading notice while the request is in flight.
            exchangeRate.setText("Loading...");
        }

        @Override
        protected String doInBackground( String... args) {
            try {
                String url = "https://www.alphavantage.co/query?function=CURRENCY_EXCHANGE_RATE&from_currency=" + this.currencyFrom + "&to_currency=" + this.currencyTo + "&apikey=" + AppConfig.ALPHA_VANTAGE_API_KEY;
                String jsonString = new HttpHandler().makeServiceCall(url);
                // A null body from makeServiceCall is treated as a network failure.
                if ( jsonString != null ) {
                    try {
                        // The wrapper object and each numbered key must all be present. If any is
                        // missing, JSONException is thrown and the retry message is shown instead
                        // of a rate.
                        JSONObject info = new JSONObject(jsonString).getJSONObject("Realtime Currency Exchange Rate");
                        this.result = info.getString("3. To_Currency Code");
                        // The rate is appended only when it parses above zero, and it is rounded
                        // to two decimals in the device's default locale. For example, a rate
                        // string of 83.1234 with target INR gives "INR 83.12", while a rate of
                        // zero leaves only the target code.
                        if ( Float.valueOf(info.getString("5. Exchange Rate")) > 0 )
                            this.result += " " + String.format("%.2f", Double.valueOf(info.getString("5. Exchange Rate")));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exchangeRate.setText(result);
                            }
                        });

                    } catch ( final JSONException e ) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exchangeRate.setText("Try Onece More");
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exchangeRate.setText("Network Error!");
                            Toast.makeText(getApplicationContext(), "Could not connect to server", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exchangeRate.setText("Network Error!");
                        Toast.makeText(getApplicationContext(), "Could not connect to server", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return "1";
        }

        @Override
        protected void onPostExecute(String jsonString) {

        }
    }

    /**
     * Copies the current page name and title into the PAGE and TITLE extras, starts ViewActivity,
     * then clears both fields. The intent already holds the values, so the fields stay empty until
     * the next button sets both again.
     */
    public void loadPage() {
        Intent inner_page = new Intent(getBaseContext(), ViewActivity.class);
        inner_page.putExtra("PAGE", inner_page_url);
        inner_page.putExtra("TITLE", inner_page_title);
        startActivity(inner_page);
        inner_page_url="";
        inner_page_title="";
    }

}
