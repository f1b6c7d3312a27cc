/*
 * Lets the user pick one week of a year from a list, with arrows to move between the starting year
 * and the year before it. Weeks come from a WeekDataProvider into a list shared with the
 * WeekAdapter. A row tap stores the week, and OK reports it through onWeekSelected or shows a
 * toast when none is picked; Cancel calls onCancelClick. Changing the year refills the shared list
 * in place and clears the pick.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.adapter.WeekAdapter;
import com.jalnoria.eber.driver.models.datamodels.WeekData;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.WeekDataProvider;
import com.zaincar.partner.R;

import java.util.ArrayList;

public abstract class WeekSelectDialog extends Dialog
        implements View.OnClickListener {

    private MyFontButton btnOK, btnCancel;
    private ImageView ivPreviousYear, ivNextYear;
    private RecyclerView rcvWeeks;
    private MyFontTextView tvDialogYear;
    /**
     * Set by the adapter's row callback and reset to null on each year change.
     */
    private WeekData weekSelected;
    private Context context;
    /**
     * maxYear is the year passed to the constructor; selectedYear stays between maxYear - 1 and
     * maxYear.
     */
    private int selectedYear, maxYear;
    private ArrayList<WeekData> weeks;
    private WeekAdapter weekAdapter;
    private WeekDataProvider weekDataProvider;

    public WeekSelectDialog(Context context, int year) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_week);
        this.context = context;
        weekDataProvider = new WeekDataProvider();
        // The weeks must be loaded before bindViews, because setupWeekList hands this same list to
        // the adapter.
        weeks = weekDataProvider.getWeeksOfYear(year);
        bindViews();
        selectedYear = year;
        this.maxYear = year;
        tvDialogYear.setText(year + "");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    /**
     * Clears and refills the list the adapter already holds instead of replacing it, so
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private void showYear(int year) {
        weeks.clear();
        // A week picked in the old year must not be reported for the new one, so OK will ask for a
        // pick again.
        weekSelected = null;
        tvDialogYear.setText(year + "");
        weeks.addAll(weekDataProvider.getWeeksOfYear(year));
        weekAdapter.notifyDataSetChanged();
    }


    private void bindViews() {
        tvDialogYear = (MyFontTextView) findViewById(R.id.tvDialogYear);
        btnOK = (MyFontButton) findViewById(R.id.btnWeekOk);
        btnCancel = (MyFontButton) findViewById(R.id.btnWeekCancel);
        ivPreviousYear = (ImageView) findViewById(R.id.ivPreviousYear);
        ivNextYear = (ImageView) findViewById(R.id.ivNextYear);
        rcvWeeks = (RecyclerView) findViewById(R.id.rcvDialogWeeks);
        setupWeekList();
        ivPreviousYear.setOnClickListener(this);
        ivNextYear.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void setupWeekList() {
        rcvWeeks.setLayoutManager(new LinearLayoutManager(context));
        weekAdapter = new WeekAdapter(weeks, context) {
            @Override
            public void onWeekClick(WeekData weekData) {
                weekSelected = weekData;
            }
        };
        rcvWeeks.setAdapter(weekAdapter);
        weekAdapter.notifyDataSetChanged();
    }

    public abstract void onWeekSelected(WeekData weekData);

    public abstract void onCancelClick();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWeekOk:
                // Without a row tap since the last year change, OK only shows a toast and the
                // dialog stays open.
                if (weekSelected != null) {
                    onWeekSelected(weekSelected);
                } else {
                    AppUtils.showToast("Please select week", context);
                }
                break;

            case R.id.btnWeekCancel:
                onCancelClick();
                break;
            case R.id.ivNextYear:
                nextYear();
                break;
            case R.id.ivPreviousYear:
                previousYear();
                break;
        }
    }

    private void nextYear() {
        // Next stops at the constructor year: from Y - 1 it moves to Y, and from Y it does
        // nothing.
        if (selectedYear == maxYear) {
            return;
        } else {
            selectedYear++;
            showYear(selectedYear);
        }
    }

    private void previousYear() {
        // Previous allows one step back: from Y it shows Y - 1, then stops there.
        if (selectedYear == (maxYear - 1)) {
            return;
        } else {
            selectedYear--;
            showYear(selectedYear);
        }
    }
}
