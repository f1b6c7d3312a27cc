/*
 * Lists the driver's vehicles with name and model, plate, type image, a document warning and a
 * radio button. A subclass decides what happens on taps through onEditVehicle and
 * onVehicleToggled. selectVehicle marks exactly one vehicle as selected in the shared list and
 * redraws every row, and binding then checks each radio from its vehicle's flag. setEnabled
 * controls whether radios accept taps, and the change shows from the next bind.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.VehicleDetail;
import com.jalnoria.eber.driver.utils.AppConfig;
import com.zaincar.partner.R;

import java.util.ArrayList;

public abstract class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {

    private Context context;
    private ArrayList<VehicleDetail> vehicles;
    /**
     * The flag is applied to each radio during binding, so a change shows only after the rows are
     * bound again, for example after notifyDataSetChanged.
     */
    private boolean enabled = true;

    public VehicleListAdapter(Context context, ArrayList<VehicleDetail> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vehicle_list, parent, false);
        return new VehicleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    /**
     * Clears the flag on every vehicle first, so only the one at position stays selected. A
     * position outside the list throws IndexOutOfBoundsException after all flags have already been
     * cleared.
     */
    public void selectVehicle(int position) {
        for (int i = 0; i < vehicles.size(); i++) {
            vehicles.get(i).setIsSelected(false);
        }
        vehicles.get(position).setIsSelected(true);
        // Redraws every row, since any row may have lost its checked state.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final VehicleViewHolder holder, final int position) {
        final VehicleDetail vehicle = vehicles.get(position);
        holder.name.setText(vehicle.getName() + " " + vehicle.getModel());
        holder.plateNo.setText(vehicle.getPlateNo());
        holder.selectRadio.setChecked(vehicle.isIsSelected());
        // A missing document takes priority over expiry: expiry is reported only when documents
        // were uploaded, and the warning is hidden only when both checks pass.
        if (!vehicle.getIsDocumentUploaded()) {
            holder.expireMessage.setText(context.getResources()
                    .getString(R.string.text_document_not_uploded));
            holder.expireMessage.setVisibility(View.VISIBLE);

        } else {
            if (vehicle.isIsDocumentsExpired()) {
                holder.expireMessage.setText(context.getResources()
                        .getString(R.string.text_document_expire));
                holder.expireMessage.setVisibility(View.VISIBLE);
            } else {
                holder.expireMessage.setVisibility(View.GONE);
            }
        }

        Glide.with(context).load(AppConfig.imageBaseUrl + vehicle.getTypeImageUrl())
                .error(R.drawable.car_placeholder).placeholder(R.drawable.car_placeholder)
                .override(100, 100).into(holder.carImage);
        holder.selectRadio.setEnabled(enabled);
        // The listener captures this bind's vehicle and position, and the holder gets a new
        // listener on each bind.
        holder.selectRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A vehicle with no service type or with expired documents is reported as toggled
                // off and its radio is unchecked at once. Otherwise it is reported as on, and the
                // radio keeps the state the tap left it in.
                if (TextUtils.isEmpty(vehicle.getServiceType()) || vehicle.isIsDocumentsExpired()) {
                    onVehicleToggled(position, vehicle.getId(), false);
                    holder.selectRadio.setChecked(false);
                } else {
                    onVehicleToggled(position, vehicle.getId(), true);
                }

            }
        });

        // Only the vehicle id is passed to the subclass for editing.
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditVehicle(vehicle.getId());
            }
        });

    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void onEditVehicle(String id);

    /**
     * isEnable is false when the tapped vehicle lacks a service type or has expired documents.
     */
    public abstract void onVehicleToggled(int position, String id, boolean isEnable);

    public class VehicleViewHolder extends RecyclerView.ViewHolder {
        private MyFontTextView name, plateNo, expireMessage;
        private ImageView carImage;
        private RadioButton selectRadio;
        private LinearLayout editLayout;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            carImage = itemView.findViewById(R.id.ivCarVehicleList);
            name = itemView.findViewById(R.id.tvVehicleListName);
            plateNo = itemView.findViewById(R.id.tvVehicleListPlateNo);
            selectRadio = itemView.findViewById(R.id.rbSelectVehicle);
            editLayout = itemView.findViewById(R.id.llEditVehicles);
            expireMessage = itemView.findViewById(R.id.tvExpireMsg);
        }
    }
}
