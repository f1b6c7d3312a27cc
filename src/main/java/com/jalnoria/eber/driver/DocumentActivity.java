/*
 * Lists the driver's documents and uploads a picture, ID number and expiry date for each through a
 * modal dialog. loadDocuments fetches the list, and showDocuments refreshes the shared list and
 * stores the server's document-uploaded flag in the session. Tapping a row opens the dialog;
 * tapping its image runs the camera permission check, the chooser, the camera (request 5) or
 * gallery (request 4) result, then the crop, which sets picturePath and the preview. The dialog's
 * views, picturePath, expireDate and picUri are activity fields shared across the dialog, the date
 * picker, onActivityResult and uploadDocument, so they hold only one open dialog's state at a
 * time. The submit button reads the session flag to decide whether the driver may leave.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.adapter.DocumentAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.PictureChooserDialog;
import com.jalnoria.eber.driver.listeners.RecyclerClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.ImageFileHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zaincar.partner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's documents. Tapping one opens a dialog to add its picture, and its ID number and
 * expiry date where the document asks for them. Opened at start (not from the drawer), the screen
 * goes on to the start screen once the server counts every required document as uploaded.
 */
public class DocumentActivity extends BaseActivity {

    private ArrayList<Document> documents = new ArrayList<>();
    private DocumentAdapter documentAdapter;
    /**
     * False when the intent lacks the extra, which onClick takes as the screen opened at start.
     */
    private boolean isClickInsideDrawer;
    /**
     * Kept so a second tap can't open another dialog while this one shows.
     */
    private Dialog documentDialog;
    private ImageView documentImage;
    private MyFontEdittextView idNumberInput;
    private TextView expireDateView;
    private PictureChooserDialog pictureDialog;
    private ImageFileHelper fileHelper;
    /**
     * Set before the camera starts or from the gallery result, because the camera's result is read
     * back from this field and not from the returned intent.
     */
    private Uri picUri;
    /**
     * picturePath stays "" until a crop succeeds; expireDate holds the date in the form sent to
     * the server.
     */
    private String picturePath = "", expireDate = "";

