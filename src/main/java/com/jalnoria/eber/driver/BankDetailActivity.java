/*
 * Lets a provider see, remove or enter a bank account, together with three identity document
 * images. onCreate locks or unlocks the fields from the session's approval status, then
 * loadBankDetails asks the server for saved details. If details come back, updateFormVisibility
 * switches to a read-only detail mode; otherwise the entry form, with its date of birth and
 * personal id rows, stays. The single toolbar action reads the mode from the DOB row's visibility:
 * after an optional password check it either validates and uploads a new account with documents,
 * or deletes the saved one, which returns the form to entry mode. Each document slot is filled
 * through a dialog whose image tap runs a permission check, a camera or gallery chooser and a
 * crop, and the chosen file path travels from the crop result to the dialog image's tag and then
 * to the slot view's tag.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.PasswordVerifyDialog;
import com.jalnoria.eber.driver.components.PictureChooserDialog;
import com.jalnoria.eber.driver.models.datamodels.Bankdetails;
import com.jalnoria.eber.driver.models.responsemodels.BankDetailResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.ImageFileHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zaincar.partner.R;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankDetailActivity extends BaseActivity {
    private MyFontEdittextView etRoutingNumber, etAccountHolderType, etAddress, etStateCode, etPostalCode, etAccountNumber, etAccountHolderName, etPersonalIdNumber;
    private RadioButton rbMale;
    /**
     * Kept in a field so the anonymous dialog's enable handler can dismiss it by reference.
     */
    private PasswordVerifyDialog verifyDialog;
    private MyFontTextView tvDob;
    private LinearLayout llDob, llPersonalId;
    /**
     * Each of the three *DocView views carries its chosen image's file path in its tag. An empty
     * tag means that slot has no image, which validateForm rejects; submission reads the tags to
     * build the file parts.
     */
    private TextView frontDocView, backDocView, extraDocView, frontDocLabel, backDocLabel, extraDocLabel;
    /**
     * Set from the verify dialog and sent with both the add and the delete request; the path
     * without the dialog never assigns it.
     */
    private String password;
    /**
     * Only one document dialog exists at a time. showDocumentDialog builds a new one only when
     * none is showing, and handleCropResult writes into it only while it is showing.
     */
    private Dialog documentDialog;
    /**
     * Holds the camera output target or the picked gallery image, and is then used as the crop
     * input. It is saved and restored with the instance state so a camera result can still find
     * the file after the activity is recreated.
     */
    private Uri picUri;
    private ImageFileHelper imageFileHelper;


    @Override
    public void onProviderApproved() {
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    /**
     * The label and the value view of each document slot open the same dialog for that slot. The
     * toolbar icon both adds and deletes: when the DOB row is visible the form is in entry mode
     * and must pass validateForm first; otherwise saved details are shown and the action is a
     * deletion, with no validation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDob:
                showDatePicker();
                break;
            case R.id.tvFrontDoc:
            case R.id.tvFrontDocView:
                showDocumentDialog(frontDocView, getResources().getString(R.string.text_upload_photo_id_front));
                break;
            case R.id.tvBackDoc:
            case R.id.tvBackDocView:
                showDocumentDialog(backDocView, getResources().getString(R.string.text_upload_photo_id_back));
                break;
            case R.id.tvExtraDoc:
            case R.id.tvExtraDocView:
                showDocumentDialog(extraDocView, getResources().getString(R.string.text_upload_photo_additional));
                break;
            case R.id.ivToolbarIcon:
                if (llDob.getVisibility() == View.VISIBLE) {
                    if (!validateForm()) {
                        return;
                    }
                }
                verifyAndSubmit();
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_detail);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_bank_detail));
        imageFileHelper = new ImageFileHelper(this);
        etAccountNumber = (MyFontEdittextView) findViewById(R.id.etAccountNumber);
        etAccountHolderName = (MyFontEdittextView) findViewById(R.id.etAccountHolderName);
        etRoutingNumber = (MyFontEdittextView) findViewById(R.id.etRoutingNumber);
        etAccountHolderType = (MyFontEdittextView) findViewById(R.id.etAccountHolderType);
        etPersonalIdNumber = (MyFontEdittextView) findViewById(R.id.etPersonalIdNumber);
        etAddress = (MyFontEdittextView) findViewById(R.id.etAddress);
        etStateCode = (MyFontEdittextView) findViewById(R.id.etStateCode);
        etPostalCode = (MyFontEdittextView) findViewById(R.id.etPostalCode);
        llPersonalId = (LinearLayout) findViewById(R.id.llPersonalId);
        frontDocLabel = (TextView) findViewById(R.id.tvFrontDoc);
        frontDocView = (TextView) findViewById(R.id.tvFrontDocView);
        backDocLabel = (TextView) findViewById(R.id.tvBackDoc);
        backDocView = (TextView) findViewById(R.id.tvBackDocView);
        extraDocLabel = (TextView) findViewById(R.id.tvExtraDoc);
        extraDocView = (TextView) findViewById(R.id.tvExtraDocView);
        frontDocLabel.setOnClickListener(this);
        frontDocView.setOnClickListener(this);
        backDocLabel.setOnClickListener(this);
        backDocView.setOnClickListener(this);
        extraDocLabel.setOnClickListener(this);
        extraDocView.setOnClickListener(this);
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        llDob = (LinearLayout) findViewById(R.id.llDob);
        tvDob = (MyFontTextView) findViewById(R.id.tvDob);
        tvDob.setOnClickListener(this);
        // Status 1 locks the fields and sets no toolbar icon here.
        setFormLocked(session.getIsApproved() == 1);
        // The fetch result decides the mode: saved details switch the screen to the read-only
        // view, while an unsuccessful answer leaves the entry form as set up above.
        loadBankDetails();
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onGpsStateChanged(boolean isGpsOn) {
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }


    @Override
    public void onInternetStateChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Request code 4 is the gallery pick and 5 the camera capture, both started in this class. The
     * gallery branch acts only when data is non-null. The camera branch needs RESULT_OK, because
     * picUri was fixed before launch and the intent carries no data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                handlePickedImage(data);
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    handleCameraResult();
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                handleCropResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for the connectivity and approval callbacks each time it
        // resumes.
        setConnectivityListener(this);
        setApprovalListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }


    /**
     * Checks the fields in a fixed order and reports only the first failure, as a toast plus focus
     * on its field. Lengths must match exactly: 12 characters for the account number, 9 for the
     * routing number and 4 for the personal id. For example, an eight-character account number
     * fails at the second check even if the routing number is also wrong.
     */
    protected boolean validateForm() {
        String error = null;
        View errorView = null;
        if (TextUtils.isEmpty(etAccountHolderName.getText().toString())) {
            error = getString(R.string.msg_plz_account_name);
            errorView = etAccountHolderName;
        } else if (etAccountNumber.getText().toString().length() != 12) {
            error = getString(R.string.msg_plz_valid_account_number);
            errorView = etAccountNumber;
        } else if (etRoutingNumber.getText().toString().length() != 9) {
            error = getString(R.string.msg_plz_valid_routing_number);
            errorView = etRoutingNumber;
        } else if (etPersonalIdNumber.getText().toString().length() != 4) {
            error = getString(R.string.msg_plz_valid_personal_id_number);
            errorView = etPersonalIdNumber;
        } else if (TextUtils.equals(tvDob.getText().toString(),
                getResources().getString(R.string.text_dob))) {
            // The date of birth fails while its text still equals the placeholder string. This
            // check and the three document checks leave errorView null, so they only show the
            // toast.
            error = getString(R.string.msg_add_dob);
        } else if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
            error = getString(R.string.msg_valid_address);
            errorView = etAddress;
        } else if (TextUtils.isEmpty(etStateCode.getText().toString().trim())) {
            error = getString(R.string.msg_valid_state_code);
            errorView = etStateCode;
        } else if (TextUtils.isEmpty(etPostalCode.getText().toString().trim())) {
            error = getString(R.string.msg_valid_postal_code);
            errorView = etPostalCode;
        } else if (TextUtils.isEmpty((CharSequence) frontDocView.getTag())) {
            error = getString(R.string.text_upload_photo_id_front);
        } else if (TextUtils.isEmpty((CharSequence) backDocView.getTag())) {
            error = getString(R.string.text_upload_photo_id_back);
        } else if (TextUtils.isEmpty((CharSequence) extraDocView.getTag())) {
            error = getString(R.string.text_upload_photo_additional);
        }

        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            if (errorView != null) {
                errorView.requestFocus();
            }
            return false;
        }
        return true;
    }


    /**
     * If either camera or storage permission is missing, both are requested together with code 3
     * and the chooser is not opened. The chooser appears only on a tap made while both permissions
     * are granted.
     */
    protected void checkPermissionsAndPickImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager
                .PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            new PictureChooserDialog(this) {
                @Override
                public void onCameraClick() {
                    dismiss();
                    launchCamera();
                }

                @Override
                public void onGalleryClick() {
                    dismiss();
                    pickImageFromGallery();
                }
            }.show();
        }

    }


    /**
     * The camera wrote to the picUri chosen in launchCamera, so that same URI goes to the cropper.
     */
    private void handleCameraResult() {
        startImageCrop(picUri);
    }


    /**
     * The crop result comes back through onActivityResult under CropImage's request code and is
     * handled by handleCropResult.
     */
    private void startImageCrop(Uri uri) {
        CropImage.ActivityBuilder cropBuilder = CropImage.activity(uri);
        cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
        cropBuilder.start(this);
    }


    private void handlePickedImage(Intent data) {
        if (data != null) {
            picUri = data.getData();
            startImageCrop(picUri);
        }
    }


    /**
     * An empty file from ImageFileHelper becomes the photo's destination. On Nougat and above the
     * camera gets a FileProvider content URI, with the package name as authority and read and
     * write grants; older versions get a plain file URI. picUri is set before launch because the
     * capture result returns no URI.
     */
    private void launchCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (AppUtils.isNougatOrAbove()) {
            picUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName(), imageFileHelper.createImageFile());
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(imageFileHelper.createImageFile());
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(captureIntent, 5);
    }

    /**
     * The result returns with request code 4 and the chosen content URI in the intent data.
     */
    private void pickImageFromGallery() {
        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(pickIntent, 4);
    }


    /**
     * A successful crop is applied only when the document dialog is still showing and the cropped
     * URI resolves to a file. In that case the image is previewed and its file path is stored in
     * the dialog ImageView's tag, which the dialog's submit button later copies to the slot. A
     * crop error shows its message, and other result codes do nothing.
     */
    private void handleCropResult(int resultCode, Intent data) {
        CropImageView.CropResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            File file = ImageFileHelper.getFileFromUri(this, getContentResolver(), result.getUri());
            if (documentDialog != null && documentDialog.isShowing() && file != null) {
                ImageView ivDocument = (ImageView) documentDialog.findViewById(R.id.ivDocumentImage);
                Glide.with(this)
                        .load(result.getUri())
                        .placeholder(R.drawable.ellipse)
                        .into(ivDocument);
                ivDocument.setTag(file.getPath());
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enables or disables the account number, holder name, holder type, routing, personal id and
     * DOB inputs; address, state, postal code and gender are not touched. Unlocking also installs
     * the done icon as the toolbar action. Locking leaves the current icon alone, so the close
     * icon that updateFormVisibility sets just before stays.
     */
    private void setFormLocked(boolean locked) {
        etAccountNumber.setEnabled(!locked);
        etAccountHolderName.setEnabled(!locked);
        etAccountHolderType.setEnabled(!locked);
        etRoutingNumber.setEnabled(!locked);
        etPersonalIdNumber.setEnabled(!locked);
        tvDob.setEnabled(!locked);
        if (!locked) {
            setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
        }
    }

    /**
     * The dialog opens on today's date, but the latest selectable date is today with the year
     * reduced by 13, while month and day stay the same.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. The text is day-month-year without
                // padding: day 5, picker month 2 and year Y give "5-3-Y", and this exact string is
                // sent as dob.
                tvDob.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.YEAR, c1.get(Calendar.YEAR) - 13);
        datePickerDialog.getDatePicker().setMaxDate(c1.getTimeInMillis());
        datePickerDialog.show();
    }


    /**
     * Accounts without a social id must re-enter their password in a dialog before either request,
     * while social-login accounts skip the dialog. In both paths the DOB row's visibility picks
     * the request: visible means add with documents, hidden means delete.
     */
    private void verifyAndSubmit() {
        if (TextUtils.isEmpty(session.getSocialUniqueId())) {
            verifyDialog = new PasswordVerifyDialog(this,
                    getResources().getString(R.string.text_verify_account),
                    getResources().getString(R.string.text_yes),
                    getResources().getString(R.string.text_no),
                    getResources().getString(R.string.text_pass_current_hint), false) {
                @Override
                public void onDisableClick() {
                    dismiss();
                }

                @Override
                public void onForgotPasswordClick() {
                    dismiss();
                }

                @Override
                public void onEnableClick(EditText etDialogCurrentPassword) {
                    password = etDialogCurrentPassword.getText().toString();
                    // An empty password keeps the dialog open and shows a toast instead.
                    if (!password.isEmpty()) {
                        verifyDialog.dismiss();
                        if (llDob.getVisibility() == View.VISIBLE) {
                            submitBankDetailsWithDocuments();
                        } else {
                            deleteBankDetails();
                        }
                    } else {
                        AppUtils.showToast(BankDetailActivity.this.getString(R.string.msg_enter_password),
                                BankDetailActivity.this);
                    }
                }
            };
            verifyDialog.show();
        } else {
            if (llDob.getVisibility() == View.VISIBLE) {
                submitBankDetailsWithDocuments();
            } else {
                deleteBankDetails();
            }
        }
    }


    /**
     * Sends the provider id, token, password and social id as JSON. On success the form is cleared
     * and switched back to entry mode; a refusal from the server shows its error code as a toast.
     */
    private void deleteBankDetails() {
        AppUtils.showProgressDialog(this,
                "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("token", session.getSessionToken());
            jsonObject.put("password", password);
            jsonObject.put("social_unique_id", session.getSocialUniqueId());
            Call<IsSuccessResponse> apiConnection =
                    ApiClient.getRetrofit().create(ProviderApi.class).deleteBankDetail(
                            ApiClient.createJsonBody(jsonObject));
            apiConnection.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            updateFormVisibility(false);
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), BankDetailActivity.this);
                        }
                        AppUtils.hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(BankDetailActivity.this);
                    AppLogger.handleException(BankDetailActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("BankDetailActivity", e);
        }
    }

    /**
     * Builds a multipart request in which each text field becomes a named part. The account holder
     * type is always "individual", whatever etAccountHolderType holds, and the gender comes from
     * the male radio button. The three document paths from the view tags become the "front",
     * "back" and "additional" file parts.
     */
    private void submitBankDetailsWithDocuments() {
        AppUtils.showProgressDialog(this,
                "", false, null);
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("account_holder_name",
                ApiClient.createTextBody(etAccountHolderName.getText().toString()));
        map.put("account_number",
                ApiClient.createTextBody(etAccountNumber.getText().toString()));
        map.put("personal_id_number",
                ApiClient.createTextBody(etPersonalIdNumber.getText().toString()));
        map.put("account_holder_type",
                ApiClient.createTextBody("individual"));
        map.put("routing_number",
                ApiClient.createTextBody(etRoutingNumber.getText().toString()));
        // dob is sent exactly as tvDob shows it, in the day-month-year text written by the date
        // picker.
        map.put("dob", ApiClient.createTextBody(tvDob.getText().toString()));
        map.put("address",
                ApiClient.createTextBody(etAddress.getText().toString()));
        map.put("state", ApiClient.createTextBody(etStateCode.getText().toString()));
        map.put("gender", ApiClient.createTextBody(rbMale.isChecked() ?
                "male" : "female"));
        map.put("postal_code", ApiClient.createTextBody(etPostalCode.getText().toString()));
        map.put("social_unique_id", ApiClient.createTextBody(session.getSocialUniqueId()));
        map.put("password", ApiClient.createTextBody(password));
        map.put("token", ApiClient.createTextBody(session.getSessionToken()));
        map.put("provider_id", ApiClient.createTextBody(session.getProviderId()));

        Call<IsSuccessResponse> apiConnection =
                ApiClient.getRetrofit().create(ProviderApi.class).addBankDetail(map,
                        ApiClient.createFilePart(this, (String) frontDocView.getTag(),
                                "front"),
                        ApiClient.createFilePart(this, (String) backDocView.getTag(),
                                "back"),
                        ApiClient.createFilePart(this, (String) extraDocView.getTag(),
                                "additional"));
        apiConnection.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call,
                                   Response<IsSuccessResponse> response) {
                if (responseChecker.isResponseSuccessful(response)) {
                    boolean isSuccess = response.body().isSuccess();
                    AppUtils.hideProgressDialog();
                    // Success shows the server message and leaves the screen. A refusal shows the
                    // body's separate error text in a dialog when that text is non-empty;
                    // otherwise it shows the error code as a toast.
                    if (isSuccess) {
                        AppUtils.showToast(response.body().getMessage(), BankDetailActivity.this);
                        onBackPressed();
                    } else {
                        if (TextUtils.isEmpty(response.body().getStripeError())) {
                            AppUtils.showErrorToast(response.body().getErrorCode(), BankDetailActivity.this);
                        } else {
                            showErrorDialog(response.body().getStripeError());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.hideProgressAndShowNetworkError(BankDetailActivity.this);
                AppLogger.handleException(BankDetailActivity.class.getSimpleName(), t);
            }
        });
    }


    /**
     * Builds a fresh dialog for one slot, unless a dialog is already showing, in which case the
     * call does nothing. The dialog ImageView's tag is the working value: it starts as the slot's
     * stored path, is replaced by handleCropResult after a new pick, and is copied back to the
     * slot only when submit is pressed with a non-empty tag. Cancel discards it, so the slot keeps
     * its earlier image.
     */
    private void showDocumentDialog(TextView documentView, String title) {
        if (documentDialog == null || !documentDialog.isShowing()) {
            documentDialog = new Dialog(this);
            documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            documentDialog.setContentView(R.layout.dialog_bank_document_upload);
            TextView tvTitle = (TextView) documentDialog.findViewById(R.id.tvDocumentTitle);
            tvTitle.setText(title);
            final ImageView ivDocument = (ImageView) documentDialog.findViewById(R.id.ivDocumentImage);
            if (!TextUtils.isEmpty((CharSequence) documentView.getTag())) {
                Glide.with(this)
                        .load(documentView.getTag().toString())
                        .placeholder(R.drawable.ic_add_image)
                        .into(ivDocument);
                ivDocument.setTag(documentView.getTag().toString());
            }
            ivDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissionsAndPickImage();
                }
            });
            documentDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty((CharSequence) ivDocument.getTag())) {
                        documentView.setTag(ivDocument.getTag());
                        // The slot's text switches to the "view" label once it holds a path.
                        documentView.setText(getResources().getString(R.string.text_view));
                        documentDialog.dismiss();
                    } else {
                        AppUtils.showToast(getResources().getString(R.string.msg_add_document_image), BankDetailActivity.this);
                    }
                }
            });
            documentDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    documentDialog.dismiss();
                }
            });
            // Not cancelable, so the dialog closes only through its submit or cancel button.
            documentDialog.setCancelable(false);
            WindowManager.LayoutParams layoutParams = documentDialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            documentDialog.getWindow().setAttributes(layoutParams);
            documentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            documentDialog.show();
        }

    }

    /**
     * Both handlers only dismiss, and the left button is hidden, so the error is shown with a
     * single visible button.
     */
    private void showErrorDialog(String error) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                getResources().getString(R.string.text_error),
                error,
                getResources().getString(R.string.text_retry),
                getResources().getString(R.string.text_ok)) {
            @Override
            public void onPositiveClick() {
                dismiss();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        };
        confirmDialog.leftButton.setVisibility(View.GONE);
        confirmDialog.show();
    }

    /**
     * Fetches the saved account for this provider, if any. When the server reports success the
     * fields are filled and the form switches to the detail view. The account number is shown as
     * eight asterisks followed by the returned value, so a returned "1234" displays as
     * "********1234".
     */
    private void loadBankDetails() {
        AppUtils.showProgressDialog(this,
                "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("token", session.getSessionToken());
            Call<BankDetailResponse> apiConnection =
                    ApiClient.getRetrofit().create(ProviderApi.class).getBankDetail(
                            ApiClient.createJsonBody(jsonObject));
            apiConnection.enqueue(new Callback<BankDetailResponse>() {
                @Override
                public void onResponse(Call<BankDetailResponse> call,
                                       Response<BankDetailResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            Bankdetails bankdetails = response.body().getBankdetails();
                            etAccountHolderName.setText(bankdetails.getAccountHolderName());
                            etAccountNumber.setText("********" + bankdetails.getAccountNumber());
                            etRoutingNumber.setText(bankdetails.getRoutingNumber());
                            etAccountHolderType.setText(bankdetails.getAccountHolderType());
                            updateFormVisibility(true);
                        }
                        AppUtils.hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<BankDetailResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(BankDetailActivity.this);
                    AppLogger.handleException(BankDetailActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("BankDetailActivity", e);
        }
    }

    /**
     * Switches between the two modes that the toolbar action depends on. Detail mode (true) hides
     * the DOB and personal id rows, locks the fields and, for an approval status other than 1,
     * shows the close icon that leads to deletion. Entry mode (false) shows the rows, clears the
     * account fields and locks them only for status 1. Address, state, postal code, DOB text and
     * document tags are not cleared.
     */
    private void updateFormVisibility(boolean showDetail) {
        boolean locked;
        if (showDetail) {
            llDob.setVisibility(View.GONE);
            llPersonalId.setVisibility(View.GONE);
            locked = true;
            if (session.getIsApproved() != 1) {
                setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_close_black_24dp), this);
            }
        } else {
            llDob.setVisibility(View.VISIBLE);
            llPersonalId.setVisibility(View.VISIBLE);
            etPersonalIdNumber.getText().clear();
            etRoutingNumber.getText().clear();
            etAccountHolderType.getText().clear();
            etAccountHolderName.getText().clear();
            etAccountNumber.getText().clear();
            locked = session.getIsApproved() == 1;
        }
        setFormLocked(locked);
    }
}
