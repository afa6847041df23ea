/*
 * Shows business offices as collapsible rows. Tapping a row header calls toggleExpanded, which
 * flips that position's flag in expandedStates and redraws the list. getView then reads the flag
 * to show or hide the detail text and divider and to rotate the arrow. The constructor creates all
 * flags as false, so every office starts expanded.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.BusinessOfficesBean;

public class OfficeListAdapter extends BaseAdapter {
    private List<BusinessOfficesBean> offices = new ArrayList<>();
    public boolean allExpanded = false;

    private LayoutInflater inflater;
    private Context context;
    private HashMap<Integer, Boolean> expandedStates; // 保存各子项的状态，false 时展开
    private int lastExpanded;

    public OfficeListAdapter(Context mContext, List<BusinessOfficesBean> officesBeanList) {
        context = mContext;
        offices = officesBeanList;
        inflater = LayoutInflater.from(context);
        // The states must exist before the first getView, because getView unboxes
        // expandedStates.get(position) and fails on a missing key.
        initExpandStates();
    }

    @Override
    public int getCount() {
        return offices == null ? 0 : offices.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        OfficeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new OfficeViewHolder();
            convertView = inflater.inflate(R.layout.layout_office_item, null);
            viewHolder.officeName = (TextView) convertView.findViewById(R.id.tv_office_name);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rlt_office_name);
            viewHolder.divider = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OfficeViewHolder) convertView.getTag();
        }

        // The listener is bound again on every bind, using the final position of the current row.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded(position);
            }
        });

        viewHolder.officeName.setText(offices.get(position).officeName);
        // A flag of false means expanded: detail and divider are visible and the arrow is turned
        // 180 degrees. A flag of true hides both and sets the arrow back to 0. For example,
        // position 2 starts as false and so is expanded; one tap stores true, and the redraw hides
        // its detail.
        if (!expandedStates.get(position)) {
            viewHolder.detail.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.arrow.setRotation(180);
            viewHolder.detail.setText(offices.get(position).officeContent);
        } else {
            // 视图状态：没有展开
            viewHolder.detail.setVisibility(View.GONE);            // 内容部分：不显示
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.arrow.setRotation(0);
        }
        return convertView;
    }

    private class OfficeViewHolder {
        private TextView officeName;
        private TextView detail;
        private ImageView extraIcon;
        private ImageView arrow;
        private RelativeLayout container;
        private View divider;
    }

    /*
    * 修改扩展视图的状态:
    * true->false
    * false->true
    * */
    public void toggleExpanded(int position) {
        if (expandedStates.get(position)) {
            expandedStates.put(position, false);
        } else {
            expandedStates.put(position, true);
        }
        // Makes the list call getView again, so the flipped state becomes visible.
        notifyDataSetChanged();
    }

    // 初始化保存选项状态的列表，所有选项的状态默认为 false
    private void initExpandStates() {
        expandedStates = new HashMap<>();
        // Keys run from 0 to size-1 of the list passed to the constructor; positions added to that
        // list later have no entry.
        if (offices != null) {
            for (int i = 0; i < offices.size(); i++) {
                expandedStates.put(i, false);
            }
        }
    }
}
