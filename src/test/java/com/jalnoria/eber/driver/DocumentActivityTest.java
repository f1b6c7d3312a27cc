/*
 * Signs in through the real sign-in screen as a driver whose documents are missing and follows the
 * app to the document screen. The list there has three rows, and submitting is refused while
 * nothing is uploaded. The first two rows each get an image through the gallery and a real cropper
 * run, plus a future expiry date; the first row also gets a number. Once the session marks the
 * documents uploaded, submitting reaches the main drawer screen.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** A driver whose documents are missing uploads them after signing in. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    /** Answers the request the screen started last with the given result, as the host would. */
    private static void answer(Activity screen, int resultCode, Intent result) {
        // getNextStartedActivityForResult removes the request it returns, so successive calls
        // answer pending requests in the order they were started.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, resultCode, result);
    }

    @Test
    public void uploadsRequiredDocumentsThenGoesOn() throws Exception {
        SessionManager session = AppRun.session();
        ApiClient.baseUrl = AppRun.backend().baseUrl();
        SignInActivity signIn = AppRun.start(SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.etContactNumberLogin)).setText("790000901");
        ((EditText) signIn.findViewById(R.id.etSignInPassword)).setText("secret9");
        signIn.findViewById(R.id.btnSignIn).performClick();
        Activity[] next = new Activity[1];
        // Sign-in can start more than one activity, so each started one is taken in turn until one
        // is a DocumentActivity, for up to 20 seconds.
        assertTrue(AppRun.until(signIn, () -> (next[0] = AppRun.next(signIn)) instanceof DocumentActivity, 20000));
        DocumentActivity documents = (DocumentActivity) next[0];
        RecyclerView list = documents.findViewById(R.id.rcvDocument);
        assertTrue(AppRun.until(documents, () -> list.getLayoutManager().findViewByPosition(1) != null, 10000));
        assertEquals(3, list.getAdapter().getItemCount());

        documents.findViewById(R.id.btnSubmitDocument).performClick();
        assertEquals(documents.getString(R.string.msg_upload_required_documents), ShadowToast.getTextOfLatestToast());

        shadowOf(documents.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File picture = new File(documents.getCacheDir(), "licence.jpg");
        // Only three bytes, written so the picked Uri points at an existing file.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        for (int row = 0; row < 2; row++) {
            // A real touch on the row lets the row's own click listener open the upload dialog.
            AppRun.tap(list.getLayoutManager().findViewByPosition(row));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Without an image, submit is refused with a toast.
            dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
            assertEquals(documents.getString(R.string.msg_add_document_image), ShadowToast.getTextOfLatestToast());

            dialog.findViewById(R.id.ivDocumentImage).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ivGallery).performClick();
            answer(documents, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            // peek, not get: answer() below removes this crop request itself.
            Intent crop = shadowOf(documents).peekNextStartedActivityForResult().intent;
            Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            answer(documents, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

            // Only row 0 gets a number; the list later shows it as "ID number JO-123".
            if (row == 0) {
                ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("JO-123");
            }
            dialog.findViewById(R.id.tvDocumentExpireDate).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // January 31 two years from now is in the future on any run date. Calling onClick with
            // BUTTON_POSITIVE applies the date without a button view.
            date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 2, 0, 31);
            date.onClick(date, DialogInterface.BUTTON_POSITIVE);
            if (row == 0) {
                // Only the first row's submit is tried offline first; the next line repeats it
                // online.
                AppRun.failsOffline(() -> dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick());
            }
            dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
            // A successful upload closes the dialog.
            assertTrue(AppRun.until(documents, () -> !dialog.isShowing(), 10000));
        }
        // After the two uploads the session's document flag is 1.
        assertEquals(1, session.getIsDocumentUploaded());
        assertTrue(AppRun.texts(list, new StringBuilder()).toString().contains("ID number JO-123"));

        documents.findViewById(R.id.btnSubmitDocument).performClick();
        Intent started;
        // Submit can start several activities, so started intents are taken until
        // MainDrawerActivity is found or none are left.
        do {
            started = shadowOf(documents).getNextStartedActivity();
        } while (started != null && !MainDrawerActivity.class.getName().equals(started.getComponent().getClassName()));
        assertTrue(started != null);
    }
}
