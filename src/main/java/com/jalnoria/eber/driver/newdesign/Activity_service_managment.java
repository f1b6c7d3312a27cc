/*
 * Lists the available service types. onCreate sets the toolbar, wires the next button and binds an
 * empty list to a ServiceListAdapter, and then loadServiceTypes requests the types with an empty
 * JSON body. An accepted reply with a body replaces the list contents and notifies the adapter.
 * The next button only shows a "coming soon" toast. onResume hands this activity to the
 * connectivity and approval listener setters, and the GPS, internet and approval callbacks show or
 * dismiss dialogs or switch the provider online or offline.
 */
package com.jalnoria.eber.driver.newdesign;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.BaseActivity;
import com.jalnoria.eber.driver.adapter.ServiceListAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.listeners.RecyclerClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.datamodels.TypeDeails;
import com.jalnoria.eber.driver.models.responsemodels.TypesResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

public class Activity_service_managment extends BaseActivity {

    private RecyclerView servicesRecycler;
    private ArrayList<TypeDeails> typeList;
    private ServiceListAdapter typeAdapter;
    private MyFontButton nextButton;

    @Override
    public void onClick(View v) {
        // Only the next button is handled, and it shows a toast without navigating anywhere.
        switch (v.getId()) {
            case R.id.btn_next:
                AppUtils.showToast(getResources().getString(R.string.txt_soon_add), this);
                break;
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
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onGpsStateChanged(boolean state) {
        if (state) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStateChanged(boolean isAvailable) {
        if (isAvailable) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.txt_menu_service_types));

        servicesRecycler = findViewById(R.id.rc_services);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // The list and adapter must exist before loadServiceTypes, because its callback clears and
        // fills typeList and notifies typeAdapter.
        setupServicesList();
        loadServiceTypes();
    }

    private void loadServiceTypes() {
        // The body is an empty JSON object, so no provider or session fields are sent.
        JSONObject jsonObject = new JSONObject();
        ApiClient.getRetrofit()
                .create(ProviderApi.class)
                .getTypeCitys(ApiClient.createJsonBody(jsonObject))
                .enqueue(new Callback<TypesResponse>() {
                    @Override
                    public void onResponse(Call<TypesResponse> call, Response<TypesResponse> response) {
                        // The list changes only when DataManager accepts the response and the body
                        // is non-null.
                        if (DataManager.getInstance().isResponseSuccessful(response)
                                && response.body() != null) {
                            // Clearing before addAll makes a repeated load replace the entries
                            // instead of duplicating them.
                            typeList.clear();
                            typeList.addAll(response.body().getTypelist());
                            typeAdapter.notifyDataSetChanged();
                        }
                    }

                    // On a failure the list keeps its previous contents, which are empty on the
                    // first load.
                    @Override
                    public void onFailure(Call<TypesResponse> call, Throwable throwable) {
                        AppUtils.hideProgressAndShowNetworkError(Activity_service_managment.this);
                        AppLogger.handleException(Activity_service_managment.class.getSimpleName(), throwable);
                    }
                });
    }

    /**
     * The layout is vertical and one row per type. The touch listener's handlers are empty, so
     * rows do nothing when tapped or long-pressed.
     */
    private void setupServicesList() {
        typeList = new ArrayList<>();
        typeAdapter = new ServiceListAdapter(Activity_service_managment.this, typeList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Activity_service_managment.this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        servicesRecycler.setLayoutManager(linearLayoutManager);
        servicesRecycler.addOnItemTouchListener(
                new RecyclerTouchListener(
                        this,
                        servicesRecycler,
                        new RecyclerClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }));
        servicesRecycler.setAdapter(typeAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with both listener setters each time it resumes, after the base
        // class's onResume.
        setConnectivityListener(this);
        setApprovalListener(this);
    }
}
