/*
 * Shows a full-width dialog listing countries in a RecyclerView, with a search field above it.
 * Each change to the field is handed to the adapter's filter. A tap passes the tapped position and
 * the adapter's current country list to the subclass's onCountrySelected, so the choice is read
 * from the same list the tap was made on. The dialog does not dismiss itself on selection.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.adapter.CountryAdapter;
import com.jalnoria.eber.driver.listeners.RecyclerClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.zaincar.partner.R;

import java.util.ArrayList;

/**
 * Country list with a search box that filters it by name. The position handed back indexes the
 * list as it is shown, which is passed along with it.
 */
public abstract class CountryPickerDialog extends Dialog {
    /**
     * Kept as a field because both the touch listener and the text watcher, created after it, read
     * it.
     */
    private CountryAdapter countryAdapter;

    public CountryPickerDialog(Context context, ArrayList<Country> countries) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_code);
        TextView tvCountryDialogTitle = findViewById(R.id.tvCountryDialogTitle);
        tvCountryDialogTitle.setText(context.getResources().getString(R.string.text_select_country));
        MyFontEdittextView etCountrySearch = findViewById(R.id.etCountrySearch);
        RecyclerView rcvCountryCode = findViewById(R.id.rcvCountryCode);
        rcvCountryCode.setLayoutManager(new LinearLayoutManager(context));
        countryAdapter = new CountryAdapter(countries);
        rcvCountryCode.setAdapter(countryAdapter);
        rcvCountryCode.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // Taps arrive through RecyclerTouchListener rather than per-row click listeners; long
        // presses are ignored.
        rcvCountryCode.addOnItemTouchListener(new RecyclerTouchListener(context, rcvCountryCode, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The list is fetched at tap time, not at construction, so a filter applied since
                // opening is reflected. For example, after typing a filter that leaves three rows,
                // position 2 indexes that three-row list.
                onCountrySelected(position, countryAdapter.getCountries());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        etCountrySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Android's Filter runs the filtering off the main thread and publishes the result
                // later, so the list updates a moment after the keystroke. An emptied field is
                // passed on as an empty sequence.
                countryAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The transparent background and full width let the layout's own rounded card fill the
        // screen's width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * The implementer picks the country from the given list and decides whether to dismiss the
     * dialog.
     */
    public abstract void onCountrySelected(int position, ArrayList<Country> countries);
}
