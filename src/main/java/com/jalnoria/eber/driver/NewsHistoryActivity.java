/*
 * Lists news items for the signed-in provider. One request, sent with the session token, the
 * provider id and type 11, fetches the items, and the callback appends them to the list behind the
 * RecyclerView adapter. Tapping a row opens NewsActivityDeatlis with that item under "BUNDLE".
 * setupRecyclerView must run before loadNewsHistory, because the callback writes into newsList and
 * newsAdapter, which setupRecyclerView creates.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.adapter.NewsAdapter;
import com.jalnoria.eber.driver.listeners.RecyclerClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.datamodels.newshistory;
import com.jalnoria.eber.driver.models.responsemodels.NewsDataRespone;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsHistoryActivity extends BaseActivity {

	public static final String LOG_TAG =
			WalletHistoryActivity.class.getName();
	private RecyclerView recyclerView;
	private NewsAdapter newsAdapter;
	private ArrayList<newshistory> newsList;

	/**
	 * Shows a non-cancelable progress dialog, then posts the session token, the provider id and a
	 * fixed type of 11. The result arrives asynchronously in the callback.
	 */
	private void loadNewsHistory() {
		AppUtils.showProgressDialog(this, getResources()
				.getString(R.string.msg_loading), false, null);
        JSONObject object = new JSONObject();
		try {
			object.put("token",session.getSessionToken());
			object.put("provider_id",session.getProviderId());
			object.put("type",11);
			ApiClient.getRetrofit().create(ProviderApi.class)
					.getNewsHistory(ApiClient.createJsonBody(object)).enqueue(new Callback<NewsDataRespone>()
			{
				@Override
				public void onResponse(Call<NewsDataRespone> call, Response<NewsDataRespone> response) {
					if (responseChecker.isResponseSuccessful(response)) {
						// The dialog is closed as soon as responseChecker accepts the response,
						// before the body's success flag is checked.
						AppUtils.hideProgressDialog();
						if (response.body().isSuccess()) {
							// addAll appends to whatever is already in the list rather than
							// replacing it. Since onCreate calls loadNewsHistory once, the list
							// fills once per screen instance.
							newsList.addAll(response.body().getNews());
							newsAdapter.notifyDataSetChanged();

						} else {
							AppUtils.showErrorToast(response.body().getErrorCode
									(), NewsHistoryActivity.this);
						}
					}
				}

				@Override
				public void onFailure(Call<NewsDataRespone> call, Throwable t) {
					AppUtils.hideProgressAndShowNetworkError(NewsHistoryActivity.this);
					AppLogger.handleException(WalletHistoryActivity
							.class.getSimpleName(), t);
				}
			});
		} catch (JSONException jsonException) {
			AppLogger.handleException(LOG_TAG, jsonException);
		}
	}

	/**
	 * Puts the tapped item into the intent under "BUNDLE", which is the key NewsActivityDeatlis
	 * reads with getParcelable. The slide-in-right transition is the one that the details screen's
	 * back press reverses.
	 */
	private void openNewsDetails(newshistory news) {
		Intent newsDetailsIntent = new Intent(NewsHistoryActivity.this
				, NewsActivityDeatlis.class);
		newsDetailsIntent.putExtra("BUNDLE", news);
		startActivity(newsDetailsIntent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	private void setupRecyclerView() {
		newsList = new ArrayList<>();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		newsAdapter = new NewsAdapter(this, newsList);
		recyclerView.setAdapter(newsAdapter);
		// RecyclerTouchListener turns taps into adapter positions. Those positions index newsList,
		// the same list the adapter displays, so the tapped row and the opened item match. Long
		// clicks do nothing.
		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
				recyclerView,
				new RecyclerClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						openNewsDetails(newsList.get(position));
					}

					@Override
					public void onItemLongClick(View view, int position) {

					}
				}));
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the wallet history layout and its rcvWalletData RecyclerView as the container for
		// the news list.
		setContentView(R.layout.activity_wallet_history);
		initToolbar();
		setToolbarTitle(getResources().getString(R.string.text_notificen));
		recyclerView = (RecyclerView) findViewById(R.id.rcvWalletData);
		setupRecyclerView();
		loadNewsHistory();
	}
    }
