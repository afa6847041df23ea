/*
 * Feeds a list of recruitment events to a list view, one row per city. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag, then fills a status badge chosen from the
 * city's status code, the date texts, a background image loaded by Universal Image Loader and the
 * title. Tapping a row starts RecruitNotice with the city's id and statuses. setCities replaces
 * the list and calls notifyDataSetChanged so the view asks for rows again.
 */
package app.recruitment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.constant.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.RecruitBean;
import net.brinetia.fzair.recruitment.RecruitNotice;
import net.brinetia.fzair.util.AppUtil;

public class RecruitAdapter extends BaseAdapter {
    private Context context;

    /**
     * May be null; getCount then reports zero rows, so getItem and getView are not asked for any
     * position.
     */
    private List<RecruitBean.RecruitCity> cities;
    private boolean showStatus = false;

    public RecruitAdapter(Context context, List<RecruitBean.RecruitCity> cities) {
        this.context = context;
        this.cities = cities;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
        notifyDataSetChanged();
    }

    /**
     * Keeps the passed list itself; later edits to that list reach the screen only after another
     * notifyDataSetChanged.
     */
    public void setCities(List<RecruitBean.RecruitCity> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available; inflating with attachToRoot false
        // leaves adding the row to the list view itself.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_recruit, parent, false);
            viewHolder.container = (FrameLayout) convertView.findViewById(R.id.lt_recruit);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_recruit_status);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.deadlineView = (TextView) convertView.findViewById(R.id.tv_deadline);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_recruit_bg);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row still shows the previous city's values, so every field below must be
            // set again on each call.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RecruitBean.RecruitCity city = cities.get(position);

        // Only "WD" and "BD" get the red style; any other status, null included, falls through to
        // the blue "活动结束" badge.
        if ("WD".equals(city.status)) {
            viewHolder.statusView.setBackgroundResource(R.drawable.bg_right_corner_left_rectangle);
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.red_text));
            viewHolder.statusView.setText("即将开始");
        } else if ("BD".equals(city.status)) {
            viewHolder.statusView.setBackgroundResource(R.drawable.bg_right_corner_left_rectangle);
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.red_text));
            viewHolder.statusView.setText("活动进行中");
        } else {
            viewHolder.statusView.setBackgroundResource(R.drawable.bg_right_corner_left_rectangle_blue);
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.statusView.setText("活动结束");
        }
        // String concatenation turns a null resumEndTime into the text "null".
        viewHolder.deadlineView.setText("报名截止时间：" + city.resumEndTime);
        viewHolder.dateView.setText("活动时间：" + city.startTime + " 至 " + city.endTime);

        try {
            // 解码后把加号重新编码，避免被当作空格
            String url = URLDecoder.decode(city.url, "UTF-8").replace("+", "%2B");
            ImageLoader.getInstance().displayImage(url, viewHolder.imageView);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        viewHolder.titleView.setText(city.title);
        // The listener is set on every bind so a recycled row opens the city now at this position;
        // city is final so the anonymous class can capture it.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecruitNotice.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing RecruitNotice on the back stack,
                // clearing activities above it, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(AppConstants.EXTRA_ID_KEY, city.id);
                intent.putExtra("resumStatus", city.resumStatus);
                intent.putExtra("url", AppUtil.ownServerUrl(context, "http://mobser.carrier.example/FOC.jsp"));
                intent.putExtra("status",city.status);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        FrameLayout container;
        TextView statusView;
        TextView dateView;
        TextView deadlineView;
        ImageView imageView;
        TextView titleView;
    }
}
