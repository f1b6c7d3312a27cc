/*
 * Shows news items as a title, a short body and a picture loaded from the image server. Each row's
 * data comes from the newshistory list given to the constructor. Any failure while binding is
 * caught and logged, so a bad item leaves its row partly filled instead of crashing the list.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.newshistory;
import com.jalnoria.eber.driver.utils.AppConfig;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.zaincar.partner.R;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    private ArrayList<newshistory> newsList;
    private Context context;

    public NewsAdapter(Context context, ArrayList<newshistory> newsList) {
        this.newsList = newsList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, int i) {
        // Declared final so every use in this bind reads one newshistory object, the one at this
        // position.
        final newshistory news = newsList.get(i);
        try {
            // Text is set before the image request, so an item whose image fails still shows its
            // title and body.
            holder.shortBody.setText(news.getNews_short_body());
            holder.title.setText(news.getNews_title());
            // Log.i throws on a null message, so a missing picture is logged as "null".
            Log.i("newsapi", String.valueOf(news.getPicture()));

            // An error while starting the image load is only printed, so it does not reach the
            // outer handler or skip the text set above.
            try {
                // The picture path is appended to imageBaseUrl. The height is fixed at 200, and
                // the width is left at the original size.
                Glide.with(context)
                        .load(AppConfig.imageBaseUrl + news.getPicture())
                        .placeholder(R.drawable.ellipse)
                        .error(R.drawable.ellipse)
                        .override(Target.SIZE_ORIGINAL, 200)
                        .into(holder.image);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Catches failures while setting the text, such as a null holder view, and sends them
            // to the app's logger under this class's name.
            AppLogger.handleException(NewsAdapter.class.getName(), e);
        }

    }



    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news_list, viewGroup, false);
        return new NewsViewHolder(itemView);
    }

    protected class NewsViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView title;
        ImageView image;

        MyFontTextView shortBody;

        public NewsViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            image = view.findViewById(R.id.imgss);
            shortBody = view.findViewById(R.id.tv_body_short);

        }

    }

}
