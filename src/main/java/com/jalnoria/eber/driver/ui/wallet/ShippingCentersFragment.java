/*
 * Lists shipping centers in a RecyclerView and lets the user narrow the list to one of four
 * cities. onCreateView only finds the views. onActivityCreated then takes the hosting
 * Activity_Wallet, wires the buttons, builds the adapter over an empty list and starts the
 * request. A successful response fills both the adapter's list and a separate allCenters copy.
 * Each city button resets the adapter to allCenters before filtering, and the note under the list
 * ends with the admin phone from the activity's session.
 */
package com.jalnoria.eber.driver.ui.wallet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.WalletHistoryActivity;
import com.jalnoria.eber.driver.adapter.ShippingHistoryAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.listeners.RecyclerClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.datamodels.Shippinghistory;
import com.jalnoria.eber.driver.models.responsemodels.shippingcenters;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

public class ShippingCentersFragment extends Fragment implements View.OnClickListener {
    /**
     * The hosting wallet activity, set in onActivityCreated. Its responseChecker and session are
     * used, and the cast fails under any other host.
     */
    private Activity_Wallet activity;
    private RecyclerView centersRecycler;
    /**
     * centers backs the adapter; allCenters holds the full loaded list used for filter resets.
     */
    private ArrayList<Shippinghistory> centers, allCenters;
    private ShippingHistoryAdapter centersAdapter;

    private MyFontButton irbidButton,ammanButton,zarqaButton,jarashButton;
    private TextView noteText;
    /**
     * Sends an empty JSON object as the body.
     */
    private void loadCenters() {
        // The dialog is not cancelable. It is hidden on an accepted response and by
        // hideProgressAndShowNetworkError on failure.
        AppUtils.showProgressDialog(activity, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        ApiClient.getRetrofit().create(ProviderApi.class)
                .getShippingCenters(ApiClient.createJsonBody(jsonObject))
                .enqueue(new Callback<shippingcenters>() {
                    @Override
                    public void onResponse(Call<shippingcenters> call, Response<shippingcenters> response) {
                        // Only a response the activity's checker accepts is handled. The body's
                        // own success flag then chooses between the list update and an error
                        // toast.
                        if (activity.responseChecker.isResponseSuccessful(response)) {
                            AppUtils.hideProgressDialog();
                            if (response.body().isSuccess()) {
                                // centers is the list the adapter was built with, so appending to
                                // it and notifying refreshes the display. Each successful load
                                // appends again. allCenters keeps a separate full copy used
                                // to reset before each city filter.
                                centers.addAll(response.body().getCenters());
                                allCenters = new ArrayList<>();
                                allCenters.addAll(response.body().getCenters());
                                centersAdapter.notifyDataSetChanged();
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<shippingcenters> call, Throwable t) {
                        // A network failure hides the dialog and shows the network error before
                        // the exception is logged.
                        AppUtils.hideProgressAndShowNetworkError(activity);
                        AppLogger.handleException(WalletHistoryActivity.class.getSimpleName(), t);
                    }
                });

    }


    /**
     * Must run after onCreateView has set centersRecycler and before loadCenters, whose callback
     * writes into centers and the adapter.
     */
    private void setupRecycler() {
        centers = new ArrayList<>();
        allCenters = new ArrayList<>();
        centersRecycler.setLayoutManager(new LinearLayoutManager(activity));
        centersAdapter = new ShippingHistoryAdapter(activity, centers);
        centersRecycler.setAdapter(centersAdapter);
        // Item clicks and long clicks are received but do nothing.
        centersRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity, centersRecycler, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is taken here because the views found in onCreateView are now ready to be
        // wired.
        activity = (Activity_Wallet) getActivity();
        jarashButton.setOnClickListener(this);
        irbidButton.setOnClickListener(this);
        zarqaButton.setOnClickListener(this);
        ammanButton.setOnClickListener(this);
        setupRecycler();
        loadCenters();
        // Fixed note text followed by the admin phone from the activity's session.
        noteText.setText("في حالة عدم وجود مركز شحن في منطقتك ، يرجى الاتصال على الرقم التالي "+activity.session.getAdminPhone());
    }

    @Override
    public void onClick(View v) {
        // Each city first restores the full list from allCenters so filters do not stack.
        // allCenters stays empty until the first successful load.
        switch (v.getId()){
            case R.id.btn_amman:
                centersAdapter.setShippingHistories(allCenters);
                centersAdapter.filterByCity("amman");
                break;
            case R.id.btn_irbid:
                centersAdapter.setShippingHistories(allCenters);
                centersAdapter.filterByCity("irbid");
                break;
            case R.id.btn_jarash:
                centersAdapter.setShippingHistories(allCenters);
                centersAdapter.filterByCity("jarash");
                break;
            case R.id.btn_zarqa:
                centersAdapter.setShippingHistories(allCenters);
                centersAdapter.filterByCity("zarqa");
                break;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and finds views. Listeners, the adapter and data are set up in
        // onActivityCreated, which runs after this.
        View view = inflater.inflate(R.layout.activity_centers, container, false);

        centersRecycler = (RecyclerView) view.findViewById(R.id.rcvCenters);

        irbidButton=(MyFontButton) view.findViewById(R.id.btn_irbid);
        ammanButton=(MyFontButton) view.findViewById(R.id.btn_amman);
        zarqaButton=(MyFontButton) view.findViewById(R.id.btn_zarqa);
        jarashButton=(MyFontButton) view.findViewById(R.id.btn_jarash);

        noteText = (TextView) view.findViewById(R.id.txt_notenumber);

        return view;
    }
}
