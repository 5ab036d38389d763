/*
 * Exercises SubscribeActivity's month report and ReportActivity's full list against a local
 * AdManagerServer. Before each test a user with id 1 is stored, and three actions are saved for
 * today: impressions worth 0.02 and 0.03, and one click. One impression worth 0.01 is added on the
 * 15th of last month, so the current month and the full list differ. The tests check grouped rows,
 * totals, the revenue grade, month switching, and what an accepted or refused report does to the
 * stored rows.
 */
package com.jaldafen.stockmarketpro;

import static com.jaldafen.stockmarketpro.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.stockmarketpro.ads.AdManagerDatabaseHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AdManagerServer;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Opens the same database file the activities use, so seeding and assertions see their rows.
     */
    private final AdManagerDatabaseHandler handler = new AdManagerDatabaseHandler(RuntimeEnvironment.getApplication());
    private AdManagerServer server;
    private int lastMonth;

    @Before
    public void storeTwoMonths() throws IOException {
        // Each test gets a fresh server on the address from url(), and it is stopped afterwards.
        server = new AdManagerServer(0);
        AppConfig.AD_MANAGER_URL = server.url();
        server.subscribers.put("alice@mail.example", Map.of());
        // The accepted-report test expects id 1 on the server; refusedReportKeepsTheRows replaces
        // it.
        AdsTest.subscribe(1);
        handler.saveAction(AppConfig.ADVERTISING_ID, "Unity", "Impression", 0.02, "US");
        handler.saveAction(AppConfig.ADVERTISING_ID, "Unity", "Impression", 0.03, "US");
        // A click is a separate type, so the month groups into two rows.
        handler.saveAction(AppConfig.ADVERTISING_ID, "Unity", "Click", 0, "US");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        // The pattern fixes the day to the literal 15, giving mid last month. In January,
        // Calendar.add rolls back into December of the year before, so the value is still an
        // earlier month.
        lastMonth = Integer.parseInt(new SimpleDateFormat("yyyyMM15", Locale.US).format(calendar.getTime()));
        ContentValues values = new ContentValues();
        values.put("advertising_id", AppConfig.ADVERTISING_ID);
        values.put("source", "Unity");
        values.put("type", "Impression");
        values.put("revenue", 0.01);
        values.put("date", lastMonth);
        // Inserted directly because saveAction always stamps today's date; the country is left
        // unset.
        handler.getWritableDatabase().insert("actions", null, values);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void monthShowsItsRowsTotalsGradeAndSubmit() {
        View screen = Robolectric.setupActivity(SubscribeActivity.class).getWindow().getDecorView();
        // Two rows are expected: Impression with count 2 and Click with count 1. Last month's
        // impression falls outside the range.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Impression: 2", text(screen, R.id.textViewTotalImpression));
        assertEquals("Click: 1", text(screen, R.id.textViewTotalClick));
        // 0.05 revenue over 2 impressions is 0.025 per impression, which shows as "Very Good".
        assertEquals("Grade: Very Good", text(screen, R.id.textViewTotalRevenue));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonSubmitReport).getVisibility());

        screen.findViewById(R.id.buttonChooseMonth).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 0 is January.
        dialog.updateDate(2001, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the reload for the chosen month run.
        ShadowLooper.idleMainLooper();
        assertEquals("January 2001", text(screen, R.id.buttonChooseMonth));
        assertEquals("Impression: 0", text(screen, R.id.textViewTotalImpression));
        // A month without rows hides the submit button.
        assertEquals(View.GONE, screen.findViewById(R.id.buttonSubmitReport).getVisibility());
    }

    @Test
    public void acceptedReportRemovesOnlyItsMonth() {
        SubscribeActivity activity = Robolectric.setupActivity(SubscribeActivity.class);
        activity.findViewById(R.id.buttonSubmitReport).performClick();
        waitFor(() -> "Report submitted successfully!".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> report = server.reports.get(0);
        // Multipart parts reach the server as strings.
        assertEquals("1", report.get("userId"));
        assertEquals(new SimpleDateFormat("yyyy-MM-01", Locale.US).format(Calendar.getInstance().getTime()), report.get("date"));
        // userData holds the grouped rows as JSON. The two impressions merge into COUNT 2 with
        // their revenues summed, 0.02 + 0.03.
        assertTrue(report.get("userData"), report.get("userData").contains("\"TYPE\":\"Impression\",\"COUNT\":2,\"REVENUE\":0.05"));
        // Nothing is stored under the "admin" or "bonus" ids, so both lists are empty.
        assertEquals("[]", report.get("adminData"));
        assertEquals("[]", report.get("bonusData"));
        // Acceptance removed this month's three actions; only last month's row is left.
        assertEquals(1, handler.getUserReport().size());
        assertEquals(lastMonth, handler.getUserReport().get(0).DATE);
        assertEquals(View.GONE, activity.findViewById(R.id.buttonSubmitReport).getVisibility());
    }

    @Test
    public void refusedReportKeepsTheRows() {
        // Replaces user 1 with id 7, for which the server answers with a failure and nothing is
        // deleted.
        AdsTest.subscribe(7);
        SubscribeActivity activity = Robolectric.setupActivity(SubscribeActivity.class);
        activity.findViewById(R.id.buttonSubmitReport).performClick();
        waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        // Four rows remain: this month's three plus last month's one.
        assertEquals(4, handler.getUserReport().size());
    }

    @Test
    public void fullReportListsEveryAction() {
        SubscribeActivity activity = Robolectric.setupActivity(SubscribeActivity.class);
        activity.findViewById(R.id.buttonViewMore).performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View screen = report.getWindow().getDecorView();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        // The full list is ordered newest date first, so position 3 is last month's 0.01
        // impression, shown with three decimals.
        assertEquals("0.010", text(list.findViewHolderForAdapterPosition(3).itemView, R.id.textViewRevenue));
        // Totals here cover every action, so last month's impression makes 3.
        assertEquals("Impression: 3", text(screen, R.id.textViewTotalImpression));
        assertEquals("Click: 1", text(screen, R.id.textViewTotalClick));
    }

    @Test
    public void gradeFollowsRevenuePerImpression() {
        // Each case stores one impression, so its revenue is the revenue per impression. The
        // values walk down the grade boundaries, with 0.0099 just under 0.01 giving "Bad".
        double[] revenues = {0.03, 0.025, 0.02, 0.015, 0.01, 0.0099};
        String[] grades = {"Excellent", "Very Good", "Good", "Average", "Poor", "Bad"};
        for (int i = 0; i < revenues.length; i++) {
            // Clears every action, including the setup rows, so only the single impression counts.
            handler.getWritableDatabase().delete("actions", null, null);
            handler.saveAction(AppConfig.ADVERTISING_ID, "Unity", "Impression", revenues[i], "US");
            View screen = Robolectric.setupActivity(SubscribeActivity.class).getWindow().getDecorView();
            assertEquals("Grade: " + grades[i], text(screen, R.id.textViewTotalRevenue));
        }
    }
}
