/*
 * Binds a list of ADS rows to RecyclerView items inflated from item_ad_manager_report, with one
 * item per list entry. The fullList flag fixed at construction decides whether the third column
 * shows a row's date or its count. The list is kept as the passed reference, not copied, and its
 * size is the item count.
 */
package com.jaldafen.stockmarketpro.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.stockmarketpro.R;
import com.jaldafen.stockmarketpro.ReportActivity;

import java.util.ArrayList;

/**
 * One row per ADS. The full list (ReportActivity) shows each action's date; the month's summary
 * shows how many actions each row stands for.
 */
public class AdManagerReportAdapter extends RecyclerView.Adapter<AdManagerReportAdapter.ViewHolder> {
    private final Context                            context;
    private final ArrayList<AdManagerDatabaseHandler.ADS> list;
    private final boolean                            fullList;

    public AdManagerReportAdapter(Context context, ArrayList<AdManagerDatabaseHandler.ADS> list, boolean fullList) {
        this.context  = context;
        this.list     = list;
        this.fullList = fullList;
    }

    /**
     * Looks up the four text views once per inflated item, so binding only sets their text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewSource, textViewType, textViewDetail, textViewRevenue;

        ViewHolder(View view) {
            super(view);
            textViewSource  = view.findViewById(R.id.textViewSource);
            textViewType    = view.findViewById(R.id.textViewType);
            textViewDetail  = view.findViewById(R.id.textViewDetail);
            textViewRevenue = view.findViewById(R.id.textViewRevenue);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout's parameters apply, while
        // RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ad_manager_report, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AdManagerDatabaseHandler.ADS ads = list.get(position);
        holder.textViewSource.setText(ads.SOURCE);
        holder.textViewType.setText(ads.TYPE);
        // With fullList set, the detail is the stored yyyyMMdd int printed as digits. Otherwise it
        // is "x " and the count, so a COUNT of 2 shows "x 2".
        holder.textViewDetail.setText(fullList ? String.valueOf(ads.DATE) : "x " + ads.COUNT);
        // Revenue is formatted by ReportActivity.amount; ReportsTest expects 0.01 to appear as
        // "0.010".
        holder.textViewRevenue.setText(ReportActivity.amount(ads.REVENUE));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
