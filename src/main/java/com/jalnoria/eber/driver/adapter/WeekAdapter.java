package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.WeekData;

import java.util.ArrayList;

// Placeholder until the earnings screen is written (issue 10).
public abstract class WeekAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<WeekData> weeks;

    public WeekAdapter(ArrayList<WeekData> weeks, Context context) {
        this.weeks = weeks;
    }

    public abstract void onWeekClick(WeekData weekData);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }
}
