/*
 * Lets a driver add a vehicle, or edit one, through a form with a service-type spinner and, in add
 * mode, a list of their vehicles. onCreate reads the optional vehicle id, wires the views and
 * starts the load chain. loadServiceTypes fills the type list and the spinner names, then calls
 * loadVehicles, whose answer goes to showVehicles; that method refreshes the shared list and fills
 * the form when a vehicle's id matches. Saving passes validateInput, then saveVehicle sends the
 * auth fields plus the form, to add when there is no id and to update otherwise. The progress
 * dialog opened for the types stays up through the vehicles call and is hidden when that call
 * answers.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.adapter.VehicleListAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.models.datamodels.TypeDeails;
import com.jalnoria.eber.driver.models.datamodels.VehicleDetail;
import com.jalnoria.eber.driver.models.responsemodels.TypesResponse;
import com.jalnoria.eber.driver.models.responsemodels.VehiclesResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a vehicle, or edits the one whose id it is given. Without an id the driver's vehicles are
 * listed above the form, and editing one opens this screen again with its id.
 */
public class AddVehicleDetailActivity extends BaseActivity {

    private MyFontEdittextView nameInput, modelInput, plateNoInput, colorInput, yearInput;
    private Spinner typeSpinner;
    /**
     * Filled in the same order as the spinner's adapter, so a spinner position is also an index
     * into this list.
     */
    private ArrayList<TypeDeails> types = new ArrayList<>();
    private ArrayAdapter<String> typeNamesAdapter;
    /**
     * Shared with vehicleAdapter, so it is always cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<VehicleDetail> vehicles = new ArrayList<>();
    private VehicleListAdapter vehicleAdapter;
    /**
     * Null when the intent carries no id; TextUtils.isEmpty treats null and "" alike as add mode.
     */
    private String vehicleId;

