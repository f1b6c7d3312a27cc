/*
 * Lists places from Shippinghistory entries, each with a name, a description and a directions
 * button. Tapping the button opens a chooser between Google Maps and Waze, each asked to navigate
 * to the entry's location. filterByCity and setShippingHistories replace the shown list and
 * refresh the whole view.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.Shippinghistory;
import com.zaincar.partner.R;

import java.util.ArrayList;

public class ShippingHistoryAdapter extends RecyclerView.Adapter<ShippingHistoryAdapter.CenterViewHolder> {
    private ArrayList<Shippinghistory> shippingHistories;
    private final Context context;

    /**
     * Matches are a case-sensitive substring test within the list currently held. A second call
     * searches only the previous matches, and an empty city keeps every entry.
     */
    public void filterByCity(String city) {
        ArrayList<Shippinghistory> matches = new ArrayList<>();
        for (Shippinghistory center : shippingHistories) {
            if (center.getCity().contains(city)) {
                matches.add(center);
            }
        }
        setShippingHistories(matches);
    }

    public ShippingHistoryAdapter(Context context, ArrayList<Shippinghistory> shippingHistories) {
        this.shippingHistories = shippingHistories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return shippingHistories.size();
    }

    @Override
    public void onBindViewHolder(final CenterViewHolder holder, int i) {
        try {
            final Shippinghistory shippingHistory = shippingHistories.get(i);

            holder.title.setText(shippingHistory.getName());
            holder.description.setText(shippingHistory.getDescription());
            // A new listener is attached on each bind and captures this position's entry, so a
            // recycled button always navigates to the entry it now shows.
            holder.directionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {


                        // The location text is inserted as-is after "ll=", so it must already be
                        // in the latitude,longitude form the Waze link reads.
                        String wazeUri = "waze://?ll=" + shippingHistory.getLocation() + "&navigate=yes";
                        Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazeUri));
                        wazeIntent.setPackage("com.waze");
                        String mapsUri = "google.navigation:q=" + shippingHistory.getLocation();
                        Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUri));
                        mapsIntent.setPackage("com.google.android.apps.maps");
                        // Google Maps is the chooser's main target and Waze is added as an extra
                        // initial choice, so both show up when installed.
                        Intent chooser = Intent.createChooser(mapsIntent, context.getString(R.string.app_name));
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{wazeIntent});
                        // Any exception from starting the chooser is only printed, so the tap ends
                        // with nothing opened.
                        context.startActivity(chooser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CenterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_centers, viewGroup, false);
        return new CenterViewHolder(itemView);
    }

    protected class CenterViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView title;
        MyFontTextView description;
        Button directionButton;

        public CenterViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.TitleCenter);
            description = view.findViewById(R.id.Description);
            directionButton = view.findViewById(R.id.btn_dirction);

        }


    }

    /**
     * Replaces the list by reference and redraws every row, so later changes the caller makes to
     * this list show up on the next redraw.
     */
    public void setShippingHistories(ArrayList<Shippinghistory> shippingHistories) {
        this.shippingHistories = shippingHistories;
        notifyDataSetChanged();
    }


}
