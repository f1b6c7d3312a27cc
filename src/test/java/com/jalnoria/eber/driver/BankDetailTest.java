/*
 * Adds, shows and deletes a driver's bank details through the drawer's bank screen. The add path
 * checks the account-number length, sets the birth date with the date picker, and uploads front,
 * back and extra documents. Each upload goes through the gallery picker and a real cropper run.
 * The details are then confirmed with the current password. The screen is reopened to check the
 * masked number and the hidden birth-date row, and the details are deleted with the password. The
 * helpers all act on the shared field bank, so they work only after the drawer has set it.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Bank details from the drawer, for driver 1304: add with documents, show, delete. */
@RunWith(RobolectricTestRunner.class)
public class BankDetailTest {

    /**
     * The screen under test. It is replaced when the drawer reopens the screen, and every helper
     * reads it.
     */
    private BankDetailActivity bank;

    /**
     * A TextView cast covers both the EditText fields and the plain labels.
     */
    private void type(int id, String text) {
        ((TextView) bank.findViewById(id)).setText(text);
    }

    /**
     * Waits up to ten seconds for the latest dialog to be showing and to hold the given view. This
     * keeps a dialog from an earlier step, or one that opens only after a callback, from being
     * taken.
     */
    private Dialog dialog(int viewId) {
        AppRun.until(bank, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The toolbar icon is the screen's submit; the add path and the delete path both start here.
     */
    private void save() {
        bank.findViewById(R.id.ivToolbarIcon).performClick();
    }

    /** Picks a picture from the gallery for one document, through the cropper, and submits it. */
    private void document(int labelId, File picked) {
        // The label opens the upload dialog, its image opens the picker choice, and the gallery
        // choice starts the first request for a result.
        bank.findViewById(labelId).performClick();
        Dialog upload = dialog(R.id.ivDocumentImage);
        upload.findViewById(R.id.ivDocumentImage).performClick();
        dialog(R.id.ivGallery).findViewById(R.id.ivGallery).performClick();
        ShadowActivity shadow = shadowOf(bank);
        // getNextStartedActivityForResult removes the request it returns, so the next call returns
        // the crop request the screen starts on receiving this picked file.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        // The cropper really runs on the crop intent, and its own result code and intent are
        // passed back to the screen.
        Activity crop = AppRun.start(CropImageActivity.class, cropRequest);
        shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Submitting only after the crop result arrives means the dialog already holds the image.
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();
    }

    /**
     * With a complete form, save opens the current-password dialog, and btnEnablePassword sends
     * the typed password.
     */
    private void password(String password) {
        save();
        Dialog verify = dialog(R.id.etCurrentPassword);
        ((EditText) verify.findViewById(R.id.etCurrentPassword)).setText(password);
        verify.findViewById(R.id.btnEnablePassword).performClick();
    }

    @Test
    public void addShowAndDelete() throws Exception {
        AppRun.signIn("771304304", "secret6");
        // The drawer opens the screen offline, so its first load fails with the network toast. The
        // bank assigned inside the lambda stays the screen used afterwards.
        AppRun.failsOffline(() -> bank = (BankDetailActivity) AppRun.drawer(R.id.nav_bank_detail));
        // The condition is always false, so this only runs frames for one second while the screen
        // settles.
        AppRun.until(bank, () -> false, 1000);
        // With no details saved yet, the birth-date row is shown.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.llDob).getVisibility());
        type(R.id.etAccountHolderName, "Yara Nasser");
        type(R.id.etAccountNumber, "12345678901");
        save();
        // An 11-digit number is refused; the 12-digit one typed next passes.
        assertEquals(bank.getString(R.string.msg_plz_valid_account_number), ShadowToast.getTextOfLatestToast());

        type(R.id.etAccountNumber, "123456789012");
        type(R.id.etRoutingNumber, "123456789");
        type(R.id.etPersonalIdNumber, "1234");
        bank.findViewById(R.id.tvDob).performClick();
        // android.R.id.button1 is a dialog's positive button, so this waits for the date picker.
        DatePickerDialog date = (DatePickerDialog) dialog(android.R.id.button1);
        // Months are zero-based here: 4 is May, so the label below reads "5-5-2000".
        date.updateDate(2000, 4, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(bank, () -> !date.isShowing(), 2000);
        assertEquals("5-5-2000", ((TextView) bank.findViewById(R.id.tvDob)).getText().toString());
        type(R.id.etAddress, "University street");
        type(R.id.etStateCode, "IR");
        type(R.id.etPostalCode, "21110");
        // Granted up front so the picker path goes on without a permission request.
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A real 40 by 40 JPEG is written to the cache, giving the gallery answer and the cropper
        // a file to read.
        File picked = new File(bank.getCacheDir(), "id.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        document(R.id.tvFrontDoc, picked);
        document(R.id.tvBackDoc, picked);
        save();
        // With only the front and back documents, save stops and asks for the additional photo.
        assertEquals(bank.getString(R.string.text_upload_photo_additional), ShadowToast.getTextOfLatestToast());
        document(R.id.tvExtraDoc, picked);
        // The offline password check fails and the screen stays open.
        AppRun.failsOffline(() -> password("secret6"));
        assertFalse(bank.isFinishing());
        password("");
        // An empty password is refused with a toast; the dialog stays up, so the latest dialog is
        // reused below.
        assertEquals(bank.getString(R.string.msg_enter_password), ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCurrentPassword)).setText("secret6");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEnablePassword).performClick();
        AppRun.until(bank, bank::isFinishing, 10000);
        assertEquals("Bank details added", ShadowToast.getTextOfLatestToast());

        // After reopening, the 12-digit number is shown masked: eight stars and its last four
        // digits, "9012". The birth-date row is hidden.
        bank = (BankDetailActivity) AppRun.drawer(R.id.nav_bank_detail);
        TextView number = bank.findViewById(R.id.etAccountNumber);
        AppRun.until(bank, () -> number.getText().toString().equals("********9012"), 10000);
        assertEquals("Yara Nasser", ((TextView) bank.findViewById(R.id.etAccountHolderName)).getText().toString());
        assertEquals(View.GONE, bank.findViewById(R.id.llDob).getVisibility());
        // An offline delete leaves the saved details, so the row stays hidden.
        AppRun.failsOffline(() -> password("secret6"));
        assertEquals(View.GONE, bank.findViewById(R.id.llDob).getVisibility());
        password("secret6");
        // A successful delete shows the birth-date row again and empties the account number.
        AppRun.until(bank, () -> bank.findViewById(R.id.llDob).getVisibility() == View.VISIBLE, 10000);
        assertTrue(number.getText().toString().isEmpty());
    }
}
