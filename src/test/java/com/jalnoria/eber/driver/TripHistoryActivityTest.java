package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38: the drawer's nav_histroy trip history and a completed trip's invoice. */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryActivityTest {

    @Test
    public void tripsUnderDayHeadersAndACompletedTripsInvoice() {
        AppRun.signIn("791234567", "secret1");
        final TripHistoryActivity activity = AppRun.start(TripHistoryActivity.class);
        final RecyclerView list = activity.findViewById(R.id.rcvTripHistory);
        // Seed driver 101: three trips today (one rejected) and one two days ago.
        assertTrue(AppRun.until(activity, () -> list.getAdapter().getItemCount() >= 6
                && list.findViewHolderForAdapterPosition(3) != null, 10000));
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals("Today", ((TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tvDateSeparator)).getText().toString());
        int headers = 0;
        RecyclerView.ViewHolder rejected = null, completed = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (list.getAdapter().getItemViewType(i) == 1) {
                headers++;
            } else if (holder != null) {
                String cost = ((TextView) holder.itemView.findViewById(R.id.tvHistoryTripCost)).getText().toString();
                if (Double.parseDouble(cost.replaceAll("[^0-9.]", "")) == 0) {
                    rejected = holder;
                } else if (completed == null) {
                    completed = holder;
                }
            }
        }
        assertTrue(headers >= 2);

        // A trip that was not completed opens nothing.
        rejected.itemView.findViewById(R.id.llHistory).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        completed.itemView.findViewById(R.id.llHistory).performClick();
        final Activity detail = AppRun.next(activity);
        assertTrue(detail instanceof TripHistoryDetailActivity);
        final TextView invoiceNumber = detail.findViewById(R.id.tvInvoiceNumber);
        final RecyclerView invoice = detail.findViewById(R.id.rcvInvoice);
        assertTrue(AppRun.until(detail, () -> invoice.getAdapter() != null, 10000));
        assertTrue(invoiceNumber.getText().toString().startsWith("INV"));
        assertTrue(invoice.getAdapter().getItemCount() >= 1);
        assertTrue(((TextView) detail.findViewById(R.id.tvInvoiceDistance)).getText().toString().endsWith("km"));
    }
}
