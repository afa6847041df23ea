/*
 * Shows news titles in a list and opens each item's url through IntentUtils.openWebView when its
 * row is tapped. getView reuses rows through a holder. It keeps the bound item in a final local,
 * so the listener opens the url of the row it was attached for.
 */
package net.brinetia.fzair.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.NewsBean;
import net.brinetia.fzair.util.IntentUtils;

public class NewsAdapter extends BaseAdapter {
    private List<NewsBean.News> newsList;
    private Context context;
    private View.OnClickListener clickListener;
    public NewsAdapter(Context context, List<NewsBean.News> newsList) {
        this.context = context;
        this.newsList = newsList;
        this.clickListener = clickListener;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows nothing instead of failing.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsHolder holder;
        if (convertView == null) {
            holder = new NewsHolder();
            // Inflating against parent without attaching gives the row root layout params from the
            // parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_news, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lt_item_news);
            convertView.setTag(holder);
        } else {
            holder = (NewsHolder) convertView.getTag();
        }
        final NewsBean.News news = newsList.get(position);
        holder.titleView.setText(news.title);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter's context to be an Activity. Any other context
                // fails at tap time, not at construction.
                IntentUtils.openWebView(((Activity) context), news.url, "", false);
            }
        });
        return convertView;
    }

    private class NewsHolder {
        private TextView titleView;
        private LinearLayout itemLayout;
    }
}
