/*
 * Lets the user pick a city from a locally cached table and returns it to the caller as result
 * code 200 with the extras cityName, code and airportName. initView reads the cached rows through
 * DbUtils and builds displayCities for the sticky-header list. When the cache has rows it only
 * asks the server for a data version; when it is empty it downloads the full list. onSuccess
 * compares that version with a stored preference, and CityLoadCallback rewrites the table and
 * rebuilds the list. Typing in the filter box runs LIKE queries on the same table and swaps the
 * sticky list for a plain result list, and every pick stamps the chosen row's hisDate so it
 * appears among history cities next time.
 */
package net.brinetia.fzair.air;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenor.android.custom.SideBar;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import analytics.AnalyticsHelper;
import app.http.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.CityListAdapter;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.CityInfo;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 城市选择Activity
 */
public class SelectCityActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topBar;
    private ImageView returnButton;
    private EditText filterEdit;
    private ListView searchResultList;
    private StickyListHeadersListView cityListView;
    /**
     * Replaced wholesale by query results rather than filled in place, which is why the code
     * checks it for null after each query.
     */
    private List<CityInfo> allCities = new ArrayList<>();                                                  //所有城市
    /**
     * Reassigned by filterCities on every keystroke; the item click handler indexes it with the
     * same positions the result list shows.
     */
    private List<CityInfo> searchResults = new ArrayList<>();                                              //搜索结果
    private List<CityInfo> hotCities = new ArrayList<>();                                                  //热门城市
    /**
     * Always the same instance, cleared and refilled in place, so the adapter constructed with it
     * keeps pointing at current data.
     */
    private List<CityInfo> displayCities = new ArrayList<>();                                              //当前列表显示的城市
    /**
     * At most six rows that carry a stored hisDate, newest first.
     */
    private List<CityInfo> historyCities = new ArrayList<>();                                              //历史城市
    private DbUtils dbUtils;
    private SearchResultAdapter searchAdapter;
    private CityListAdapter cityAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_city;
    }

    @Override
    protected void initView() {
        returnButton = (ImageView) findViewById(R.id.img_return);
        filterEdit = (EditText) findViewById(R.id.edit_filter);
        searchResultList = (ListView) findViewById(R.id.search_result);
        cityListView = (StickyListHeadersListView) findViewById(R.id.list);
        topBar = (LinearLayout) findViewById(R.id.lt_topbar);

        // The adapter starts on the still empty displayCities and is filled once the local rows
        // have been read below.
        cityAdapter = new CityListAdapter(this, displayCities);
        cityListView.setAdapter(cityAdapter);

        // A tap in the grouped list stamps history and hands the city back; the search list
        // handler further down returns the same three extras under the same keys.
        cityAdapter.setOnCityClickListener(new CityListAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(CityInfo city) {
                saveHistory(city);                                                                      //设置更新历史时间
                Intent intent = new Intent();
                intent.putExtra("cityName", city.getCityName());
                intent.putExtra("code", city.getCode());
                intent.putExtra("airportName", city.getName());
                SelectCityActivity.this.setResult(200, intent);
                finish();
            }
        });


        returnButton.setOnClickListener(this);
        filterEdit.setOnClickListener(this);

        // The index bar is built in code, stretched to fill its container, and given the dialog
        // TextView that shows the letter under the finger.
        sideBar = new SideBar(this);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        sideBarContainer = (LinearLayout) findViewById(R.id.linear);

        //设置右侧滚动监听
        sideBar.setOnTouchingLetterChangedListener(new LetterTouchListener());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        sideBar.setLayoutParams(lp);
        sideBarContainer.addView(sideBar);

        //设置各个监听器
        setupListeners();

        if(dbUtils == null){
            dbUtils = DbUtils.create(this, "fzair.db", 1, null);
        }
        //先显示本地数据 先本地有数据可使用 同时判断版本 需要更新的进行更新显示数据
        try {
            // If a query throws, the lists not yet assigned keep their previous contents, which
            // here are the empty lists they were initialised with.
            allCities = dbUtils.findAll(Selector.from(CityInfo.class).orderBy("cityPinYin"));
            hotCities = dbUtils.findAll(Selector.from(CityInfo.class).where("hotCity", "=", true).orderBy("cityPinYin"));
            // hisDate is written as fixed-width digits (yyyyMMddHHmmss), so sorting it descending
            // as text puts the most recent pick first; limit 6 caps the history group.
            historyCities = dbUtils.findAll(Selector.from(CityInfo.class).where("hisDate", "!=", "").orderBy("hisDate",true).limit(6));
        } catch (DbException e) {
            AnalyticsHelper.reportError(this, "城市查询本地数据表：" + e.getMessage());
        }
        // Overwrites orderStr with a group label; rows saved from the server otherwise carry their
        // cityPinYin in that field.
        if(hotCities!=null){
            for (int i = 0; i < hotCities.size(); i++) {
                hotCities.get(i).setOrderStr("热门城市");
            }
        }
        if(historyCities!=null){
            for (int i = 0; i < historyCities.size(); i++) {
                historyCities.get(i).setOrderStr("历史城市");
            }
        }
        // With cached rows the list is shown at once and only the version is checked; with none,
        // the full list is fetched while a loading indicator is shown.
        if(allCities!= null && allCities.size() != 0){
            displayCities.clear();
            // Only one entry from each group goes ahead of the full list, the newest history city
            // and then the first hot city; the complete groups reach the adapter through the
            // setters below. Example: 2 history, 5 hot and 300 cities give 302 display rows.
            if (historyCities.size() > 0) {
                displayCities.add(historyCities.get(0));
            }
            if (hotCities.size() > 0) {
                displayCities.add(hotCities.get(0));
            }
            displayCities.addAll(allCities);

            cityAdapter.setHistoryCities(historyCities);
            cityAdapter.setHotCities(hotCities);
            cityAdapter.setCities(displayCities);
            JSONObject airportJsonParams = new JSONObject();
            JsonUtil.putString(airportJsonParams, "param", "");
            // The activity itself is the callback, so the reply arrives in onSuccess below.
            request().post(this, "AirportAction_version", airportJsonParams);
        } else {
            allCities = new ArrayList<CityInfo>();
            JSONObject airportJsonParams = new JSONObject();
            JsonUtil.putString(airportJsonParams, "param", "");
            requestWithLoading().post(new CityLoadCallback(), "AirportAction_loadAll", airportJsonParams);
        }
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        statusBar.titleBar(topBar).init();
    }

    //自定义监听器在屏幕中显示一个字母
    private TextView dialogText;
    //自定义索引视图
    private SideBar sideBar;
    private LinearLayout sideBarContainer;

    class LetterTouchListener implements SideBar.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Asks the adapter for the row where the touched letter starts and jumps the sticky
            // list there.
            int position = cityAdapter.getPositionForLetter(s);
            cityListView.setSelection(position);
        }
    }

    private void setupListeners(){
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filterCities replaces searchResults with a new list, so the adapter has to be
                // created after it to see the new results.
                filterCities();
                searchAdapter = new SearchResultAdapter(SelectCityActivity.this, searchResults);

                if(searchResults.size()==0){
                    ToastUtil.show(SelectCityActivity.this,"未搜索到城市！");
                }

                // The result list is shown only for a strict subset. Clearing the box makes the
                // pattern %%, which normally matches every row, so the size equals allCities and
                // the full grouped list comes back; zero matches also restore it, after the toast.
                if(searchResults.size()>0 && searchResults.size() < allCities.size()){
                    cityListView.setVisibility(ListView.GONE);
                    sideBarContainer.setVisibility(LinearLayout.GONE);
                    searchResultList.setVisibility(ListView.VISIBLE);
                    searchResultList.setAdapter(searchAdapter);
                }else{
                    searchResultList.setVisibility(ListView.GONE);
                    cityListView.setVisibility(ListView.VISIBLE);
                    sideBarContainer.setVisibility(LinearLayout.VISIBLE);
                    cityAdapter.setCities(displayCities);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchResults directly, because the result adapter shows that
                // list in the same order.
                CityInfo city = searchResults.get(position);
                saveHistory(city);                                                                      //设置更新历史时间
                Intent intent = new Intent();
                intent.putExtra("cityName", city.getCityName());
                intent.putExtra("airportName", city.getName());
                intent.putExtra("code", city.getCode());
                SelectCityActivity.this.setResult(200, intent);
                finish();
            }
        });
    }

    private void saveHistory(CityInfo city){
        try {
            // Looks the row up again by code and writes the current time as fixed-width digits, so
            // text order follows time order; the row has to exist in the table.
            CityInfo cityInfo = dbUtils.findFirst(Selector.from(CityInfo.class).where("code","=",city.getCode()));
            cityInfo.setHisDate(DateUtils.formatDate(new Date(),"yyyyMMddHHmmss"));
            dbUtils.update(cityInfo);
        } catch (DbException e) {
            AnalyticsHelper.reportError(this, "保存历史记录信息：" + e.getMessage());
        }
    }

    private void filterCities(){
        searchResults.clear();
        // The trimmed text is matched as a substring against the two code columns, city name,
        // abbreviation, pinyin and airport name, and a match in any one of them is enough.
        String str = filterEdit.getText().toString().trim();
        try {
            searchResults = dbUtils.findAll(Selector.from(CityInfo.class).where("code","like","%"+str+"%")
                    .or("code4","like","%"+str+"%")
                    .or("cityname","like","%"+str+"%")
                    .or("cityjianpin","like","%"+str+"%")
                    .or("citypinyin","like","%"+str+"%")
                    .or("name","like","%"+str+"%"));
        } catch (DbException e) {
            AnalyticsHelper.reportError(this, "模糊查询本地城市信息：" + e.getMessage());
        }
        // A null query result becomes an empty list, so the sort below and the size checks in the
        // text watcher never see null.
        if(searchResults == null){
            searchResults = new ArrayList<CityInfo>();
        }
        // 按拼音首字母排序
        Collections.sort(searchResults, pinyinComparator);
    }

    /**
     * Orders only by the first character of cityPinYin. Because Collections.sort is stable, cities
     * that share a first letter keep the order the query returned. Each cityPinYin needs at least
     * one character for substring(0,1).
     */
    Comparator pinyinComparator = new Comparator(){
        @Override
        public int compare(Object city1, Object city2) {
            return compareByPinyin((CityInfo) city1,(CityInfo) city2);
        }

        public int compareByPinyin(CityInfo city1, CityInfo city2){
            String key1 = city1.getCityPinYin().substring(0,1);
            String key2 = city2.getCityPinYin().substring(0,1);

            int flag = key1.compareTo(key2);
            if (flag == 0) {
                return key1.compareTo(key2);
            } else {
                return flag;
            }
        }
    };


    //城市数据版本接口返回，版本变化时重新加载城市数据
    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        String version = JsonUtil.getString(response, "result");
        String localVersion = "";
        Object o = PrefsUtil.getValue(this, "cityVersion","");
        localVersion = o.toString();
        // On first run nothing is stored, so the server version is saved and adopted and no reload
        // happens. Later, a differing value triggers a reload: with "3" stored and "4" from the
        // server, "4" is saved and the full list is fetched with no loading indicator.
        if ("".equals(localVersion)) {
            PrefsUtil.putValue(this, "cityVersion", version);
            localVersion = version;
        }
        if (!version.equals(localVersion)) {
            PrefsUtil.putValue(this,"cityVersion", version);

            JSONObject airportJsonParams = new JSONObject();
            JsonUtil.putString(airportJsonParams, "param", "");
            request().post(new CityLoadCallback(), "AirportAction_loadAll", airportJsonParams);
        }
    }


    /**
     * Replaces the whole local table with the server list, then rebuilds allCities, hotCities and
     * displayCities. History stamps live in the same rows, so deleting the table also clears them,
     * and displayCities built here carries no history entry.
     */
    private class CityLoadCallback implements ResponseCallback {

        @Override
        public void onLoading(long bytesUploaded, long bytesTotal, boolean isUploading) {

        }

        @Override
        public void onSuccess(JSONObject response) {
            // dismissLoading runs on this path whether or not a loading indicator was shown.
            dismissLoading();
            JSONArray array = JsonUtil.getJsonArray(response, "result");

            try {
                // Deletion comes before the inserts; if it fails, the reply's rows are still
                // saved.
                dbUtils.deleteAll(CityInfo.class);
            } catch (DbException e) {
                AnalyticsHelper.reportError(SelectCityActivity.this, "删除本地城市信息：" + e.getMessage());
            }

            // Rows are saved one at a time, with orderStr starting as the pinyin, and a failed
            // save is reported and skipped so the remaining rows are still written.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = JsonUtil.getJsonObjectAt(array, i);
                CityInfo city = new CityInfo();
                city.setCode(JsonUtil.getString(obj, "code"));
                city.setCode4(JsonUtil.getString(obj, "code4"));
                city.setCityName(JsonUtil.getString(obj, "cityName"));
                city.setCityJianPin(JsonUtil.getString(obj, "cityJianPin"));
                city.setCityPinYin(JsonUtil.getString(obj, "cityPinYin"));
                city.setHotCity(JsonUtil.getBoolean(obj, "hotCity"));
                city.setName(JsonUtil.getString(obj, "name"));
                city.setOrderStr(JsonUtil.getString(obj,"cityPinYin"));

                try {
                    dbUtils.save(city);
                } catch (DbException e) {
                    AnalyticsHelper.reportError(SelectCityActivity.this, "保存本地城市信息：" + e.getMessage());
                }
            }

            try {
                allCities = dbUtils.findAll(Selector.from(CityInfo.class).orderBy("cityPinYin"));
                hotCities = dbUtils.findAll(Selector.from(CityInfo.class).where("hotCity", "=", true).orderBy("cityPinYin"));
            } catch (DbException e) {
                AnalyticsHelper.reportError(SelectCityActivity.this, "查询本地城市信息：" + e.getMessage());
            }
            if(hotCities!=null){
                for (int i = 0; i < hotCities.size(); i++) {
                    hotCities.get(i).setOrderStr("热门城市");
                }
            }

            // Null query results become empty lists, so the size checks below never see null.
            if(allCities == null){
                allCities = new ArrayList<CityInfo>();
            }
            if(hotCities == null){
                hotCities = new ArrayList<CityInfo>();
            }

            displayCities.clear();
            if (hotCities.size() > 0) {
                displayCities.add(hotCities.get(0));
            }
            displayCities.addAll(allCities);

            cityAdapter.setHotCities(hotCities);
            cityAdapter.setCities(displayCities);
        }

        @Override
        public void onFailure(HttpException e, String s) {
            dismissLoading();
            ToastUtil.show(SelectCityActivity.this,"加载城市数据失败！");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the return icon does anything here; the filter box is registered too but falls
        // through, because its work is done by the text watcher.
        switch (v.getId()) {
            case R.id.img_return:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionGen, which calls the method annotated with the matching
        // request code 1003.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 1003)
    public void onPermissionGranted(){
        // Reloading here happens only on API 23 and later with READ_PHONE_STATE granted. The
        // version path rebuilds displayCities from the loaded lists, and a version change also
        // triggers a full reload.
        if(Build.VERSION.SDK_INT >=23){
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                // Makes the same choice initView makes between a version check and a full load,
                // but null-checks the group lists before reading them.
                if(allCities!= null && allCities.size() != 0){
                    displayCities.clear();
                    if (historyCities != null && historyCities.size() > 0) {
                        displayCities.add(historyCities.get(0));
                    }
                    if (hotCities != null && hotCities.size() > 0) {
                        displayCities.add(hotCities.get(0));
                    }
                    displayCities.addAll(allCities);
                    cityAdapter.setCities(displayCities);
                    JSONObject airportJsonParams = new JSONObject();
                    JsonUtil.putString(airportJsonParams, "param", "");
                    request().post(this, "AirportAction_version", airportJsonParams);
                } else {
                    allCities = new ArrayList<CityInfo>();
                    JSONObject airportJsonParams = new JSONObject();
                    JsonUtil.putString(airportJsonParams, "param", "");
                    requestWithLoading().post(new CityLoadCallback(), "AirportAction_loadAll", airportJsonParams);
                }
            }
        }
    }

    @PermissionFail(requestCode = 1003)
    public void onPermissionDenied(){
        // Without the permission the picker closes with no result set.
        finish();
    }

    /**
     * Plain list adapter over the filtered rows, which recycles row views through a ViewHolder.
     */
    private class SearchResultAdapter extends BaseAdapter{

        private List<CityInfo> cities = new ArrayList<>();
        private Context context;

        public SearchResultAdapter(Context context,List<CityInfo> cities){
            this.context = context;
            this.cities = cities;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position as an Integer rather than the city; the click handler reads
            // searchResults itself.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view == null){
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.list_item, null);
                holder.cityNameText = (TextView) view.findViewById(R.id.city_name);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            // Each row shows the city name, two spaces, then the airport name in parentheses, for
            // example "CityA  (AirportB)".
            holder.cityNameText.setText(cities.get(i).getCityName()+"  (" + cities.get(i).getName() + ")");
            return view;
        }

        class ViewHolder {
            TextView cityNameText;
        }
    }
}
