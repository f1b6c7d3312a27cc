/*
 * Shows the provider's profile from the stored session and lets the provider edit and save it. A
 * first tap on the toolbar icon unlocks the fields. A second tap validates them, may send an SMS
 * OTP when the phone number changed, and for manual logins asks for the current password. It then
 * uploads the fields as a multipart request, with an optional picture. The picture comes from a
 * permission check, a chooser dialog, the camera (request 5) or the gallery (request 4), then a
 * crop and a compression that fills picturePath. The steps share picUri, picturePath, otpCode,
 * verifiedPhone and oldPassword.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.EnableConfirmDialog;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.components.PasswordVerifyDialog;
import com.jalnoria.eber.driver.components.PictureChooserDialog;
import com.jalnoria.eber.driver.components.VerifyDetailDialog;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.ImageCompressTask;
import com.jalnoria.eber.driver.utils.ImageFileHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the provider's profile and lets the provider update it.
 */
public class ProfileActivity extends BaseActivity {

    private MyFontEdittextView firstName, lastName, address, zipCode, phone, email,
            bio, newPassword;
    private MyFontTextViewMedium countryCodeView;
    private LinearLayout passwordLayout;
    private LinearLayout genderLayout, genderSelectLayout;
    private TextInputLayout passwordInputLayout;
    private ImageView profileImage;
    /**
     * False in view mode; the toolbar handler in onClick uses it to decide whether a tap unlocks
     * the fields or validates and saves them.
     */
    private boolean isEditing;
    /**
     * Filled only by fetchCountries, and read only to find the session country's phone length
     * bounds.
     */
    private ArrayList<Country> countries;
    private ImageFileHelper fileHelper;
    private EnableConfirmDialog cameraPermissionDialog;
    private PictureChooserDialog imagePickerDialog;
    /**
     * Both stay 0 until fetchCountries finds the session's country code, so before that
     * validateInputs rejects any non-empty phone as longer than the maximum.
     */
    private int phoneMaxLength, phoneMinLength;
    private CardView cardView22, cardView3;
    /**
     * otpCode holds the OTP returned by the server and is compared locally with what the user
     * types; verifiedPhone is the country code plus number that last passed that check;
     * oldPassword comes from the password dialog.
     */
    private String otpCode, verifiedPhone, oldPassword;
    private Button changePasswordButton;
    private VerifyDetailDialog otpDialog;
    /**
     * Empty means no new picture, and updateProfile then sends no file part; handleCropResult sets
     * it to the cropped file and later swaps it for the compressed one.
     */
    private String picturePath = "";
    private PasswordVerifyDialog passwordDialog;
    /**
     * Target of the camera capture, or the URI the gallery picked; onSaveInstanceState keeps it so
     * the camera result can still be cropped if the activity is recreated.
     */
    private Uri picUri;

    /**
     * The cropper reports back through onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which routes to handleCropResult.
     */
    private void cropImage(Uri uri) {
        CropImage.ActivityBuilder cropRequest = CropImage.activity(uri);
        cropRequest.setGuidelines(CropImageView.Guidelines.ON);
        cropRequest.start(this);
    }

    /**
     * Request code 4 sends the result to onGalleryResult through onActivityResult.
     */
    private void openGallery() {
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(pickPhoto, 4);
    }

    /**
     * Clearing the field lets the isShowing guards in both dialog builders create a fresh dialog
     * next time.
     */
    private void dismissDialog() {
        if (cameraPermissionDialog != null && cameraPermissionDialog.isShowing()) {
            cameraPermissionDialog.dismiss();
            cameraPermissionDialog = null;
        }
    }

