/*
 * Flattens a list of sections into RecyclerView positions: each section gets one header row
 * followed by its child rows, and binding goes to the two abstract bind methods. Subclasses supply
 * only the counts and the binding. Every position lookup rescans the sections from the first one,
 * so each call takes time in proportion to the number of sections.
 */
package com.jalnoria.eber.driver.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter of sections: each section is a header row (view type -2) followed by
 * its item rows (view type -1).
 */
public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int VIEW_TYPE_HEADER = -2;
    public static final int VIEW_TYPE_ITEM = -1;

    public abstract int getGroupCount();

    public abstract int getChildCount(int section);

    public abstract void onBindGroupViewHolder(VH holder, int section);

    public abstract void onBindChildViewHolder(VH holder, int section, int item, int viewType);

    @Override
    public int getItemCount() {
        // Each section adds one row for its header; for example, child counts 2 and 0 give 3 + 1 =
        // 4 rows.
        int count = 0;
        for (int section = 0; section < getGroupCount(); section++) {
            count += 1 + getChildCount(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return findItem(position) < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int section = findSection(position);
        // With child counts 2 and 3, position 3 gives section 1 and item -1 (its header), and
        // position 5 gives section 1, item 1.
        int item = findItem(position);
        if (item < 0) {
            onBindGroupViewHolder(holder, section);
        } else {
            onBindChildViewHolder(holder, section, item, VIEW_TYPE_ITEM);
        }
    }

    private int findSection(int position) {
        int start = 0;
        for (int section = 0; section < getGroupCount(); section++) {
            int size = 1 + getChildCount(section);
            if (position < start + size) {
                return section;
            }
            start += size;
        }
        // Reached only when the position is at or past getItemCount().
        throw new IndexOutOfBoundsException("No section at position " + position);
    }

    /**
     * The item index inside its section, or -1 for the section header.
     */
    private int findItem(int position) {
        int start = 0;
        for (int section = 0; section < getGroupCount(); section++) {
            int size = 1 + getChildCount(section);
            if (position < start + size) {
                // Subtracting one skips the header row, so the header itself yields -1 and the
                // first child yields 0.
                return position - start - 1;
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }
}
