/*
 * Shows the stored ad activity log. It reads the rows from AdManagerDatabaseHandler.getUserReport,
 * lists them through AdManagerReportAdapter in a vertical RecyclerView, and shows impression and
 * click counts taken from the same list. The up button returns through onBackPressed, and the
 * static amount helper formats a money value with three decimals.
 */
package com.jaldafen.stockmarketpro;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.stockmarketpro.ads.AdManagerDatabaseHandler;
import com.jaldafen.stockmarketpro.ads.AdManagerReportAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReportActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView textViewTotalImpression, textViewTotalClick;
    /**
     * Replaced in onCreate by the handler's result, and that same list is given to the adapter.
     */
    private ArrayList<AdManagerDatabaseHandler.ADS> list = new ArrayList<AdManagerDatabaseHandler.ADS>();
    private AdManagerDatabaseHandler adManagerDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Report");
        getSupportActionBar().setIcon(new ColorDrawable( getResources().getColor(android.R.color.transparent) ));

        recyclerView = findViewById( R.id.recyclerView );
        textViewTotalImpression = findViewById( R.id.textViewTotalImpression );
        textViewTotalClick = findViewById( R.id.textViewTotalClick );

        adManagerDatabaseHandler = new AdManagerDatabaseHandler(this);
        list = adManagerDatabaseHandler.getUserReport();

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new AdManagerReportAdapter( this, list, true ));

        double total = 0;
        int totalImpression = 0;
        int totalClick = 0;
        // A row whose TYPE equals Impression in any letter case counts as an impression and adds
        // its REVENUE to total; every other type counts as a click. For example, rows typed
        // impression, IMPRESSION and Click give "Impression: 2" and "Click: 1".
        for ( int i=0; i<list.size(); i++ ) {
            if ( list.get(i).TYPE.equalsIgnoreCase("Impression")) {
                totalImpression ++;
                total = total + list.get(i).REVENUE;
            } else {
                totalClick ++;
            }
        }
        textViewTotalImpression.setText("Impression: "+String.valueOf(totalImpression));
        textViewTotalClick.setText("Click: "+String.valueOf(totalClick));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item reports handled, but only the home (up) item does anything.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Always prints three decimal places and at least one integer digit, using the default
     * locale's separator. For example, 0.5 gives 0.500 and 12.34567 rounds to 12.346.
     */
    public static String amount( Double money ) {
        DecimalFormat formatter = new DecimalFormat("#####0.000");
        return formatter.format(money);
    }

}