    private JSONObject createAuthJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("provider_id", session.getProviderId());
        jsonObject.put("token", session.getSessionToken());
        return jsonObject;
    }

    private void loadDocuments() {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        try {
            ApiClient.getRetrofit().create(ProviderApi.class).getDocuments(ApiClient
                    .createJsonBody(createAuthJson())).enqueue(new Callback<DocumentResponse>() {
                @Override
                public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        AppUtils.hideProgressDialog();
                        showDocuments(response.body());
                    }
                }

                @Override
                public void onFailure(Call<DocumentResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(DocumentActivity.this);
                    AppLogger.handleException(DocumentActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(DocumentActivity.class.getSimpleName(), e);
        }
    }

    /**
     * The list and the document status both come from the server's answer.
     */
    private void showDocuments(DocumentResponse documentResponse) {
        if (documentResponse.isSuccess()) {
            documents.clear();
            documents.addAll(documentResponse.getDocumentlist());
            documentAdapter.notifyDataSetChanged();
            // onClick reads this flag back from the session, where 0 means the required documents
            // are not all uploaded.
            session.putIsDocumentUploaded(documentResponse.getIsDocumentUploaded());
        } else {
            AppUtils.showErrorToast(documentResponse.getErrorCode(), this);
        }
    }

    private void showDocumentDialog(final Document document) {
        // Ignores taps while a dialog is already showing.
        if (documentDialog != null && documentDialog.isShowing()) {
            return;
        }
        // Cleared so a picture picked for an earlier document is not sent with this one.
        picturePath = "";
        // Preloaded from the document, so a document that already has an expiry passes the submit
        // check without a new pick, even though the date view is left blank.
        expireDate = TextUtils.isEmpty(document.getExpiredDate()) ? "" : document.getExpiredDate();
        documentDialog = new Dialog(this);
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentDialog.setContentView(R.layout.dialog_document_upload);
        ((TextView) documentDialog.findViewById(R.id.tvDocumentTitle)).setText(document.getName());
        documentImage = documentDialog.findViewById(R.id.ivDocumentImage);
        idNumberInput = documentDialog.findViewById(R.id.etDocumentNumber);
        expireDateView = documentDialog.findViewById(R.id.tvDocumentExpireDate);
        // The ID field and the date view appear only when the document asks for them, and the ID
        // field starts with the stored code.
        idNumberInput.setVisibility(document.isIsUniqueCode() ? View.VISIBLE : View.GONE);
        idNumberInput.setText(document.getUniqueCode());
        expireDateView.setVisibility(document.isIsExpiredDate() ? View.VISIBLE : View.GONE);
        expireDateView.setText("");
        documentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission();
            }
        });
        expireDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        documentDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picture, the ID number and the expiry are checked in that order; the first
                // missing one shows a toast and the dialog stays open.
                String message = null;
                if (TextUtils.isEmpty(picturePath)) {
                    message = getString(R.string.msg_add_document_image);
                } else if (document.isIsUniqueCode()
                        && TextUtils.isEmpty(idNumberInput.getText().toString().trim())) {
                    message = getString(R.string.msg_enter_id_number);
                } else if (document.isIsExpiredDate() && TextUtils.isEmpty(expireDate)) {
                    message = getString(R.string.msg_add_expire_date);
                }
                if (message != null) {
                    AppUtils.showToast(message, DocumentActivity.this);
                } else {
                    uploadDocument(document);
                }
            }
        });
        documentDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentDialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through the cancel button or a successful
        // upload.
        documentDialog.setCancelable(false);
        // Stretches the dialog to full width and removes the default window background.
        WindowManager.LayoutParams layoutParams = documentDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        documentDialog.getWindow().setAttributes(layoutParams);
        documentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        documentDialog.show();
    }

    /**
     * An expiry date can't lie in the past. It is sent in the form the document list reads back.
     */
    private void showDatePicker() {
        // Holds the current time, used both as the picker's first date and as its lower bound.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date is replaced, so the time of day stays that of when the picker
                // opened.
                calendar.set(year, monthOfYear, dayOfMonth);
                // Two formats are kept apart: expireDate uses localDateTimeFormat for the server,
                // and the view shows dateFormat.
                expireDate = responseChecker.localDateTimeFormat.format(calendar.getTime());
                expireDateView.setText(responseChecker.dateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days before today can't be picked.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    private void uploadDocument(Document document) {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        // Every field goes as a text part, so unique_code and expired_date are sent even when the
        // document doesn't ask for them, possibly as "".
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("provider_id", ApiClient.createTextBody(session.getProviderId()));
        params.put("token", ApiClient.createTextBody(session.getSessionToken()));
        params.put("document_id", ApiClient.createTextBody(document.getId()));
        params.put("unique_code", ApiClient.createTextBody(idNumberInput.getText().toString().trim()));
        params.put("expired_date", ApiClient.createTextBody(expireDate));
        // The cropped file at picturePath goes as the part named pictureData.
        ApiClient.getRetrofit().create(ProviderApi.class).uploadDocument(
                ApiClient.createFilePart(this, picturePath, "pictureData"), params)
                .enqueue(new Callback<DocumentResponse>() {
                    @Override
                    public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                        if (responseChecker.isResponseSuccessful(response)) {
                            AppUtils.hideProgressDialog();
                            // The dialog closes only on success; on a failed answer it stays open
                            // for another try, and showDocuments shows the error.
                            if (response.body().isSuccess()) {
                                documentDialog.dismiss();
                                AppUtils.showToast(response.body().getMessage(), DocumentActivity.this);
                            }
                            showDocuments(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<DocumentResponse> call, Throwable t) {
                        AppUtils.hideProgressAndShowNetworkError(DocumentActivity.this);
                        AppLogger.handleException(DocumentActivity.class.getSimpleName(), t);
                    }
                });
    }

    protected void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 3 is matched in onRequestPermissionsResult, which reopens this check
            // once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
        } else {
            // A new chooser is built on each call; each option dismisses it before starting its
            // picker.
            pictureDialog = new PictureChooserDialog(this) {
                @Override
                public void onCameraClick() {
                    pictureDialog.dismiss();
                    launchCamera();
                }

                @Override
                public void onGalleryClick() {
                    pictureDialog.dismiss();
                    Intent pickPhoto = new Intent();
                    pickPhoto.setType("image/*");
                    pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 4 is handled in onActivityResult as a gallery pick.
                    startActivityForResult(pickPhoto, 4);
                }
            };
            pictureDialog.show();
        }
    }

    private void launchCamera() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (AppUtils.isNougatOrAbove()) {
            picUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName(),
                    fileHelper.createImageFile());
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(fileHelper.createImageFile().getAbsoluteFile());
        }
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        // Request code 5 is handled in onActivityResult by cropping picUri.
        startActivityForResult(takePhotoIntent, 5);
    }

    private void cropImage(Uri uri) {
        CropImage.ActivityBuilder cropRequest = CropImage.activity(uri);
        cropRequest.setGuidelines(CropImageView.Guidelines.ON);
        cropRequest.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                // The camera writes to picUri, so only the result code is checked.
                if (resultCode == RESULT_OK) {
                    cropImage(picUri);
                }
                break;
            case 4:
                // The result code isn't checked; a cancelled pick carries no data and is skipped.
                if (data != null && data.getData() != null) {
                    picUri = data.getData();
                    cropImage(picUri);
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // On success the cropped file's path becomes picturePath and the preview goes into
                // the open dialog's image view.
                if (resultCode == RESULT_OK) {
                    picturePath = fileHelper.getPathFromUri(result.getUri());
                    Glide.with(this).load(result.getUri()).into(documentImage);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    AppUtils.showToast(result.getError().getMessage(), this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant reopens the chooser; a denial leaves the dialog as it is.
        if (requestCode == 3 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkCameraPermission();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmitDocument) {
            // With the flag at 0 the driver can't leave; otherwise a screen opened from the drawer
            // just goes back, and one opened at start goes on to the start screen.
            if (session.getIsDocumentUploaded() == 0) {
                AppUtils.showToast(getString(R.string.msg_upload_required_documents), this);
            } else if (isClickInsideDrawer) {
                onBackPressed();
            } else {
                navigateToStartScreen();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_documents));
        isClickInsideDrawer = getIntent().getBooleanExtra("is_click_inside_drawer", false);
        fileHelper = new ImageFileHelper(this);
        RecyclerView documentList = findViewById(R.id.rcvDocument);
        documentList.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(this, documents);
        documentList.setAdapter(documentAdapter);
        documentList.addOnItemTouchListener(new RecyclerTouchListener(this, documentList, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's document drives the whole dialog and its upload.
                showDocumentDialog(documents.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        findViewById(R.id.btnSubmitDocument).setOnClickListener(this);
        // Shows a progress dialog that the first answer hides.
        loadDocuments();
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The slide transition is set after super so it replaces the default exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onGpsStateChanged(boolean isGPSOn) {
        // Shows or hides the blocking dialog to match the new GPS and internet state.
        if (isGPSOn) {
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

    @Override
    public void onProviderApproved() {
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so this screen gets the connectivity and approval callbacks
        // while it is in front.
        setConnectivityListener(this);
        setApprovalListener(this);
    }
}
