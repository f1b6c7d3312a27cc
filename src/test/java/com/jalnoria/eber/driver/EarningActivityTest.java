package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.fragments.WeekEarningFragment;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The earnings screen of the drawer's nav_captain_portal, day and week tabs. */
@RunWith(RobolectricTestRunner.class)
public class EarningActivityTest {

    /** Taps the week's row of the laid-out week dialog, then its OK button. */
    private static void pickWeek(Dialog dialog, int row) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        ((RecyclerView) dialog.findViewById(R.id.rcvDialogWeeks)).findViewHolderForAdapterPosition(row).itemView.performClick();
        dialog.findViewById(R.id.btnWeekOk).performClick();
    }

    @Test
    public void dayAndWeekEarningsAndAWeekOfLastYear() {
        AppRun.signIn("791000038", "secret38");
        final EarningActivity activity = AppRun.start(EarningActivity.class);
        final RecyclerView dayOrders = activity.dayEarningFragment.getView().findViewById(R.id.rcvOrders);
        WeekEarningFragment week = activity.weekEarningFragment;
        final RecyclerView weekOrders = week.getView().findViewById(R.id.rcvOrders);
        // Seed driver 1038 has two completed trips today, so the day and its week list both.
        assertTrue(AppRun.until(activity, () -> dayOrders.getAdapter() != null && weekOrders.getAdapter() != null
                && dayOrders.getAdapter().getItemCount() >= 2, 10000));
        assertTrue(weekOrders.getAdapter().getItemCount() >= dayOrders.getAdapter().getItemCount());

        week.tripDateText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnWeekOk).performClick();
        assertEquals("Please select week", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.ivPreviousYear).performClick();
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        final RecyclerView weeks = dialog.findViewById(R.id.rcvDialogWeeks);
        assertTrue(weeks.getAdapter().getItemCount() >= 52);
        pickWeek(dialog, 2);
        assertTrue(!dialog.isShowing());
        // No trips that week: the reloaded list is empty and the header names the week.
        assertTrue(AppRun.until(activity, () -> weekOrders.getAdapter().getItemCount() == 0, 10000));
        assertTrue(week.tripDateText.getText().toString().contains(" " + lastYear));
        week.tripDateText.performClick();
        AppRun.failsOffline(() -> pickWeek(ShadowDialog.getLatestDialog(), 3));
        assertFalse(week.getView().findViewById(R.id.tvTripTotal).isShown());

        // Another day picked with the network down.
        AppRun.failsOffline(() -> {
            activity.dayEarningFragment.tripDateText.performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // The heading names the new day, so the last day's figures go.
        assertFalse(activity.dayEarningFragment.getView().findViewById(R.id.tvTripTotal).isShown());
        assertFalse(activity.dayEarningFragment.getView().findViewById(R.id.rcvOrders).isShown());
    }
}
