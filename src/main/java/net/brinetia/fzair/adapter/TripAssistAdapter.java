/*
 * Lays out trip-assist tiles, each a quarter of the screen wide, with a logo, a title and a click
 * listener shared by all tiles. Each tile's drawable resource id goes in its tag, which lets that
 * shared listener tell which tile was tapped.
 */
package net.brinetia.fzair.adapter;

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
import net.brinetia.fzair.bean.TripAssistBean;
import net.brinetia.fzair.util.ScreenUtil;

public class TripAssistAdapter extends BaseAdapter {
    private List<TripAssistBean.Assist> assists;
    private Context context;
    private View.OnClickListener itemClickListener;
    private int itemWidth;

    public TripAssistAdapter(Context context, List<TripAssistBean.Assist> assists,
                             View.OnClickListener itemClickListener) {
        this.context = context;
        this.assists = assists;
        this.itemClickListener = itemClickListener;
        // Computed once. For example, a 1080-pixel-wide screen gives 270, and getView then sets
        // the height to (int)(270 / 1.3f) = 207.
        itemWidth = ScreenUtil.getScreenWidth(context) / 4;
    }

    @Override
    public int getCount() {
        // Needs a non-null list. Both branches return the list size.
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

        TripAssistHolder holder;
        if (convertView == null) {
            holder = new TripAssistHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_trip_assist, parent, false);
            holder.logoView = (ImageView) convertView.findViewById(R.id.img_item_assist_logo);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_assist_title);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.lt_assist_item);
            convertView.setTag(holder);
        } else {
            holder = (TripAssistHolder) convertView.getTag();
        }
        // New params are applied on every bind, so a recycled view still gets the quarter-width
        // size.
        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(itemWidth, (int) (itemWidth / 1.3f));
        holder.itemLayout.setLayoutParams(paramsLayout);

        // An imgResource of -1 marks an entry with no tile content. This call binds no image,
        // title, tag or listener for it.
        if (assists.get(position).imgResource != -1) {
            holder.logoView.setImageDrawable(context.getResources().getDrawable(assists.get(position).imgResource));
            holder.titleView.setText(assists.get(position).title);
            holder.itemLayout.setTag(assists.get(position).imgResource);
            holder.itemLayout.setOnClickListener(itemClickListener);
        }
        return convertView;
    }

    private class TripAssistHolder {
        RelativeLayout itemLayout;
        ImageView logoView;
        TextView titleView;
    }


}
