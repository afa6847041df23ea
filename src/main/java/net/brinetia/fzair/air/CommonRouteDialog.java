/*
 * Lists a caller-supplied set of common routes in a dialog, reports the tapped route to a
 * callback, then closes. The adapter gets one shared click listener, and each route travels from
 * its row to that listener through a view tag.
 */
package net.brinetia.fzair.air;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.CommonRouteAdapter;
import net.brinetia.fzair.bean.CommonRouteBean;

public class CommonRouteDialog extends Dialog {
    private Context context;
    private ListView listView;
    private CommonRouteAdapter adapter;
    private OnRouteSelectedListener listener;

    private List<CommonRouteBean.CommonRoute> routes;


    public CommonRouteDialog(Context context,List<CommonRouteBean.CommonRoute> routes, OnRouteSelectedListener listener) {
        super(context, R.style.Theme_dialog);
        this.context = context;
        this.routes=routes;
        this.listener = listener;
        setContentView(R.layout.dialog_common_route_list);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_selector);
        adapter = new CommonRouteAdapter(context, routes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must store the route object itself under tag_position, not its
                // position, or this cast fails. The listener must be non-null.
                CommonRouteBean.CommonRoute route = (CommonRouteBean.CommonRoute) v.getTag(R.id.tag_position);
                listener.onRouteSelected(route);
                dismiss();
            }
        });
        listView.setAdapter(adapter);
    }


    public interface OnRouteSelectedListener {
        void onRouteSelected(CommonRouteBean.CommonRoute route);
    }
}
