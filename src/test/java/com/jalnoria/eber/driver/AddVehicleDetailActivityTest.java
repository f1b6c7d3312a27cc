package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From the drawer a driver sees the vehicles, adds one and edits another. */
@RunWith(RobolectricTestRunner.class)
public class AddVehicleDetailActivityTest {

    /**
     * Sets the text directly without key events; the screen reads the fields only when save is
     * clicked.
     */
    private static void type(Activity screen, int viewId, String text) {
        ((EditText) screen.findViewById(viewId)).setText(text);
    }

    @Test
    public void addsAndEditsVehicles() {
        AppRun.signIn("790000902", "secret9");
        Intent add = new Intent(ApplicationProvider.getApplicationContext(), AddVehicleDetailActivity.class)
                .putExtra("is_add_vehicle", true)
                .putExtra("vehicle_id", (String) null);
        AppRun.failsOffline(() -> AppRun.start(AddVehicleDetailActivity.class, add));
        AddVehicleDetailActivity screen = AppRun.start(AddVehicleDetailActivity.class, add);
        RecyclerView list = screen.findViewById(R.id.rcvVehicleList);
        Spinner types = screen.findViewById(R.id.spVehicleType);
        // The list fills asynchronously; the assertions expect this driver's seed data to give two
        // vehicles and two vehicle types.
        assertTrue(AppRun.until(screen, () -> list.getAdapter().getItemCount() == 2, 10000));
        assertEquals(2, types.getCount());

        // Every field is empty, so save stops at the vehicle-name check with a toast.
        screen.findViewById(R.id.btnSaveVehicle).performClick();
        assertEquals(screen.getString(R.string.msg_enter_vehicle_name), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.etVehicleName, "Hyundai");
        type(screen, R.id.etVehicleModel, "Elantra");
        type(screen, R.id.etVehiclePlateNo, "22-11111");
        type(screen, R.id.etVehicleYear, "2021");
        types.setSelection(1);
        // The offline save fails, but the fields keep their text, so the next click retries with
        // the same data.
        AppRun.failsOffline(() -> screen.findViewById(R.id.btnSaveVehicle).performClick());
        screen.findViewById(R.id.btnSaveVehicle).performClick();
        // A successful save reloads the list to three rows, shows name and model on one line with
        // the plate under it, and empties the form.
        assertTrue(AppRun.until(screen, () -> list.getAdapter().getItemCount() == 3, 10000));
        assertTrue(AppRun.texts(list, new StringBuilder()).toString().contains("Hyundai Elantra\n22-11111"));
        assertEquals("", ((EditText) screen.findViewById(R.id.etVehicleName)).getText().toString());

        // Row 1's edit control starts another AddVehicleDetailActivity; AppRun.next builds it from
        // the intent the first screen recorded.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.llEditVehicles).performClick();
        AddVehicleDetailActivity edit = (AddVehicleDetailActivity) AppRun.next(screen);
        EditText plate = edit.findViewById(R.id.etVehiclePlateNo);
        // The edit screen fetches its vehicle; plate "12-76543" and type index 1 are the seed
        // values this test expects.
        assertTrue(AppRun.until(edit, () -> plate.getText().toString().equals("12-76543"), 10000));
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spVehicleType)).getSelectedItemPosition());
        plate.setText("12-00000");
        edit.findViewById(R.id.btnSaveVehicle).performClick();
        // The edit screen finishes itself after the update, so its toast is checked only once it
        // is finishing.
        assertTrue(AppRun.until(edit, edit::isFinishing, 10000));
        assertEquals("Vehicle updated", ShadowToast.getTextOfLatestToast());
    }
}
