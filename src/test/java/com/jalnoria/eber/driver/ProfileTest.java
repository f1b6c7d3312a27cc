/*
 * Runs the profile screen, opened from the drawer, through two flows. In the first, the bio,
 * address, picture and phone are edited, and the changed phone needs an SMS code and then the
 * current password. In the second, the password is changed, which also asks for the current one.
 * open waits until the phone field has its length filter, saves go through the toolbar icon, and
 * results are read from field errors, toasts, dialogs and the session. Choosing a picture passes
 * through a permission request, the picture dialog, a gallery result and the cropper's result,
 * each fed back to the activity by hand.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.jalnoria.eber.driver.utils.SessionManager;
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

/** Profile from the drawer: edit with a new picture and a verified phone (1301), change password (1302). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set by open or by the offline drawer call; the helpers below all look up views on this
     * activity.
     */
    private ProfileActivity profile;

    private ProfileActivity open(String phone, String password) {
        AppRun.signIn(phone, password);
        // The drawer call returns the started screen, which is cast so the tests can reach
        // ProfileActivity's session and permission callback.
        profile = (ProfileActivity) AppRun.drawer(R.id.menu_profile);
        // The country list gives the phone its length limits.
        AppRun.until(profile, () -> field(R.id.etProfileContactNumber).getFilters().length == 1
                && ((InputFilter.LengthFilter) field(R.id.etProfileContactNumber).getFilters()[0]).getMax() == 10, 10000);
        return profile;
    }

    /**
     * Returns the view as whatever TextView subtype the caller's context asks for, so no cast is
     * written at each call.
     */
    private <T extends TextView> T field(int id) {
        return profile.findViewById(id);
    }

    /**
     * Several dialogs open one after another, so the wait also requires the given view, in case
     * the latest dialog is still the previous one.
     */
    private Dialog dialog(int viewId) {
        AppRun.until(profile, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    private void save() {
        profile.findViewById(R.id.ivToolbarIcon).performClick();
    }

    @Test
    public void editWithPictureAndVerifiedPhone() throws Exception {
        open("771301301", "secret3");
        assertEquals("Rami", field(R.id.etProfileFirstName).getText().toString());
        assertEquals("Zarqa", field(R.id.etProfileAddress).getText().toString());
        save();
        field(R.id.etProfileBio).setText("Night shifts");
        field(R.id.etProfileAddress).setText("Zarqa, New Zarqa");

        // Storage alone is not enough: the camera is asked for before the picture dialog opens.
        Application app = ApplicationProvider.getApplicationContext();
        // Only storage is granted, so the picture tap must request permissions with code 3 instead
        // of opening the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.ivProfileImage).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Hands back two GRANTED results for the requested permissions, after CAMERA has also been
        // granted on the application.
        profile.onRequestPermissionsResult(3, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        dialog(R.id.ivGallery).findViewById(R.id.ivGallery).performClick();
        // A real 40 by 40 JPEG in the cache directory, so the cropper has an image it can decode
        // from the gallery's answer.
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity shadow = shadowOf(profile);
        // Answers the gallery request with the file's URI, after which the activity starts the
        // cropper for a result.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        // The cropper runs as a real activity on that request, and its own result code and intent
        // are passed back to the profile screen.
        Activity crop = AppRun.start(CropImageActivity.class, cropRequest);
        shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppRun.until(profile, () -> false, 1000);

        // An empty phone is refused with the enter-number error on the field.
        field(R.id.etProfileContactNumber).setText("");
        save();
        assertEquals(profile.getString(R.string.msg_enter_number),
                field(R.id.etProfileContactNumber).getError().toString());
        field(R.id.etProfileContactNumber).setText("771301399");
        // A first save runs inside failsOffline; the save after it repeats the request and leads
        // to the code dialog.
        AppRun.failsOffline(this::save);
        save();
        Dialog otp = dialog(R.id.etSMSVerify);
        ((EditText) otp.findViewById(R.id.etSMSVerify)).setText("000000x");
        // A code containing a letter gives the wrong-code toast; the real code is then read from
        // the backend's record of the SMS sent to the new number.
        otp.findViewById(R.id.btnVerify).performClick();
        assertEquals(profile.getString(R.string.msg_otp_wrong), ShadowToast.getTextOfLatestToast());
        ((EditText) otp.findViewById(R.id.etSMSVerify)).setText(AppRun.backend().sentCode("771301399"));
        otp.findViewById(R.id.btnVerify).performClick();
        // Even with a verified phone, the current password is asked for before the profile is
        // saved.
        Dialog password = dialog(R.id.etCurrentPassword);
        ((EditText) password.findViewById(R.id.etCurrentPassword)).setText("secret3");
        password.findViewById(R.id.btnEnablePassword).performClick();

        // The screen finishes only after saving, and the session then holds the new phone, bio,
        // address and an uploaded picture path.
        AppRun.until(profile, profile::isFinishing, 10000);
        SessionManager session = profile.session;
        assertEquals("771301399", session.getPhone());
        assertEquals("Night shifts", session.getBio());
        assertEquals("Zarqa, New Zarqa", session.getAddress());
        assertTrue(session.getProfilePic(), session.getProfilePic().contains("uploads/1301_"));
    }

    @Test
    public void changePasswordWithTheCurrentOne() {
        AppRun.signIn("771302302", "secret4");
        // The first opening is tried inside failsOffline; open then signs in again and opens the
        // screen normally.
        AppRun.failsOffline(() -> profile = (ProfileActivity) AppRun.drawer(R.id.menu_profile));

        open("771302302", "secret4");
        save();
        profile.findViewById(R.id.btnChangePassword).performClick();
        // abc fails the password rule, while secret44 passes it.
        field(R.id.etNewPassword).setText("abc");
        save();
        assertEquals(profile.getString(R.string.msg_enter_valid_password),
                field(R.id.etNewPassword).getError().toString());
        field(R.id.etNewPassword).setText("secret44");
        save();
        Dialog password = dialog(R.id.etCurrentPassword);
        password.findViewById(R.id.btnEnablePassword).performClick();
        // Confirming with an empty current password only gives the enter-password toast.
        assertEquals(profile.getString(R.string.msg_enter_password), ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.etCurrentPassword)).setText("secret4");
        // The first confirm runs inside failsOffline; saving again opens a new current-password
        // dialog for a second try.
        AppRun.failsOffline(() -> password.findViewById(R.id.btnEnablePassword).performClick());
        save();
        Dialog again = dialog(R.id.etCurrentPassword);
        ((EditText) again.findViewById(R.id.etCurrentPassword)).setText("secret4");
        again.findViewById(R.id.btnEnablePassword).performClick();
        AppRun.until(profile, profile::isFinishing, 10000);
        assertTrue(profile.isFinishing());
        // Signing in with secret44 checks that the server now holds the new password.
        AppRun.signIn("771302302", "secret44");
    }
}
