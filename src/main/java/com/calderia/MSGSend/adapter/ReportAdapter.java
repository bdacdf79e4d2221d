/*
 * Displays a list of report strings, one text view per row, with no click handling. The adapter
 * keeps the list passed in, so later changes to that list appear on the next bind.
 */
package com.calderia.MSGSend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calderia.MSGSend.R;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Overwritten by the constructor argument, so the adapter shares the caller's list.
     */
    private List<String> reports = new ArrayList<>();

    public ReportAdapter(Context context, List<String> reportList) {
        this.context = context;
        this.reports = reportList;
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReportHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReportHolder((ReportViewHolder) holder, position);
    }

    public void bindReportHolder(ReportViewHolder holder, int index) {
        holder.bind(index);
    }

    public ReportViewHolder createReportHolder(ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.sms_report_holder, parent, false));
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {
        private TextView reportText;

        ReportViewHolder(View itemView) {
            super(itemView);

            reportText = itemView.findViewById(R.id.sms_report_tv);
        }

        /**
         * Index comes from onBindViewHolder and has to be within the list's size.
         */
        void bind(Integer index) {
            reportText.setText(reports.get(index));
        }
    }
}
