/*
 * Lists the language names from the language_name string array, one row per entry. A row's
 * position is its index in that array.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaincar.partner.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    private String[] languageNames;

    public LanguageAdapter(Context context) {
        // Loaded once when the adapter is built, so language changes made later are not seen until
        // a new adapter is created.
        languageNames = context.getResources().getStringArray(R.array.language_name);
    }

    @Override
    public int getItemCount() {
        return languageNames.length;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder languageViewHolder, int i) {
        languageViewHolder.languageName.setText(languageNames[i]);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the city-name row layout, so it depends on that layout keeping the tvItemCityName
        // view.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city_name, viewGroup, false);
        return new LanguageViewHolder(itemView);
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView languageName;

        LanguageViewHolder(View view) {
            super(view);
            languageName = view.findViewById(R.id.tvItemCityName);
        }
    }
}
