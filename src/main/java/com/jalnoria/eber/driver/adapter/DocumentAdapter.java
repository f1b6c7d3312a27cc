/*
 * Shows each uploaded driver document as a row. Each row has its picture loaded from the image
 * server, its name, and, depending on flags on the Document, an expiry date, an ID number and an
 * extra label. All data comes from the list and Context passed to the constructor. Every optional
 * field is shown or hidden on each bind, because rows are recycled.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.DocumentActivity;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.utils.AppConfig;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.zaincar.partner.R;

import java.text.ParseException;
import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private ArrayList<Document> documents;
    private Context context;

    public DocumentAdapter(Context context, ArrayList<Document> documents) {
        this.documents = documents;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int i) {

        // Declared final so every use in this bind reads one Document, the one at this position.
        final Document document = documents.get(i);
        // The stored picture path is appended to imageBaseUrl. The same drawable fills the loading and
        // error states, and the image is sized at 200×200.
        Glide.with(context)
                .load(AppConfig.imageBaseUrl + document.getDocumentPicture())
                .centerCrop()
                .placeholder(R.drawable.uploading)
                .override(200, 200)
                .error(R.drawable.uploading)
                .into(holder.documentImage);


        // The expiry line appears only for documents flagged as having an expiry date. Otherwise
        // it is hidden so a recycled row does not show another document's date.
        if (document.isIsExpiredDate()) {
            holder.expireDate.setVisibility(View.VISIBLE);
            String text = context.getResources().getString(R.string.text_expire_date);
            try {
                // With an empty date the row shows the label alone, without trying to parse.
                if (!TextUtils.isEmpty(document.getExpiredDate())) {
                    // The stored text is parsed with DataManager's local date-time format, then
                    // reformatted with its date format, so only the date part is shown after the
                    // label.
                    text += " " + DataManager.getInstance().dateFormat.format(DataManager.getInstance().localDateTimeFormat.parse(document.getExpiredDate()));
                }
            } catch (ParseException e) {
                // If parsing fails, the exception is logged under DocumentActivity's name and the
                // label is still shown, just without a date.
                AppLogger.handleException(DocumentActivity.class.getSimpleName(), e);
            }
            holder.expireDate.setText(text);
        } else {
            holder.expireDate.setVisibility(View.GONE);
        }
        // The ID line is shown only when the document carries a unique code. Its text is the
        // localized label, a space, then the code.
        if (document.isIsUniqueCode()) {
            holder.idNumber.setVisibility(View.VISIBLE);
            String text = context.getResources().getString(R.string.text_id_number) + " " + document.getUniqueCode();
            holder.idNumber.setText(text);
        } else {
            holder.idNumber.setVisibility(View.GONE);
        }
        holder.title.setText(document.getName());
        // The option label is shown only when option equals 1. Any other value, including 0, hides
        // it.
        holder.option.setVisibility(document.getOption() == 1 ? View.VISIBLE : View.GONE);

    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_document, viewGroup, false);
        return new DocumentViewHolder(itemView);
    }

    protected class DocumentViewHolder extends RecyclerView.ViewHolder {
        ImageView documentImage;
        MyFontTextView title, idNumber, expireDate, option;


        public DocumentViewHolder(View view) {
            super(view);
            documentImage = view.findViewById(R.id.ivDocumentImage);
            title = view.findViewById(R.id.tvDocumentTittle);
            idNumber = view.findViewById(R.id.tvIdNumber);
            expireDate = view.findViewById(R.id.tvExpireDate);
            option = view.findViewById(R.id.tvOption);
        }

    }
}
