/*
 * Builds the trip-assistant grid from two parallel constant arrays, pairing each title with the
 * icon at the same index, and hands the list to TripAssistAdapter2.
 */
package net.brinetia.fzair.assist;

import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.TripAssistAdapter2;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.TripAssistBean;

/**
 * 出行助手：TripAssistAdapter2 按位置打开各项服务
 */
public class TripAssistActivity extends BaseHasTopActivity {

    /**
     * Array order is the grid order. Both arrays hold 11 entries; adding a title without an icon
     * makes the loop below fail on ICONS.
     */
    private static final String[] TITLES = {"机票验真", "常用乘机人", "天气预报", "敬请期待", "敬请期待", "敬请期待",
            "敬请期待", "敬请期待", "自助改期", "价格趋势", "延误证明"};
    private static final int[] ICONS = {R.drawable.icon_start_air_ticket_checking, R.drawable.icon_start_user,
            R.drawable.ic_sunny, R.drawable.icon_assist_more, R.drawable.icon_assist_more, R.drawable.icon_assist_more,
            R.drawable.icon_assist_more, R.drawable.icon_assist_more, R.drawable.icon_start_trip_change,
            R.drawable.icon_start_special_ticket, R.drawable.icon_start_scheduled_flight};

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.trip_assist, -1, false);
        return R.layout.activity_trip_assist;
    }

    @Override
    protected void initViews() {
        List<TripAssistBean.Assist> assists = new ArrayList<TripAssistBean.Assist>();
        // Each pass makes a new item, so the list holds exactly one entry per title.
        for (int i = 0; i < TITLES.length; i++) {
            TripAssistBean.Assist assist = new TripAssistBean.Assist();
            assist.title = TITLES[i];
            assist.imgResource = ICONS[i];
            assists.add(assist);
        }
        ((GridView) findViewById(R.id.gv_trip_assist)).setAdapter(new TripAssistAdapter2(this, assists));
    }
}
