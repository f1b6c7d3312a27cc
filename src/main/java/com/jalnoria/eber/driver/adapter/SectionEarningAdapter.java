/*
 * Shows earnings grouped into sections, where each inner list is one section drawn as a header row
 * followed by one row per EarningData. The adapter answers the group and child counts from the
 * nested lists. It creates a holder for the header or item view type, and it binds headers by
 * section index and children by section and item index through the SectionAdapter callbacks.
 */
package com.jalnoria.eber.driver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.utils.SectionAdapter;
import com.zaincar.partner.R;

import java.util.ArrayList;

public class SectionEarningAdapter extends SectionAdapter<RecyclerView.ViewHolder>{
    /**
     * The outer list holds the sections in display order and each inner list holds that section's
     * rows. Because the header text comes from the first row, each section needs at least one
     * entry.
     */
    private ArrayList<ArrayList<EarningData>> sections;

    public SectionEarningAdapter(ArrayList<ArrayList<EarningData>> section) {
        this.sections = section;
    }


    @Override
    public int getChildCount(int sectionIndex) {
        return sections.get(sectionIndex).size();
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -2: section header, -1: section item
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new EarningHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earning_header, parent, false));
            case VIEW_TYPE_ITEM:
                return new EarningItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earning_item, parent, false));

        }
        // Only the header and item view types produce a holder here, and any other type falls
        // through to null.
        return null;
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int sectionIndex) {
        // The cast expects the holder that was created for VIEW_TYPE_HEADER.
        EarningHeaderViewHolder headerViewHolder = (EarningHeaderViewHolder) holder;
        // The header shows titleMain of the section's first entry, and an empty section makes
        // get(0) throw IndexOutOfBoundsException.
        headerViewHolder.header.setText(sections.get(sectionIndex).get(0).getTitleMain());
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex, int viewType) {
        // viewType is not consulted here: the name and price come straight from the entry at
        // itemIndex in its section.
        EarningItemViewHolder itemViewHolder = (EarningItemViewHolder) holder;
        itemViewHolder.name.setText(sections.get(sectionIndex).get(itemIndex).getTitle());
        itemViewHolder.price.setText(sections.get(sectionIndex).get(itemIndex).getPrice());
    }


    protected class EarningHeaderViewHolder extends RecyclerView.ViewHolder {
        MyAppTitleFontTextView header;

        public EarningHeaderViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.tvEarningHeader);
        }
    }

    protected class EarningItemViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView name, price;

        public EarningItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            price = itemView.findViewById(R.id.tvPrice);
        }
    }
}
