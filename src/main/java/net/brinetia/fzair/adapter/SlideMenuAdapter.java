/*
 * Fills a slide menu with one row per SlideItemBean, showing its title and icon. Every row shares
 * the caller's click listener. Each row's bean is stored under the R.id.drawerlayout_id_item tag
 * so the listener can read which item was tapped.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.SlideItemBean;

public class SlideMenuAdapter extends BaseAdapter {
    private Context context;
    private List<SlideItemBean> slideItems;
    private View.OnClickListener clickListener;

    public SlideMenuAdapter(Context context, List<SlideItemBean> slideItems, View.OnClickListener clickListener) {
        this.context = context;
        this.slideItems = slideItems;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // slideItems must be non-null, because getCount and getView read it directly.
        return slideItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideMenuViewHolder viewHolder;
        // The holder keeps the three child views, so a recycled row skips inflation and view
        // lookups.
        if (convertView == null) {
            viewHolder = new SlideMenuViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_slide_item, null);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.id_item);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.id_title);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.img_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SlideMenuViewHolder) convertView.getTag();
        }

        viewHolder.titleText.setText(slideItems.get(position).getTitle());
        viewHolder.itemLayout.setOnClickListener(clickListener);
        // The tag is reset on every bind, so a reused row reports its current item rather than the
        // one it showed before.
        viewHolder.itemLayout.setTag(R.id.drawerlayout_id_item, slideItems.get(position));
        // The bean's drawable field is used as a drawable resource id and loaded through the
        // context's resources.
        viewHolder.iconImage.setImageDrawable(context.getResources().getDrawable(slideItems.get(position).drawable));

        return convertView;
    }

    private class SlideMenuViewHolder {
        RelativeLayout itemLayout;
        TextView titleText;
        ImageView iconImage;
    }
}
