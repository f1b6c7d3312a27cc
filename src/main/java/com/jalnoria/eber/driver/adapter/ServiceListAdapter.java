/*
 * Lists service types, each with an icon loaded by Glide, a name, a description and a checkbox
 * that mirrors whether the type is selected by default. The rows are read-only: each bind sets the
 * checkbox from the data and then disables it, so the user can see the selection here but cannot
 * change it.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.TypeDeails;
import com.jalnoria.eber.driver.utils.AppConfig;
import com.zaincar.partner.R;

import java.util.ArrayList;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceViewHolder> {

    private Context context;
    /**
     * The list is held by reference, and the row count and binding read it directly.
     */
    private ArrayList<TypeDeails> types;

    public ServiceListAdapter(Context context, ArrayList<TypeDeails> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service_list, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        TypeDeails type = types.get(position);
        // The image URL is imageBaseUrl followed by the type's image path. Glide ties the
        // request to the given context.
        Glide.with(context).load(AppConfig.imageBaseUrl + type.getTypeImageUrl())
                .error(R.drawable.ellipse).into(holder.icon);
        holder.name.setText(type.getTypename());
        holder.description.setText(type.getDescription());
        // The checked state is set on every bind, so a recycled holder does not keep the previous
        // row's tick.
        holder.checkBox.setChecked(type.isDefaultSelected());
        // The checkbox is disabled so taps do not toggle it, which leaves isDefaultSelected as the
        // only source of its state.
        holder.checkBox.setEnabled(false);
    }


    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView name, description;
        ImageView icon;
        CheckBox checkBox;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivServiceList);
            name = itemView.findViewById(R.id.tvServiceListName);
            description = itemView.findViewById(R.id.tvServiceListDescription);
            checkBox = itemView.findViewById(R.id.rbSelectService);
        }


    }
}
