/*
 * Lists weeks, each shown as its start and end date, and highlights the one last tapped. A tap
 * stores the tapped week, rebinds every row so only that week is highlighted, and then calls the
 * subclass's onWeekClick with it. The adapter keeps the list it is given rather than a copy, so
 * the caller's changes show after a notify.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.WeekData;
import com.zaincar.partner.R;

import java.util.ArrayList;

/**
 * One row per week, from its first to its last day. A tapped week is highlighted and reported
 * through onWeekClick.
 */
public abstract class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.WeekViewHolder> {
    private ArrayList<WeekData> weeks;
    private Context context;
    /**
     * Compared by identity in onBindViewHolder; null means no row is highlighted.
     */
    private WeekData selectedWeek;

    public WeekAdapter(ArrayList<WeekData> weeks, Context context) {
        this.weeks = weeks;
        this.context = context;
    }

    public abstract void onWeekClick(WeekData weekData);

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_week, parent, false);
        return new WeekViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeekViewHolder holder, int position) {
        WeekData week = weeks.get(position);
        // Both dates use the shared day-month-year format from DataManager.
        holder.weekDate.setText(DataManager.getInstance().dayMonthYearFormat.format(week.getStartDate())
                + " - " + DataManager.getInstance().dayMonthYearFormat.format(week.getEndDate()));
        // Weeks of another year are new objects, so a choice never stays highlighted after a year
        // change.
        holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),
                week == selectedWeek ? R.color.colorAccent : R.color.color_white, null));
    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }

    protected class WeekViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyFontTextView weekDate;

        WeekViewHolder(View itemView) {
            super(itemView);
            weekDate = itemView.findViewById(R.id.tvWeekDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tapped week is stored before the redraw, so rebinding highlights it.
            selectedWeek = weeks.get(getAdapterPosition());
            // Rebinds every row, which clears the highlight on the previously chosen week.
            notifyDataSetChanged();
            // Called after the redraw, with the same object that is now highlighted.
            onWeekClick(selectedWeek);
        }
    }
}