    /**
     * Builds a new object on each call, so callers can add their own fields to it.
     */
    private JSONObject createAuthJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("provider_id", session.getProviderId());
        jsonObject.put("token", session.getSessionToken());
        return jsonObject;
    }

    /**
     * The vehicles are loaded after the service types, so an edited vehicle's type can be shown.
     */
    private void loadServiceTypes() {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        ApiClient.getRetrofit().create(ProviderApi.class).getTypeCitys(ApiClient
                .createJsonBody(new JSONObject())).enqueue(new Callback<TypesResponse>() {
            @Override
            public void onResponse(Call<TypesResponse> call, Response<TypesResponse> response) {
                if (responseChecker.isResponseSuccessful(response)) {
                    // Both lists are cleared before refilling, so a repeat load doesn't duplicate
                    // entries and their positions stay aligned.
                    types.clear();
                    types.addAll(response.body().getTypelist());
                    typeNamesAdapter.clear();
                    for (TypeDeails type : types) {
                        typeNamesAdapter.add(type.getTypename());
                    }
                    // Called only after the types are in, because showVehicles looks up the edited
                    // vehicle's service type in types to pick the spinner position.
                    loadVehicles();
                }
            }

            @Override
            public void onFailure(Call<TypesResponse> call, Throwable t) {
                AppUtils.hideProgressAndShowNetworkError(AddVehicleDetailActivity.this);
                AppLogger.handleException(AddVehicleDetailActivity.class.getSimpleName(), t);
            }
        });
    }

    private void loadVehicles() {
        try {
            // Also run alone from onRestart, where no progress dialog is opened.
            ApiClient.getRetrofit().create(ProviderApi.class).getVehicles(ApiClient
                    .createJsonBody(createAuthJson())).enqueue(new Callback<VehiclesResponse>() {
                @Override
                public void onResponse(Call<VehiclesResponse> call, Response<VehiclesResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        // Hides the dialog that loadServiceTypes opened.
                        AppUtils.hideProgressDialog();
                        showVehicles(response.body());
                    }
                }

                @Override
                public void onFailure(Call<VehiclesResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(AddVehicleDetailActivity.this);
                    AppLogger.handleException(AddVehicleDetailActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            // A failure to build the auth JSON is only logged, and no request is sent.
            AppLogger.handleException(AddVehicleDetailActivity.class.getSimpleName(), e);
        }
    }

    private void showVehicles(VehiclesResponse vehiclesResponse) {
        // On a failed answer only an error toast is shown, and the list and form keep what they
        // had.
        if (!vehiclesResponse.isSuccess()) {
            AppUtils.showErrorToast(vehiclesResponse.getErrorCode(), this);
            return;
        }
        vehicles.clear();
        vehicles.addAll(vehiclesResponse.getVehicleDetail());
        vehicleAdapter.notifyDataSetChanged();
        for (VehicleDetail vehicle : vehicles) {
            // TextUtils.equals compares by value and accepts nulls; the matching vehicle's fields
            // are copied into the form.
            if (TextUtils.equals(vehicle.getId(), vehicleId)) {
                nameInput.setText(vehicle.getName());
                modelInput.setText(vehicle.getModel());
                plateNoInput.setText(vehicle.getPlateNo());
                colorInput.setText(vehicle.getColor());
                yearInput.setText(vehicle.getPassingYear());
                // There is no break, so the last type with a matching id wins; with no match the
                // spinner keeps its current selection.
                for (int i = 0; i < types.size(); i++) {
                    if (TextUtils.equals(types.get(i).getId(), vehicle.getServiceType())) {
                        typeSpinner.setSelection(i);
                    }
                }
            }
        }
    }

    private void saveVehicle() {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        try {
            JSONObject jsonObject = createAuthJson();
            // org.json removes the key when the value is null, so in add mode the body carries no
            // vehicle_id.
            jsonObject.put("vehicle_id", vehicleId);
            jsonObject.put("name", nameInput.getText().toString().trim());
            jsonObject.put("model", modelInput.getText().toString().trim());
            jsonObject.put("plate_no", plateNoInput.getText().toString().trim());
            jsonObject.put("color", colorInput.getText().toString().trim());
            jsonObject.put("passing_year", yearInput.getText().toString().trim());
            // The spinner position indexes types directly; validateInput has already rejected
            // position -1.
            jsonObject.put("service_type", types.get(typeSpinner.getSelectedItemPosition()).getId());
            ProviderApi providerApi = ApiClient.getRetrofit().create(ProviderApi.class);
            // For example, with vehicleId null or "" addVehicle is called, and with any other id
            // updateVehicle is called.
            Call<VehiclesResponse> call = TextUtils.isEmpty(vehicleId)
                    ? providerApi.addVehicle(ApiClient.createJsonBody(jsonObject))
                    : providerApi.updateVehicle(ApiClient.createJsonBody(jsonObject));
            call.enqueue(new Callback<VehiclesResponse>() {
                @Override
                public void onResponse(Call<VehiclesResponse> call, Response<VehiclesResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        AppUtils.hideProgressDialog();
                        if (response.body().isSuccess()) {
                            AppUtils.showToast(response.body().getMessage(), AddVehicleDetailActivity.this);
                            // In edit mode the screen closes right after success and returns
                            // before showVehicles, so the list isn't refreshed here.
                            if (!TextUtils.isEmpty(vehicleId)) {
                                onBackPressed();
                                return;
                            }
                            // In add mode only the five text fields are cleared; the spinner keeps
                            // its selection for the next vehicle.
                            for (EditText input : new EditText[]{nameInput, modelInput, plateNoInput, colorInput, yearInput}) {
                                input.getText().clear();
                            }
                        }
                        // Runs on both outcomes: success refreshes the list from the answer, and a
                        // failure shows the error toast through showVehicles.
                        showVehicles(response.body());
                    }
                }

                @Override
                public void onFailure(Call<VehiclesResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(AddVehicleDetailActivity.this);
                    AppLogger.handleException(AddVehicleDetailActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(AddVehicleDetailActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Checks name, model and plate number in that order; the first empty one gets focus and a
     * toast, and color and year are not required.
     */
    protected boolean validateInput() {
        String message = null;
        EditText editText = null;
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            message = getString(R.string.msg_enter_vehicle_name);
            editText = nameInput;
        } else if (TextUtils.isEmpty(modelInput.getText().toString().trim())) {
            message = getString(R.string.msg_enter_vehicle_model);
            editText = modelInput;
        } else if (TextUtils.isEmpty(plateNoInput.getText().toString().trim())) {
            message = getString(R.string.msg_enter_plate_no);
            editText = plateNoInput;
        } else if (typeSpinner.getSelectedItemPosition() < 0) {
            message = getString(R.string.msg_select_service_type);
        }
        if (message != null) {
            if (editText != null) {
                editText.requestFocus();
            }
            AppUtils.showToast(message, this);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Because && short-circuits, saveVehicle runs only when validation passes.
        if (v.getId() == R.id.btnSaveVehicle && validateInput()) {
            saveVehicle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_detail);
        initToolbar();
        vehicleId = getIntent().getStringExtra("vehicle_id");
        // The title follows is_add_vehicle, which defaults to true, and not the presence of
        // vehicleId.
        setToolbarTitle(getResources().getString(getIntent().getBooleanExtra("is_add_vehicle", true)
                ? R.string.text_add_vehicle : R.string.text_edit_vehicle));
        nameInput = findViewById(R.id.etVehicleName);
        modelInput = findViewById(R.id.etVehicleModel);
        plateNoInput = findViewById(R.id.etVehiclePlateNo);
        colorInput = findViewById(R.id.etVehicleColor);
        yearInput = findViewById(R.id.etVehicleYear);
        typeSpinner = findViewById(R.id.spVehicleType);
        // Starts empty; loadServiceTypes fills it.
        typeNamesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
        typeNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeNamesAdapter);
        RecyclerView vehicleList = findViewById(R.id.rcvVehicleList);
        vehicleList.setLayoutManager(new LinearLayoutManager(this));
        vehicleAdapter = new VehicleListAdapter(this, vehicles) {
            @Override
            public void onEditVehicle(String id) {
                // Hands openAddVehicle false and the tapped vehicle's id.
                openAddVehicle(false, id);
            }

            @Override
            public void onVehicleToggled(int position, String id, boolean isEnable) {
                // Only switching a vehicle on calls selectVehicle; switching one off does nothing
                // here.
                if (isEnable) {
                    selectVehicle(position);
                }
            }
        };
        vehicleList.setAdapter(vehicleAdapter);
        // The vehicle list is shown only in add mode.
        vehicleList.setVisibility(TextUtils.isEmpty(vehicleId) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnSaveVehicle).setOnClickListener(this);
        loadServiceTypes();
    }

    /**
     * Back from editing one of the listed vehicles.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The types are kept from the first load, so only the vehicles are fetched again.
        loadVehicles();
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onGpsStateChanged(boolean isGPSOn) {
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
