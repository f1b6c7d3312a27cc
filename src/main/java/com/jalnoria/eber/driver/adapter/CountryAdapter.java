/*
 * Lists countries with their phone code and name, and narrows them by a case-insensitive prefix of
 * the country name. The filter is created on the first getFilter call and copies the constructor's
 * list at that moment. Each filtering pass searches that copy. publishResults then replaces the
 * adapter's list, so getCountries, getItemCount and binding all reflect the latest filter. Callers
 * reading getCountries after a filter get the filtered list, not the original.
 */
package com.jalnoria.eber.driver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.Country;
import com.zaincar.partner.R;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> implements Filterable {
    /**
     * Begins as the caller's list and is swapped for each filter result that has at least one
     * match.
     */
    private ArrayList<Country> countries;
    private Filter countryFilter;

    public CountryAdapter(ArrayList<Country> countries) {
        this.countries = countries;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so later changes to the caller's list after this first call
        // are not seen by searches.
        if (countryFilter == null) {
            countryFilter = new CountryFilter(countries);
        }
        return countryFilter;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder countryViewHolder, int i) {
        // Both fields are read from the same position, so the code and the name always come from
        // one Country.
        countryViewHolder.countryCode.setText(countries.get(i).getCountryphonecode());
        countryViewHolder.countryName.setText(countries.get(i).getCountryname());
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_country_code, viewGroup, false);
        return new CountryViewHolder(itemView);
    }

    protected class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView countryCode, countryName;

        public CountryViewHolder(View view) {
            super(view);
            countryCode = view.findViewById(R.id.tvCountryCodeDigit);
            countryName = view.findViewById(R.id.tvCountryName);
        }
    }

    private class CountryFilter extends Filter {

        /**
         * A separate copy, so narrowing the adapter's list never removes countries from later
         * searches.
         */
        private ArrayList<Country> countries = new ArrayList<Country>();

        public CountryFilter(ArrayList<Country> countries) {
            synchronized (this) {
                this.countries.addAll(countries);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            String filterString = constraint.toString();
            if (filterString != null && filterString.length() > 0) {
                ArrayList<Country> filteredItems = new ArrayList<>();
                for (Country country : countries) {
                    // Only the country name is compared, not the phone code. With the
                    // upper-casing, "ind" matches "India" and "Indonesia" but not "Rwanda".
                    if (country.getCountryname().toUpperCase().startsWith(filterString.toUpperCase())) {
                        filteredItems.add(country);
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    // An empty constraint gives back the full snapshot, so clearing the search box
                    // restores every country.
                    results.count = countries.size();
                    results.values = countries;
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A search with zero matches leaves the current list in place rather than emptying it.
            if (results.count != 0) {
                CountryAdapter.this.countries = (ArrayList<Country>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
