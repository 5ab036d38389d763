/*
 * Lets the user register a name and email with a remote ad-manager service and, once registered,
 * review and upload monthly ad activity stored locally. onCreate reads the saved user through
 * AdManagerDatabaseHandler and shows one of two forms: an editable form whose save button
 * validates input and calls subscribe, or a locked form with a report panel. In report mode the
 * month and year fields are shared state: the date picker sets them, getReport loads that month's
 * rows into three lists and totals them, and submitReport uploads those lists and clears the month
 * locally on success. Network calls run asynchronously through Retrofit, wrapped by showProgress
 * and hideProgress.
 */
package com.jaldafen.stockmarketpro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.stockmarketpro.ads.AdManagerDatabaseHandler;
import com.jaldafen.stockmarketpro.ads.AdManagerReportAdapter;
import com.jaldafen.stockmarketpro.ads.ApiClientAdManager;
import com.jaldafen.stockmarketpro.ads.ApiInterfaceAdManager;
import com.jaldafen.stockmarketpro.ads.Subscribe;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribeActivity extends AppCompatActivity {
    private EditText       editTextName, editTextEmail;
    private Button         buttonSave, buttonChooseMonth, buttonSubmitReport, buttonViewMore;
    private TextView       textViewTotalImpression, textViewTotalClick, textViewTotalRevenue;
    private ConstraintLayout constraintLayoutReport;
    private RecyclerView   recyclerView;

    /**
     * Both arrays are indexed by the zero-based month held in month, as returned by Calendar.MONTH
     * and DatePicker; index 2 gives "March" and "03".
     */
    private String  monthNameList[]  = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    private String  monthCountList[] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    /**
     * Selected report period, shared by getReport, the date picker callback and submitReport;
     * these are set only when the user is subscribed, so they stay 0 in the unsubscribed form.
     */
    private int     month            = 0;
    private int     year             = 0;

    /**
     * Filled by getReport for the current month and sent unchanged as JSON by submitReport, so a
     * submission uploads what the screen last loaded.
     */
    private ArrayList<AdManagerDatabaseHandler.ADS> userList  = new ArrayList<>();
    private ArrayList<AdManagerDatabaseHandler.ADS> adminList = new ArrayList<>();
    private ArrayList<AdManagerDatabaseHandler.ADS> bonusList = new ArrayList<>();

    private AdManagerDatabaseHandler adManagerDatabaseHandler;
    /**
     * Held between showProgress and hideProgress; null until the first showProgress call.
     */
    private AlertDialog              progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Subscribe");
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        editTextName             = findViewById(R.id.editTextName);
        editTextEmail            = findViewById(R.id.editTextEmail);
        buttonSave               = findViewById(R.id.buttonSave);
        constraintLayoutReport   = findViewById(R.id.constraintLayoutReport);
        buttonChooseMonth        = findViewById(R.id.buttonChooseMonth);
        recyclerView             = findViewById(R.id.recyclerView);
        textViewTotalImpression  = findViewById(R.id.textViewTotalImpression);
        textViewTotalClick       = findViewById(R.id.textViewTotalClick);
        textViewTotalRevenue     = findViewById(R.id.textViewTotalRevenue);
        buttonSubmitReport       = findViewById(R.id.buttonSubmitReport);
        buttonViewMore           = findViewById(R.id.buttonViewMore);

        adManagerDatabaseHandler = new AdManagerDatabaseHandler(this);

        // The stored user's name and email pre-fill the form in both modes.
        AdManagerDatabaseHandler.User user = adManagerDatabaseHandler.getUser();
        editTextName.setText(user.NAME);
        editTextEmail.setText(user.EMAIL);

        // Subscribed users get a read-only form and the report panel; the month, view-more and
        // submit listeners below are attached only in this branch.
        if (adManagerDatabaseHandler.isSubscribed()) {
            editTextName.setEnabled(false);
            editTextEmail.setEnabled(false);
            buttonSave.setEnabled(false);
            constraintLayoutReport.setVisibility(View.VISIBLE);
            // Starts on the current month; Calendar.MONTH is zero-based, matching the array
            // indexes.
            year = Calendar.getInstance().get(Calendar.YEAR);
            month = Calendar.getInstance().get(Calendar.MONTH);
            getReport();
            buttonChooseMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens on the selected year and month with day 1; the chosen day
                    // is ignored and only month and year drive the reload.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(SubscribeActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int dayOfMonth) {
                            month = selectedMonth;
                            year  = selectedYear;
                            getReport();
                        }
                    }, year, month, 1);
                    datePickerDialog.show();
                }
            });
            buttonViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getBaseContext(), ReportActivity.class));
                }
            });
            buttonSubmitReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitReport();
                }
            });
            // A false appStatus only adds a warning toast; the report panel stays usable.
            if (!adManagerDatabaseHandler.appStatus()) {
                Toast.makeText(getApplicationContext(), "Ads disabled due to invalid activity!", Toast.LENGTH_LONG).show();
            }
        }
        else {
            editTextName.setEnabled(true);
            editTextEmail.setEnabled(true);
            buttonSave.setEnabled(true);
            constraintLayoutReport.setVisibility(View.GONE);
        }

        // The save listener is set in both modes, but in subscribed mode the button is disabled so
        // it does not fire.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: empty name, name under 3
                // characters, empty email, then pattern mismatch; only input passing all four
                // reaches subscribe.
                if (editTextName.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter your name!", Toast.LENGTH_SHORT).show();
                }
                else if (editTextName.getText().toString().length() < 3) {
                    Toast.makeText(getApplicationContext(), "Please enter valid name!", Toast.LENGTH_SHORT).show();
                }
                else if (editTextEmail.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter Email ID!", Toast.LENGTH_SHORT).show();
                }
                else if (!isValidEmail(editTextEmail.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Please enter valid Email ID!", Toast.LENGTH_SHORT).show();
                }
                else {
                    subscribe();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is discarded and every item reports handled; only the home arrow
        // acts, by going back.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only for a non-empty string matching the platform email pattern; null or empty
     * input yields false.
     */
    public static boolean isValidEmail(String email) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(email)) {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                isValid = true;
            }
        }
        return isValid;
    }

    public void showProgress() {
        // Dismisses any dialog still open first, so the field does not lose track of a visible,
        // non-cancelable dialog.
        hideProgress();
        progressDialog = new AlertDialog.Builder(this).setView(LayoutInflater.from(this).inflate(R.layout.layout_progress_dialog, null)).setCancelable(false).show();
    }

    public void hideProgress() {
        // Before the first showProgress the field is null; the resulting exception is caught and
        // ignored, so calling this early or twice has no effect.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    public void subscribe() {
        showProgress();

        // Each field is sent as a multipart form part, with values read from the form at send
        // time.
        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("name", RequestBody.create(MultipartBody.FORM, editTextName.getText().toString()));
        data.put("email", RequestBody.create(MultipartBody.FORM, editTextEmail.getText().toString()));
        data.put("device", RequestBody.create(MultipartBody.FORM, Build.MANUFACTURER));
        data.put("model", RequestBody.create(MultipartBody.FORM, Build.MODEL));
        // The fcmToken part carries whatever AppConfig holds when the call is made.
        data.put("fcmToken", RequestBody.create(MultipartBody.FORM, AppConfig.FIREBASE_TOKEN));
        data.put("app", RequestBody.create(MultipartBody.FORM, "com.jaldafen.stockmarketpro"));

        ApiInterfaceAdManager apiInterfaceAdManager = ApiClientAdManager.getClient().create(ApiInterfaceAdManager.class);
        apiInterfaceAdManager.subscribe(data).enqueue(new Callback<Subscribe>() {
            @Override
            public void onResponse(Call<Subscribe> call, Response<Subscribe> response) {
                hideProgress();
                // A non-successful HTTP response only closes the progress dialog, with no message.
                if (response.isSuccessful()) {
                    try {
                        // A user is stored locally only when the server returns a positive id; the
                        // thank-you toast and finish run either way, while any exception,
                        // including a missing body, shows the error toast and keeps the screen
                        // open.
                        if (response.body().getUserId()>0) {
                            AdManagerDatabaseHandler.User user = new AdManagerDatabaseHandler.User();
                            user.USER_ID    = response.body().getUserId();
                            user.NAME       = editTextName.getText().toString();
                            user.EMAIL      = editTextEmail.getText().toString();
                            user.STATUS     = response.body().getStatus();
                            user.APP_STATUS = response.body().getAppStatus();
                            adManagerDatabaseHandler.addUser(user);
                        }
                        Toast.makeText(getApplicationContext(), "Thank you for subscribing with us!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Subscribe> call, Throwable t) {
                // Reached on transport errors or a body that cannot be converted; the dialog is
                // closed before the toast.
                hideProgress();
                Toast.makeText(getApplicationContext(), "Please check connectivity!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getReport() {
        // Hidden first so it reappears only if the reloaded month has impressions.
        buttonSubmitReport.setVisibility(View.GONE);

        buttonChooseMonth.setText(monthNameList[month] + " " + String.valueOf(year));

        // Dates are compared as yyyyMMdd integers, so month index 2 in year Y gives Y0301 to
        // Y0331; day 31 serves as an inclusive upper bound for every month because no day number
        // exceeds it.
        String startDate  = String.valueOf(year) + monthCountList[month] + "01";
        String endDate    = String.valueOf(year) + monthCountList[month] + "31";

        // The three lists are replaced, not appended to, so submitReport sees only this month.
        userList  = adManagerDatabaseHandler.getUserReport(Integer.valueOf(startDate), Integer.valueOf(endDate));
        adminList = adManagerDatabaseHandler.getAdminReport(Integer.valueOf(startDate), Integer.valueOf(endDate));
        bonusList = adManagerDatabaseHandler.getBonusReport(Integer.valueOf(startDate), Integer.valueOf(endDate));

        // The layout manager and adapter are rebuilt on every call; only the user rows are
        // displayed.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        AdManagerReportAdapter adManagerReportAdapter = new AdManagerReportAdapter(this, userList, false);
        recyclerView.setAdapter(adManagerReportAdapter);

        double revenueTotal    = 0.0, rpmRevenue = 0.0;
        int    impressionTotal = 0, clickTotal = 0;

        // Rows whose TYPE is "Impression", in any letter case, add to impressions and revenue;
        // every other row counts as clicks, and its revenue is not summed.
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).TYPE.equalsIgnoreCase("Impression")) {
                impressionTotal += userList.get(i).COUNT;
                revenueTotal += userList.get(i).REVENUE;
            }
            else {
                clickTotal += userList.get(i).COUNT;
            }
        }

        textViewTotalImpression.setText("Impression: " + String.valueOf(impressionTotal));
        textViewTotalClick.setText("Click: " + String.valueOf(clickTotal));

        // Average revenue per impression; stays 0 when there are no impressions, which lands in
        // the "Bad" grade.
        if (impressionTotal > 0) {
            rpmRevenue = revenueTotal/impressionTotal;
        }

        // Thresholds are checked from highest down, so the first match wins; for example 0.54
        // revenue over 20 impressions gives 0.027, which fails 0.03 and takes "Very Good".
        if (rpmRevenue >= 0.03) {
            textViewTotalRevenue.setText("Grade: Excellent");
            textViewTotalRevenue.setTextColor(Color.parseColor("#113782"));
        }
        else if (rpmRevenue >= 0.025) {
            textViewTotalRevenue.setText("Grade: Very Good");
            textViewTotalRevenue.setTextColor(Color.parseColor("#0e5900"));
        }
        else if (rpmRevenue >= 0.02) {
            textViewTotalRevenue.setText("Grade: Good");
            textViewTotalRevenue.setTextColor(Color.parseColor("#427e05"));
        }
        else if (rpmRevenue >= 0.015) {
            textViewTotalRevenue.setText("Grade: Average");
            textViewTotalRevenue.setTextColor(Color.parseColor("#987502"));
        }
        else if (rpmRevenue >= 0.01) {
            textViewTotalRevenue.setText("Grade: Poor");
            textViewTotalRevenue.setTextColor(Color.parseColor("#8a3403"));
        }
        else {
            textViewTotalRevenue.setText("Grade: Bad");
            textViewTotalRevenue.setTextColor(Color.parseColor("#f44336"));
        }

        // Submitting is offered only when the month has at least one impression.
        if (impressionTotal > 0)
            buttonSubmitReport.setVisibility(View.VISIBLE);
    }

    public void submitReport() {
        showProgress();

        // The server receives the month as its first day; month index 2 in year Y gives "Y-03-01".
        String reportDate  = String.valueOf(year) + "-" + monthCountList[month] + "-01";

        AdManagerDatabaseHandler.User user = adManagerDatabaseHandler.getUser();

        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("userId", RequestBody.create(MultipartBody.FORM, String.valueOf(user.USER_ID)));
        data.put("application", RequestBody.create(MultipartBody.FORM, "com.jaldafen.stockmarketpro"));
        data.put("date", RequestBody.create(MultipartBody.FORM, reportDate));
        // Gson serialises the lists loaded by the last getReport, so they match the month shown on
        // the picker button.
        data.put("userData", RequestBody.create(MultipartBody.FORM, new Gson().toJson(userList)));
        data.put("adminData", RequestBody.create(MultipartBody.FORM, new Gson().toJson(adminList)));
        data.put("bonusData", RequestBody.create(MultipartBody.FORM, new Gson().toJson(bonusList)));

        ApiInterfaceAdManager apiInterfaceAdManager = ApiClientAdManager.getClient().create(ApiInterfaceAdManager.class);
        apiInterfaceAdManager.submitReport(data).enqueue(new Callback<Subscribe>() {
            @Override
            public void onResponse(Call<Subscribe> call, Response<Subscribe> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    try {
                        // Only status 1 counts as accepted; any other value keeps local data and
                        // shows the error toast.
                        if (response.body().getStatus() == 1) {
                            String startDate  = String.valueOf(year) + monthCountList[month] + "01";
                            String endDate    = String.valueOf(year) + monthCountList[month] + "31";
                            // Uses the same yyyyMMdd range as getReport; rows are removed before
                            // getReport runs so the reload reflects the deletion and hides the
                            // submit button if no impressions remain.
                            adManagerDatabaseHandler.removeReport(Integer.valueOf(startDate), Integer.valueOf(endDate));
                            getReport();
                            Toast.makeText(getApplicationContext(), "Report submitted successfully!", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Subscribe> call, Throwable t) {
                hideProgress();
                Toast.makeText(getApplicationContext(), "Please check connectivity!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
