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
import com.jalnoria.eber.driver.models.datamodels.TypeDeails1;
import com.jalnoria.eber.driver.models.responsemodels.TypesResponse;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.util.ArrayList;

import k.d_2;
import k.f_2;
import k.t;

import org.json.JSONObject;

/**
 * Screen listing service types returned by getTypeCitys. The next button only shows a placeholder
 * toast.
 */
public class Activity_service_managment extends BaseActivity {

    private RecyclerView servicesRecycler;
    private ArrayList<TypeDeails1> typeList;
    private ServiceListAdapter typeAdapter;
    private MyFontButton nextButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                AppUtils.showToast(getResources().getString(R.string.txt_soon_add), this);
                break;
        }
    }



    @Override
    public void onStart2() {
        performStart2Action();
    }

    @Override
    public void onStop2() {
        performStop2Action();
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onStateChanged(boolean state) {
        if (state) {
            handleStateEnabled();
        } else {
            handleStateDisabled();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isAvailable) {
        if (isAvailable) {
            handleAvailable();
        } else {
            handleUnavailable();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.txt_menu_service_types));

        servicesRecycler = findViewById(R.id.rc_services);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // setupServicesList must run before loadServiceTypes, because the callback clears and
        // fills typeList and then notifies typeAdapter.
        setupServicesList();
        loadServiceTypes();
    }

    private void loadServiceTypes() {
        // The request body is an empty JSON object, so no session token or user id is sent with
        // it.
        JSONObject jsonObject = new JSONObject();
        ApiClient.getRetrofit()
                .b(ProviderApi.class)
                .getTypeCitys(ApiClient.createJsonBody(jsonObject))
                .f0(new f_2<TypesResponse>() {
                    @Override
                    public void a(d_2<TypesResponse> call, t<TypesResponse> response) {
                        // The response is used only when it passes DataManager's check and has a
                        // non-null body.
                        if (DataManager.getInstance().isResponseSuccessful(response)
                                && response.a() != null) {
                            // Clearing before addAll means a repeated load replaces the rows
                            // instead of appending duplicates.
                            typeList.clear();
                            typeList.addAll(response.a().getTypelist());
                            typeAdapter.notifyDataSetChanged();
                        }
                    }

                    // Failures are ignored, so the list keeps its previous contents, which are
                    // empty on the first load.
                    @Override
                    public void b(d_2<TypesResponse> call, Throwable throwable) {

                    }
                });
    }

    private void setupServicesList() {
        // The adapter shares this list instance, so the callback's clear and addAll show up after
        // notifyDataSetChanged.
        typeList = new ArrayList<>();
        typeAdapter = new ServiceListAdapter(Activity_service_managment.this, typeList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Activity_service_managment.this);
        linearLayoutManager.E2(1);
        servicesRecycler.setLayoutManager(linearLayoutManager);
        // The click listener has empty handlers, so rows do not react to taps or long presses.
        servicesRecycler.j(
                new RecyclerTouchListener(
                        this,
                        servicesRecycler,
                        new RecyclerClickListener() {
                            @Override
                            public void onClick(View view, int position) {

                            }

                            @Override
                            public void onLongClick(View view, int position) {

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
        // Both listener registrations run on every resume, not only on the first start.
        super.onResume();
        addConnectivityListener(this);
        addTripListener(this);
    }
}
