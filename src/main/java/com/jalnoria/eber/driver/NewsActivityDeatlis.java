/*
 * Shows a single news item passed in the intent under the key "BUNDLE". The title goes to the
 * toolbar and to a text view, the HTML body to a WebView, and the picture is loaded with Glide.
 * onCreate binds all three views before loadNewsDetails runs, because that method writes to them.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.models.datamodels.newshistory;
import com.jalnoria.eber.driver.utils.AppConfig;
import com.zaincar.partner.R;

public class NewsActivityDeatlis extends BaseActivity {
	private TextView newsTitleView;
	private newshistory news;
	private ImageView newsImageView;
	private WebView newsWebView;

	private void loadNewsDetails() {

		if (getIntent().getExtras() != null) {
			// The key must match the one NewsHistoryActivity uses when it puts the item into the
			// intent.
			news = getIntent().getExtras().getParcelable("BUNDLE");
			setToolbarTitle(news.getNews_title());

			// Passes the body as HTML with a null encoding argument.
			newsWebView.loadData(news.getNews_body(), "text/html", null);
			newsWebView.getSettings().setJavaScriptEnabled(true);
            newsTitleView.setText(news.getNews_title());
			try {
				// The picture path is appended to AppConfig.imageBaseUrl and the image is resized
				// to 200x200. The ellipse drawable shows while loading and on error. Any exception
				// thrown while building the request is printed and otherwise ignored.
				Glide.with(this)
						.load(AppConfig.imageBaseUrl + news.getPicture())
						.override(200, 200)
						.placeholder(R.drawable.ellipse)
						.error(R.drawable.ellipse)
						.into(newsImageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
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
		// This slide reverses the one used when the list screen opened this screen.
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_dea);
		initToolbar();

		newsTitleView=findViewById(R.id.txt_title_dea);
		newsImageView=findViewById(R.id.img_dea);
		newsWebView=findViewById(R.id.webView);

		loadNewsDetails();
	}

}
