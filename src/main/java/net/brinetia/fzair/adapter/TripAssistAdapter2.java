/*
 * Fills a grid of square trip-assistant shortcuts, each a logo and a title sized to a third of the
 * screen width. One shared click listener reads the position stored in the tapped cell's tag and
 * opens the screen or web page chosen by that position. The order of the assists list must
 * therefore match the cases in the switch. The context must be an Activity, because every launch
 * casts it.
 */
package net.brinetia.fzair.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.assist.WeatherActivity;
import net.brinetia.fzair.assist.ticket.TicketCheckActivity;
import net.brinetia.fzair.bean.TripAssistBean;
import net.brinetia.fzair.my.PassengerListActivity;
import net.brinetia.fzair.pricetrend.PriceTrendActivity;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.LoginUtils;
import net.brinetia.fzair.util.ScreenUtil;

public class TripAssistAdapter2 extends BaseAdapter {

    private Context context;
    private List<TripAssistBean.Assist> assists;
    /**
     * The side length of each square cell; a 1080-pixel-wide screen, for example, gives 360.
     */
    private int itemWidth;

    public TripAssistAdapter2(Context context, List<TripAssistBean.Assist> assists) {
        this.context = context;
        this.assists = assists;

        this.itemWidth = ScreenUtil.getScreenWidth(context) / 3;
    }

    @Override
    public int getCount() {
        return assists.size() == 0 ? 0 : assists.size();

    }

    @Override
    public Object getItem(int position) {
        return assists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TripAssistViewHolder holder;
        if (convertView == null) {
            holder = new TripAssistViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_trip_assist, parent, false);
            holder.logo = (ImageView) convertView.findViewById(R.id.img_item_assist_logo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_assist_title);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.lt_assist_item);

            convertView.setTag(holder);
        } else {
            holder = (TripAssistViewHolder) convertView.getTag();
        }
        // The layout params are set on every bind, so each cell, new or recycled, is itemWidth by
        // itemWidth. The LinearLayout.LayoutParams type assumes the container's parent is a
        // LinearLayout.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        holder.container.setLayoutParams(param);
        holder.logo.setImageDrawable(context.getResources().getDrawable(assists.get(position).imgResource));
        holder.title.setText(assists.get(position).title);

        // The position is stored on the container so the single shared listener can tell which
        // cell was tapped.
        holder.container.setTag(R.id.tag_position, position);
        holder.container.setOnClickListener(itemClickListener);

        return convertView;
    }

    /**
     * Case 0 opens ticket verification. Case 1 opens the passenger list, but only when
     * LoginUtils.isLoggedIn passes. Case 2 opens weather, case 8 the self-service date-change web
     * page, case 9 the price trend and case 10 the delay-certificate web page. Positions 3 to 7
     * and above 10 do nothing.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_position);
            switch (position) {
                case 0:
                    //机票验真页面
                    IntentUtils.startActivity((Activity) context, TicketCheckActivity.class, false);
                    break;
                case 1:
                    if (LoginUtils.isLoggedIn(context, true)) {
                        IntentUtils.startActivity((Activity) context, PassengerListActivity.class, false);
                    }
                    break;
                case 2:
                    IntentUtils.startActivity((Activity) context, WeatherActivity.class, false);
                    break;
                case 8:
                    IntentUtils.openWebView((Activity) context, "https://www.carrier.example/style/uniselfservice/selfchange/query", "自助改期", false);
                    break;
                case 9:
                    IntentUtils.startActivity((Activity) context, PriceTrendActivity.class, false);
                    break;
                case 10:
                    IntentUtils.openWebView((Activity) context, "http://pgs-x.vendor.example/pssplus/frontend/resc/fu/h5/delay_prove.html", "延误证明", false);
                    break;
            }
        }
    };

    /**
     * Caches each cell's logo, title and sized container.
     */
    private class TripAssistViewHolder {
        ImageView logo;
        TextView title;
        RelativeLayout container;
    }
}