    /**
     * Index 0 is CAMERA because both request sites list it first. A grant goes back through
     * checkCameraPermission, which now finds the permission and opens the chooser. A denial that
     * may still show a rationale gets the retry dialog; a permanent denial gets the settings
     * dialog under request code 3.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkCameraPermission();
        } else if (grantResults[0] ==
                PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissDialog();
                showPermissionDialog(3);
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionDialog();
            } else {
                dismissDialog();
                showPermissionDialog(3);
            }
        }
    }

    /**
     * Loads the country list under a progress dialog so that the phone field can be limited to the
     * session country's length.
     */
    private void fetchCountries() {
        AppUtils.showProgressDialog(ProfileActivity.this, "", false, null);
        Call<CountriesResponse> getCountriesCall = ApiClient.getRetrofit().create(
                ProviderApi.class).getCountryCityList();
        getCountriesCall.enqueue(new Callback<CountriesResponse>() {
            @Override
            public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse>
                    response) {
                if (responseChecker.isResponseSuccessful(response)) {
                    AppUtils.hideProgressDialog();
                    countries.addAll(response.body().getCountry());
                    // Stops at the first country whose phone code equals the session's. For
                    // example, with code "+44", max 10 and min 9, the field accepts at most 10
                    // characters and validateInputs requires 9 to 10.
                    for (Country countryObj : countries) {
                        if (TextUtils.equals(countryObj.getCountryphonecode(), session.getCountryPhoneCode())) {
                            phoneMaxLength = countryObj.getPhoneNumberLength();
                            phoneMinLength = countryObj.getPhoneNumberMinLength();
                            setPhoneLengthFilter(phoneMaxLength);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CountriesResponse> call, Throwable t) {
                AppUtils.hideProgressAndShowNetworkError(ProfileActivity.this);
                AppLogger.handleException(ProfileActivity.class.getSimpleName(), t);
            }
        });
    }

    /**
     * On success it compresses the cropped file in the background. Until the listener fires,
     * picturePath names the uncompressed crop, so a save in that window uploads that file; after
     * it fires, the preview shows the crop and picturePath names the compressed copy.
     */
    private void handleCropResult(int resultCode, Intent data) {
        final CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            picturePath = fileHelper.getPathFromUri(result.getUri());
            ImageCompressTask imageCompressTask = new ImageCompressTask(ProfileActivity.this);
            imageCompressTask.setCompressListener(new ImageCompressTask.CompressListener() {
                @Override
                public void onImageCompressed(String compressImagePath) {
                    loadProfileImage(result.getUri());
                    picturePath = compressImagePath;
                }
            });
            imageCompressTask.execute(picturePath);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            AppUtils.showToast(result.getError().getMessage(), ProfileActivity.this);
        }
    }

    /**
     * The camera wrote into picUri, which launchCamera set or onRestoreInstanceState brought back,
     * so that file is what gets cropped.
     */
    private void onCameraCaptured() {
        cropImage(picUri);
    }

    private void onGalleryResult(Intent data) {
        // Data is null when the picker returns nothing, for example when the user backs out; then
        // nothing is cropped.
        if (data != null) {
            picUri = data.getData();
            cropImage(picUri);
        }
    }

    /**
     * Explains why the camera is needed. Retry asks again for both permissions under request code
     * 3, the other button only closes it, and the guard stops a second copy from stacking on a
     * visible one.
     */
    private void showCameraPermissionDialog() {
        if (cameraPermissionDialog != null && cameraPermissionDialog.isShowing()) {
            return;
        }
        cameraPermissionDialog = new EnableConfirmDialog(this,
                getResources().getString(
                        com.zaincar.partner.R.string.msg_reason_for_camera_permission),
                getString(com.zaincar.partner.R.string.text_i_am_sure),
                getString(com.zaincar.partner.R.string.text_re_try)) {
            @Override
            public void onDisableClick() {
                dismissDialog();
            }

            @Override
            public void onEnableClick() {
                ActivityCompat.requestPermissions(
                        ProfileActivity.this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
                dismissDialog();
            }
        };
        cameraPermissionDialog.show();
    }

    /**
     * The OTP is checked on the device against otpCode. A match continues to the password step and
     * records the number in verifiedPhone; a mismatch clears verifiedPhone, so the next save asks
     * for a new OTP.
     */
    private void showOtpDialog() {
        if (otpDialog != null && otpDialog.isShowing()) {
            return;
        }
        otpDialog = new VerifyDetailDialog(ProfileActivity.this, false, true) {
            @Override
            public void onCancelClick() {
                dismiss();
                hideKeyboard();
            }

            @Override
            public void onVerifyClick(EditText inputEmail, EditText inputOtp) {
                // Example: otpCode "4821" and input "4821" match and move to verifyPassword; input
                // "4812" shows the wrong-OTP toast and leaves the dialog open.
                if (otpCode.equals(inputOtp.getText().toString())) {
                    dismiss();
                    verifyPassword();
                    // remember the number that passed OTP verification
                    verifiedPhone = countryCodeView.getText().toString() + phone.getText().toString();
                } else {
                    AppUtils.showToast(getResources().getString(com.zaincar.partner.R.string.msg_otp_wrong), ProfileActivity.this);
                    verifiedPhone = "";
                }
            }
        };
        otpDialog.show();
    }

    /**
     * Shown after a permanent denial. Exit closes every activity in the task with finishAffinity.
     * Settings opens the app settings under requestCode, so coming back lands in onActivityResult
     * case 3, which checks the permission again.
     */
    private void showPermissionDialog(final int requestCode) {
        if (cameraPermissionDialog != null && cameraPermissionDialog.isShowing()) {
            return;
        }
        cameraPermissionDialog = new EnableConfirmDialog(this,
                getResources().getString(
                        com.zaincar.partner.R.string.msg_permission_notification),
                getResources().getString(com.zaincar.partner.R.string.text_exit_caps),
                getResources().getString(com.zaincar.partner.R.string.text_settings)) {
            @Override
            public void onDisableClick() {
                dismissDialog();
                finishAffinity();
            }

            @Override
            public void onEnableClick() {
                dismissDialog();
                startActivityForResult(getAppSettingsIntent(), requestCode);
            }
        };
        cameraPermissionDialog.show();
    }

    /**
     * Only sessions whose login type is "manual" must confirm the current password; other logins
     * go straight to updateProfile. An empty password keeps the dialog open with a toast, and
     * Forgot or No just close it, which drops the save.
     */
    private void verifyPassword() {
        if (TextUtils.equals("manual", session.getLoginBy())) {
            passwordDialog = new PasswordVerifyDialog(
                    ProfileActivity.this,
                    getResources().getString(com.zaincar.partner.R.string.text_verify_account),
                    getResources().getString(com.zaincar.partner.R.string.text_yes),
                    getResources().getString(com.zaincar.partner.R.string.text_no),
                    getResources().getString(com.zaincar.partner.R.string.text_pass_current_hint),
                    false) {

                @Override
                public void onForgotPasswordClick() {
                    dismiss();
                }

                @Override
                public void onDisableClick() {
                    dismiss();
                }

                @Override
                public void onEnableClick(EditText password) {
                    oldPassword = password.getText().toString();
                    if (!oldPassword.isEmpty()) {
                        passwordDialog.dismiss();
                        updateProfile();
                    } else {
                        AppUtils.showToast(getString(com.zaincar.partner.R.string.msg_enter_password), ProfileActivity.this);
                    }
                }
            };
            passwordDialog.show();

        } else {
            updateProfile();
        }
    }

    /**
     * Replaces every filter on the phone field with one length cap, so earlier filters do not pile
     * up.
     */
    private void setPhoneLengthFilter(int length) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        phone.setFilters(filters);
    }

    /**
     * Toggles what edit mode may change. Email, country code, first name and last name are
     * disabled whatever e is, and phone only gains or loses touch focus, not its enabled state.
     */
    private void setFieldsEnabled(boolean e) {
        bio.setEnabled(e);

        address.setEnabled(e);
        zipCode.setEnabled(e);
        profileImage.setClickable(e);

        firstName.setFocusableInTouchMode(e);

        lastName.setFocusableInTouchMode(e);

        bio.setFocusableInTouchMode(e);
        address.setFocusableInTouchMode(e);
        phone.setFocusableInTouchMode(e);
        zipCode.setFocusableInTouchMode(e);
        email.setEnabled(false);
        email.setFocusableInTouchMode(false);

        countryCodeView.setEnabled(false);
        countryCodeView.setFocusableInTouchMode(false);

        firstName.setEnabled(false);
        firstName.setFocusableInTouchMode(false);

        lastName.setEnabled(false);
        lastName.setFocusableInTouchMode(false);
        changePasswordButton.setEnabled(e);
        passwordInputLayout.setEnabled(e);
    }

    /**
     * Copies the saved profile from the session into the fields and loads the stored picture URL
     * at 200 by 200 pixels, with a placeholder shown while it loads.
     */
    private void populateFields() {
        firstName.setText(session.getFirstName());
        lastName.setText(session.getLastName());
        address.setText(session.getAddress());
        bio.setText(session.getBio());
        email.setText(session.getEmail());
        phone.setText(session.getPhone());
        bio.setText(session.getBio());
        countryCodeView.setText(session.getCountryPhoneCode());
        zipCode.setText(session.getZipCode());

        Glide.with(this)
                .load(session.getProfilePic())
                .dontAnimate()
                .placeholder(com.zaincar.partner.R.drawable.ellipse)
                .override(200, 200)
                .into(profileImage);
    }

    /**
     * Previews the cropped local image and falls back to the same drawable if it cannot be loaded.
     */
    private void loadProfileImage(Uri data) {
        Glide.with(this)
                .load(data)
                .error(com.zaincar.partner.R.drawable.ellipse)
                .into(profileImage);
    }

    /**
     * From Nougat the camera app needs a content URI from FileProvider, with the package name as
     * authority and read/write grants; older versions take a plain file URI. Either way the photo
     * lands in picUri and the result comes back under request code 5.
     */
    private void launchCamera() {
        Intent takePhotoIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (AppUtils.isNougatOrAbove()) {
            File photoFile = fileHelper.createImageFile();
            picUri = FileProvider.getUriForFile(
                    ProfileActivity.this,
                    getApplicationContext().getPackageName(), photoFile);

            takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            File photoFile = fileHelper.createImageFile();
            picUri = Uri.fromFile(photoFile.getAbsoluteFile());
        }
        AppLogger.log("URI", picUri.toString());
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(takePhotoIntent, 5);
    }

    /**
     * Builds text parts from the fields and session. For logins other than manual, old_password is
     * sent empty.
     */
    private void updateProfile() {
        HashMap<String, RequestBody> params = new HashMap<>();
        String waitingForUpdateProfile = getResources().getString(
                com.zaincar.partner.R.string.msg_waiting_for_update_profile);
        hideKeyboard();
        AppUtils.showProgressDialog(this, waitingForUpdateProfile, false, null);

        params.put("old_password", ApiClient.createTextBody(TextUtils.equals
                ("manual", session.getLoginBy()) ? oldPassword : ""));
        params.put("first_name", ApiClient.createTextBody(firstName.getText().toString()));
        params.put("last_name", ApiClient.createTextBody(lastName.getText().toString()));
        params.put("new_password", ApiClient.createTextBody(newPassword.getText().toString()));
        params.put("phone", ApiClient.createTextBody(phone.getText().toString()));
        params.put("bio", ApiClient.createTextBody(bio.getText().toString()));
        params.put("provider_id", ApiClient.createTextBody(session.getProviderId()));
        params.put("address", ApiClient.createTextBody(address.getText().toString()));
        params.put("zipcode", ApiClient.createTextBody(zipCode.getText().toString()));
        params.put("country_phone_code",
                ApiClient.createTextBody(countryCodeView.getText().toString()));
        params.put("token", ApiClient.createTextBody(session.getSessionToken()));

        Call<ProviderDataResponse> resultCall;
        // The picture goes in a file part named "pictureData" only when a new image was chosen;
        // otherwise null is passed for that part.
        if (!TextUtils.isEmpty(picturePath)) {
            resultCall = ApiClient.getRetrofit().create(ProviderApi.class).updateProviderDetail(
                    ApiClient.createFilePart(ProfileActivity.this, picturePath, "pictureData"),
                    params);
        } else {
            resultCall = ApiClient.getRetrofit().create(ProviderApi.class)
                    .updateProviderDetail(null, params);
        }
        resultCall.enqueue(new Callback<ProviderDataResponse>() {
            @Override
            public void onResponse(Call<ProviderDataResponse> call, Response<ProviderDataResponse>
                    response) {
                // saveProviderData stores the returned profile and reports whether it succeeded;
                // only then does the screen close through onBackPressed, otherwise it stays in
                // edit mode.
                if (responseChecker.isResponseSuccessful(response)) {
                    boolean status = responseChecker.saveProviderData(response.body(), false);
                    AppUtils.hideProgressDialog();
                    if (status) {
                        ProfileActivity.this.onBackPressed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProviderDataResponse> call, Throwable t) {
                AppUtils.hideProgressAndShowNetworkError(ProfileActivity.this);
                AppLogger.handleException(ProfileActivity.class.getSimpleName(), t);
            }
        });
    }

    /**
     * Used for logins other than manual, which have no password to change.
     */
    private void hidePasswordSection() {
        email.setEnabled(false);
        passwordLayout.setVisibility(View.GONE);
    }

    /**
     * Asks the server to send an SMS OTP for the number and country code now in the fields. On
     * success it stores the returned code in otpCode and opens the OTP dialog; on a failure flag
     * it shows the server's error code.
     */
    private void requestOtp() {
        AppUtils.showProgressDialog(ProfileActivity.this,
                getResources().getString(com.zaincar.partner.R.string.msg_loading),
                false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("phone", phone.getText());
            jsonObject.accumulate("country_phone_code", countryCodeView.getText().toString());
            jsonObject.accumulate("type", 0);

            Call<VerificationResponse> verificationCall = ApiClient.getRetrofit().create(ProviderApi.class)
                    .getVerification(ApiClient.createJsonBody(jsonObject));
            verificationCall.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        boolean status = response.body().isSuccess();
                        AppUtils.hideProgressDialog();
                        if (status) {
                            otpCode = response.body().getOtpForSMS();
                            showOtpDialog();
                        } else {
                            AppUtils.showErrorToast(
                                    response.body().getErrorCode(),
                                    ProfileActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(ProfileActivity.this);
                    AppLogger.handleException(ProfileActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("RegisterActivity", e);
        }
    }

    @Override
    public void onProviderApproved() {
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    /**
     * Uses the focused view's window token; with no focus there is no keyboard to hide.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The first name, last name and new password checks form one chain, so only the first failure
     * among them is flagged. The phone is checked on its own afterwards, and its error can replace
     * the earlier one and take focus. Example: blank first name and a 3-digit phone with a minimum
     * of 7 flag both fields, leave focus on phone and return false.
     */
    protected boolean validateInputs() {
        String error = null;
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            error = getString(com.zaincar.partner.R.string.msg_enter_name);
            firstName.requestFocus();
            firstName.setError(error);
        } else if (TextUtils.isEmpty(lastName.getText().toString().trim())) {
            error = getString(com.zaincar.partner.R.string.msg_enter_lname);
            lastName.requestFocus();
            lastName.setError(error);
        } else if (!TextUtils.isEmpty(newPassword.getText().toString().trim())) {
            if (newPassword.getText().toString().trim().length() < 6) {
                error = getString(com.zaincar.partner.R.string.msg_enter_valid_password);
                newPassword.requestFocus();
                newPassword.setError(error);
                newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
        if (TextUtils.isEmpty(phone.getText().toString().trim())) {
            error = getString(com.zaincar.partner.R.string.msg_enter_number);
            phone.requestFocus();
            phone.setError(error);
        } else if (phone.getText().toString().trim().length() > phoneMaxLength ||
                (phone.getText().toString().trim().length() < phoneMinLength)) {
            error = getMobileNumberErrorMessage(phoneMinLength, phoneMaxLength);
            phone.requestFocus();
            phone.setError(error);
        }

        // True only when no check set an error message.
        return TextUtils.isEmpty(error);
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    /**
     * Only CAMERA decides between asking and opening the chooser, though both permissions are
     * requested. The answer to a request arrives in onRequestPermissionsResult under code 3.
     */
    protected void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(ProfileActivity.this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    ProfileActivity.this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    3);
        } else {
            imagePickerDialog = new PictureChooserDialog(ProfileActivity.this) {
                @Override
                public void onCameraClick() {
                    imagePickerDialog.dismiss();
                    launchCamera();
                }

                @Override
                public void onGalleryClick() {
                    imagePickerDialog.dismiss();
                    openGallery();
                }
            };
            imagePickerDialog.show();
        }
    }

    @Override
    public void onGpsStateChanged(boolean isGpsEnable) {
        if (isGpsEnable) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStateChanged(boolean isInternetOn) {
        if (isInternetOn) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    onCameraCaptured();
                }
                break;

            case 4:
                onGalleryResult(data);
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                handleCropResult(resultCode, data);
                break;

            case 3:
                checkCameraPermission();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.zaincar.partner.R.anim.slide_in_left, com.zaincar.partner.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zaincar.partner.R.id.btnChangePassword:
                if (newPassword.isEnabled()) {
                    newPassword.setEnabled(false);
                    changePasswordButton.setText(getResources().getString(com.zaincar.partner.R.string.text_change));
                    newPassword.getText().clear();
                } else {
                    newPassword.setEnabled(true);
                    changePasswordButton.setText(getResources().getString(com.zaincar.partner.R.string.text_cancel));
                    newPassword.requestFocus();
                }
                break;
            case com.zaincar.partner.R.id.ivProfileImage:
                // The picture can be changed only by providers whose type is not 1.
                if (session.getProviderType() != 1) {
                    checkCameraPermission();
                }
                break;
            case com.zaincar.partner.R.id.ivToolbarIcon:
                if (isEditing) {
                    if (validateInputs()) {
                        // OTP is needed only when SMS verification is on and the phone or country
                        // code differs from the session. Example: session "+1" and "5550100",
                        // input "5550199" with verifiedPhone "" sends an OTP. After that OTP
                        // passes, verifiedPhone is "+15550199", so saving again skips straight to
                        // the password step.
                        if (session.getIsProviderSmsVerification() && (!TextUtils.equals(phone.getText()
                                        .toString(), session.getPhone()) ||
                                !TextUtils.equals(countryCodeView.getText().toString(),
                                        session.getCountryPhoneCode()))) {
                            if (!TextUtils.equals(verifiedPhone, countryCodeView.getText().toString() +
                                    phone.getText().toString())) {
                                requestOtp();
                            } else {
                                verifyPassword();
                            }
                        } else {
                            verifyPassword();
                        }
                    }
                } else {
                    // The first tap switches to edit mode and turns the icon into a done mark; the
                    // second tap takes the validation branch.
                    setFieldsEnabled(true);
                    isEditing = true;
                    setToolbarIcon(AppCompatResources.getDrawable(this,
                            com.zaincar.partner.R.drawable.ic_done_black_24dp), this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zaincar.partner.R.layout.activity_profile);
        initToolbar();
        setToolbarTitle(getResources().getString(com.zaincar.partner.R.string.text_profile));
        setToolbarIcon(AppCompatResources.getDrawable(this, com.zaincar.partner.R.drawable.ic_mode_edit_black_24dp)
                , this);
        fileHelper = new ImageFileHelper(this);
        isEditing = false;
        email = (MyFontEdittextView) findViewById(com.zaincar.partner.R.id.etProfileEmail);
        firstName = (MyFontEdittextView) findViewById(com.zaincar.partner.R.id.etProfileFirstName);
        lastName = (MyFontEdittextView) findViewById(com.zaincar.partner.R.id.etProfileLastName);
        address = (MyFontEdittextView) findViewById(com.zaincar.partner.R.id.etProfileAddress);
        zipCode = (MyFontEdittextView) findViewById(com.zaincar.partner.R.id.etProfileZipCode);
        phone = (MyFontEdittextView) findViewById(com.zaincar.partner.R.id.etProfileContactNumber);
        bio = (MyFontEdittextView) findViewById(com.zaincar.partner.R.id.etProfileBio);
        newPassword = (MyFontEdittextView) findViewById(com.zaincar.partner.R.id.etNewPassword);
        countryCodeView = (MyFontTextViewMedium) findViewById(
                com.zaincar.partner.R.id.tvProfileCountryCode);
        countryCodeView.setOnClickListener(this);
        profileImage = (ImageView) findViewById(com.zaincar.partner.R.id.ivProfileImage);
        passwordLayout = (LinearLayout) findViewById(com.zaincar.partner.R.id.llNewPassword);
        genderSelectLayout = (LinearLayout) findViewById(com.zaincar.partner.R.id.llSelectGender);
        genderLayout = (LinearLayout) findViewById(com.zaincar.partner.R.id.llGender);
        passwordInputLayout = (TextInputLayout) findViewById(com.zaincar.partner.R.id.tilPassword);
        countries = new ArrayList<>();
        profileImage.setOnClickListener(this);
        changePasswordButton = (Button) findViewById(com.zaincar.partner.R.id.btnChangePassword);
        changePasswordButton.setOnClickListener(this);
        cardView3 = (CardView) findViewById(com.zaincar.partner.R.id.cardView);
        cardView22 = (CardView) findViewById(com.zaincar.partner.R.id.cardView2);
        cardView22.setVisibility(View.GONE);

        cardView3.setVisibility(View.GONE);
        populateFields();
        setFieldsEnabled(false);
        fetchCountries();
        if (!TextUtils.equals("manual", session.getLoginBy())) {
            hidePasswordSection();
        }
        genderSelectLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        // After each edit of the new password it resets the tint mode of the visibility toggle.
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordInputLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3 is handled, and an empty result array, as Android returns when the
        // request is interrupted, is ignored.
        if (grantResults.length > 0 && requestCode == 3) {
            handlePermissionResult(grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        picUri = savedInstanceState.getParcelable("picUri");
        if (picUri != null) {
            setFieldsEnabled(true);
            isEditing = true;
            setToolbarIcon(AppCompatResources.getDrawable(this, com.zaincar.partner.R.drawable.ic_done_black_24dp),
                    this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(ProfileActivity.this);
        setApprovalListener(ProfileActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera target URI, because the camera app may run while this activity is
        // destroyed and recreated.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }
}
