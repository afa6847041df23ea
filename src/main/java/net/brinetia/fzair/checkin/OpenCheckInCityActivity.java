/*
 * Shows a fixed list of 22 airport cities, each with its own online check-in opening time, in a
 * ListView. Other screens launch it through start. When the base activity asks for the layout it
 * also sets the title, and initViews fills the city list before binding it to a
 * CheckInCityAdapter.
 */
package net.brinetia.fzair.checkin;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.CheckInCityAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.CheckInCityBean;

public class OpenCheckInCityActivity extends BaseHasTopActivity {

    private ListView cityListView;//城市listview
    private List<CheckInCityBean> cities = new ArrayList<>();


    /**
     * Plain launch with no extras. The screen needs no input because all its data is built in.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OpenCheckInCityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        // The title is set here because the base activity calls this method when it needs the
        // layout.
        setTopTitle(R.string.open_checkcity, -1, false);
        return R.layout.activity_open_checkincity;
    }

    @Override
    protected void initViews() {
        cityListView = (ListView) findViewById(R.id.lv_city);
        // The cities must be added before initAdapter, because the adapter is built from the
        // cities list.
        initCities();
        initAdapter();
    }

    /*
    * 设置开放值机的城市信息
    * */
    private void initCities() {
        // Hard-coded data: each entry pairs a city name with its check-in rule text, and the order
        // of the calls is the order shown on screen.
        cities.add(new CheckInCityBean("福州", "每日18:00后可办理次日福州始发国内航班的乘机手续，航班起飞前2小时停止办理。"));
        cities.add(new CheckInCityBean("贵阳", "每日14:00后可办理次日贵阳始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("哈尔滨", "每日22：00后可办理次日哈尔滨始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("海口", "每日18:00后可办理次日海口始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("济南", "每日18:00后可办理次日济南始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("昆明", "每日22:00后可办理次日昆明始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("南京", "每日12:00后可办理次日南京始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("南宁", "每日18:00后可办理次日南宁始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("浦东", "每日18:00后可办理次日上海浦东始发国内航班的乘机手续 办理。"));
        cities.add(new CheckInCityBean("太原", "每日21:00后可办理次日太原始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("天津", "每日18:00后可办理次日天津始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("西安", "每日14:00后可办理次日西安始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("长沙", "每天22:00之后可办理次日长沙始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("郑州", "每日14：00后可办理次日郑州始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("重庆", "每日14:00后可办理次日重庆始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("舟山", "每日18:00后可办理次日舟山始发国内航班的乘机手续 （以始发站为准）"));
        cities.add(new CheckInCityBean("北京", "每日12:00后可办理次日北京始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("兰州", "每日00：00后可办理当日兰州始发国内航班的乘机手续"));
        cities.add(new CheckInCityBean("临沂", "每日18:00后可办理次日临沂始发国内航班的乘机手续 （以始发站为准）"));
        cities.add(new CheckInCityBean("南通", "每日18:00后可办理次日南通始发国内航班的乘机手续 （以始发站为准）"));
        cities.add(new CheckInCityBean("宜昌", "每日18:00后可办理次日宜昌始发国内航班的乘机手续 （以始发站为准）"));
        cities.add(new CheckInCityBean("银川", "每日14:00后可办理次日银川始发国内航班的乘机手续"));
    }

    /**
     * 初始化adapter
     */
    private void initAdapter(){
        // The adapter is built once from the filled list. Cities added to the list later would not
        // show unless the adapter is told to refresh.
        CheckInCityAdapter adapter = new CheckInCityAdapter(this, cities);
        cityListView.setAdapter(adapter);
    }

}
