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

/** The drawer's nav_histroy trip history and a completed trip's invoice. */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryActivityTest {

    @Test
    public void tripsUnderDayHeadersAndACompletedTripsInvoice() {
        AppRun.signIn("791000038", "secret38");
        AppRun.failsOffline(() -> AppRun.start(TripHistoryActivity.class));
        final TripHistoryActivity activity = AppRun.start(TripHistoryActivity.class);
        final RecyclerView list = activity.findViewById(R.id.rcvTripHistory);
        // Seed driver 1038, newest first: today two completed trips and a rejected one, then one
        // three days ago; each day opens with a header entry.
        assertTrue(AppRun.until(activity, () -> list.getAdapter().getItemCount() == 6
                && list.findViewHolderForAdapterPosition(3) != null, 10000));
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(1, list.getAdapter().getItemViewType(4));
        assertEquals(0, list.getAdapter().getItemViewType(5));
        assertEquals("Today", ((TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tvDateSeparator)).getText().toString());
        RecyclerView.ViewHolder completed = list.findViewHolderForAdapterPosition(2);
        RecyclerView.ViewHolder rejected = list.findViewHolderForAdapterPosition(3);

        // A trip that was not completed opens nothing.
        rejected.itemView.findViewById(R.id.llHistory).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        completed.itemView.findViewById(R.id.llHistory).performClick();
        AppRun.failsOffline(() -> AppRun.next(activity));
        completed.itemView.findViewById(R.id.llHistory).performClick();
        final Activity detail = AppRun.next(activity);
        assertTrue(detail instanceof TripHistoryDetailActivity);
        final TextView invoiceNumber = detail.findViewById(R.id.tvInvoiceNumber);
        final RecyclerView invoice = detail.findViewById(R.id.rcvInvoice);
        assertTrue(AppRun.until(detail, () -> invoice.getAdapter() != null, 10000));
        // The 09:00 cash trip: 4.2 km with one minute of waiting, the one invoice line.
        assertEquals("INV3802", invoiceNumber.getText().toString());
        assertEquals("4.20 km", ((TextView) detail.findViewById(R.id.tvInvoiceDistance)).getText().toString());
        assertEquals(1, invoice.getAdapter().getItemCount());
    }
}
