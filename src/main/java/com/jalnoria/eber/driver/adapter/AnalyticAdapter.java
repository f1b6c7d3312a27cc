/*
 * Shows a list of Analytic entries in a RecyclerView, one row per entry with its title and its
 * value. onCreateViewHolder inflates one row layout, the holder looks up its two text views once,
 * and onBindViewHolder fills them from the entry at the row's position.
 */
package com.jalnoria.eber.driver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.zaincar.partner.R;

import java.util.ArrayList;

public class AnalyticAdapter extends RecyclerView.Adapter<AnalyticAdapter.AnalyticViewHolder> {

    /**
     * The given list is kept by reference, and both the count and binding read it directly, so
     * after changing it the owner must notify the adapter.
     */
    private ArrayList<Analytic> items;

    public AnalyticAdapter(ArrayList<Analytic> items) {
        this.items = items;
    }

    @Override
    public AnalyticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_analitic_item, parent, false);
        return new AnalyticViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnalyticViewHolder holder, int position) {
        holder.name.setText(items.get(position).getTitle());
        holder.value.setText(items.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class AnalyticViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView value;
        MyAppTitleFontTextView name;

        public AnalyticViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.tvAnalyticValue);
            name = itemView.findViewById(R.id.tvAnalyticName);
        }
    }
}
