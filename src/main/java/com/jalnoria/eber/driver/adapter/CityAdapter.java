/*
 * Lists City entries by full name and narrows them by a case-insensitive prefix the user types. On
 * the first getFilter call, the filter copies the list given to the constructor. Every filtering
 * pass searches that copy. publishResults then swaps the adapter's list for the result, so
 * getCities, getItemCount and binding all follow the current filter.
 */
package com.jalnoria.eber.driver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.City;
import com.zaincar.partner.R;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> implements Filterable {
    /**
     * Starts as the caller's list and is replaced by publishResults whenever a filter pass finds
     * at least one match.
     */
    private ArrayList<City> cities;
    private Filter cityFilter;

    public CityAdapter(ArrayList<City> cities) {
        this.cities = cities;
    }

    @Override
    public Filter getFilter() {
        // Built once and kept, so its snapshot is the list as it stood at the first call. Cities
        // added to the caller's list later are never searched.
        if (cityFilter == null) {
            cityFilter = new CityFilter(cities);
        }
        return cityFilter;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    @Override
    public void onBindViewHolder(CityViewHolder cityViewHolder, int i) {
        cityViewHolder.cityName.setText(cities.get(i).getFullCityName());
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city_name_code, viewGroup, false);
        return new CityViewHolder(itemView);
    }

    protected class CityViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView cityName;

        public CityViewHolder(View view) {
            super(view);
            cityName = view.findViewById(R.id.tvItemCountryName);
        }
    }

    private class CityFilter extends Filter {
        /**
         * Keeping a private copy means that replacing the adapter's list with filtered results
         * never shrinks the set that later searches run over.
         */
        private ArrayList<City> cities = new ArrayList<>();

        public CityFilter(ArrayList<City> cities) {
            synchronized (this) {
                this.cities.addAll(cities);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString();

            FilterResults results = new FilterResults();

            if (filterString.length() > 0) {
                ArrayList<City> filteredItems = new ArrayList<>();
                for (City city : cities) {
                    // Both sides are upper-cased and matched at the start only. Typing "san" keeps
                    // "San Jose" but not "Pisan".
                    if (city.getFullCityName().toUpperCase().startsWith(filterString.toUpperCase())) {
                        filteredItems.add(city);
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    // An empty constraint returns the whole snapshot, which restores the full
                    // list.
                    results.count = cities.size();
                    results.values = cities;
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When nothing matches, the count is 0 and the list is left unchanged, so the previous
            // matches stay on screen instead of an empty list.
            if (results.count != 0) {
                CityAdapter.this.cities = (ArrayList<City>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
