/*
 * Lists invoice lines as title, price and subtitle text, exactly as the Invoice objects supply
 * them. A discount marker appears on the one line whose title equals the localized referral-bonus
 * string. The Context used for that lookup is taken from the parent view when rows are created.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.Invoice;
import com.zaincar.partner.R;

import java.util.ArrayList;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    private ArrayList<Invoice> invoices;
    /**
     * Set in onCreateViewHolder, not in the constructor, and read by onBindViewHolder.
     */
    private Context context;

    public InvoiceAdapter(ArrayList<Invoice> invoices) {
        this.invoices = invoices;
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder invoiceViewHolder, int i) {

        final Invoice invoice = invoices.get(i);
        invoiceViewHolder.title.setText(invoice.getTitle());
        invoiceViewHolder.price.setText(invoice.getPrice());
        invoiceViewHolder.subPrice.setText(invoice.getSubTitle());
        // The match is exact text against the string resource in the current locale. A title
        // written in another language or with different spacing does not show the marker.
        invoiceViewHolder.discount.setVisibility(TextUtils.equals(invoice.getTitle(), context.getResources().getString(R.string.text_referral_bonus)) ? View.VISIBLE : View.GONE);

    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Captured here because RecyclerView creates a holder before binding it, so context is set
        // by the time onBindViewHolder reads it.
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_invoice, viewGroup, false);
        return new InvoiceViewHolder(itemView);
    }

    protected class InvoiceViewHolder extends RecyclerView.ViewHolder {
        TextView title, price, discount, subPrice;

        public InvoiceViewHolder(View view) {
            super(view);
            subPrice = view.findViewById(R.id.tvSubPriceValue);
            price = view.findViewById(R.id.tvPriceValue);
            title = view.findViewById(R.id.tvTitle);
            discount = view.findViewById(R.id.tvDiscount);

        }
    }


}
