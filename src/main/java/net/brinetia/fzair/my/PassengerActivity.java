/*
 * Lists the signed-in user's saved passengers, fetched by posting an empty request to
 * "PassengerAction_search", and lets them be browsed and edited or picked for an order, depending
 * on the "label" extra. Tapping a row or the add button opens PassengerEditActivity with request
 * code 201 and a row position (-1 for a new passenger), and its result 200 is applied straight to
 * the in-memory list. In picking mode, the rows already chosen are re-marked from the
 * "passengerList" extra after every search. The confirm button returns the flagged rows with
 * result code 99.
 */
package net.brinetia.fzair.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;

import app.constant.AppConstants;

import app.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.PassengerAdapter;
import net.brinetia.fzair.air.FillOrderActivity;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.bean.PassengerListBean;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 乘机人<br/>
 * <p>1.如果mode==0：则为乘机人管理（即查看乘机人）<br/>
 * 2.如果mode==1：则为乘机人选择，需要返回选择是乘机人</p>
 */
public class PassengerActivity extends BaseActivity implements View.OnClickListener {

    private TextView hintText;
    private ImageView returnImage;
    private LinearLayout addImage;
    private Button sureButton;
    private TextView titleText;

    private ListView passengerListView;
    private PassengerAdapter adapter;
    /**
     * Backing list handed to the adapter at construction and again through setPassengers. Search
     * results replace its contents, and edit results change or append entries in place.
     */
    private List<AirPassenger> passengers = new ArrayList<AirPassenger>();
    private LinearLayout noPassengerLayout;  // 没有乘机人

    /**
     * 0 or 1, read from the "label" extra. Any other value skips both branches in initViews, so
     * the title and button visibility stay as the layout sets them.
     */
    private int mode = 0;
    private DbUtils dbUtils;
    /**
     * Departure date string passed on to the adapter and to each edit screen, where it decides the
     * passenger's age category.
     */
    private String flightDate;

    /**
     * Rebuilt from the row flags each time the confirm button is pressed, then sent back to the
     * caller.
     */
    private List<AirPassenger> selectedPassengers = new ArrayList<AirPassenger>();// 所选的乘机人
    private RelativeLayout topBarLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_passenger;
    }

    /**
     * 读取传入参数
     */
    private void readIntentExtras() {
        // Bundle.getInt returns 0 for a missing key, so an absent "label" means management mode.
        // getExtras() itself is expected to be non-null.
        mode = getIntent().getExtras().getInt("label");
        flightDate = getIntent().getExtras().getString("FLIGHT_DATE");
    }

    @Override
    protected void initView() {
        readIntentExtras();
        // Login is judged only by both "ACCOUNT" and "TOKEN" preferences being present. When
        // either is missing, the login screen opens with request 1000, and the view setup and
        // search below still run.
        if (!PrefsUtil.contains(this, "ACCOUNT") || !PrefsUtil.contains(this, "TOKEN")) {
            ToastUtil.show(PassengerActivity.this, R.string.no_login);
            // 跳转到登录界面
            startActivityForResult(new Intent(PassengerActivity.this, LoginActivity.class),
                    1000);
        }
        initViews();  // 初始化控件
        // Runs on each creation. After a login that returns code 2, onActivityResult runs it
        // again.
        searchPassengers();
    }

    /**
     * 搜索乘机人
     */
    private void searchPassengers() {
        JSONObject json = new JSONObject();
        requestWithLoading().post(searchCallback, "PassengerAction_search", json);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        statusBar.titleBar(topBarLayout).init();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        hintText = (TextView) findViewById(R.id.tv_hint);
        returnImage = (ImageView) findViewById(R.id.img_return);
        addImage = (LinearLayout) findViewById(R.id.img_add);
        sureButton = (Button) findViewById(R.id.btn_sure);
        titleText = (TextView) findViewById(R.id.tv_top_middle_title);
        noPassengerLayout = (LinearLayout) findViewById(R.id.lt_no_passenger);
        passengerListView = (ListView) findViewById(R.id.my_passenger_listview);
        topBarLayout = (RelativeLayout) findViewById(R.id.rlt_topbar);

        // The no-passenger layout shows whenever the adapter has no rows.
        passengerListView.setEmptyView(noPassengerLayout);

        returnImage.setOnClickListener(this);
        addImage.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        // Management mode hides the confirm button and the hint. Selection mode forces the add
        // button visible.
        if (mode == 0) {
            // 乘机人管理界面
            titleText.setText(R.string.air_passengers);
            sureButton.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
        } else if (mode == 1) {
            // 乘机人选择界面
            titleText.setText(R.string.select_pass);
            addImage.setVisibility(View.VISIBLE);
        }

        adapter = new PassengerAdapter(PassengerActivity.this, passengers, mode, flightDate);
        passengerListView.setAdapter(adapter);
        // The edit screen gets the row position so a result with code 200 can update that same row.
        passengerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PassengerActivity.this, PassengerEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("local_pos", position);
                bundle.putSerializable("passenger", passengers.get(position));
                bundle.putString("FLIGHT_DATE", flightDate);
                intent.putExtras(bundle);
                startActivityForResult(intent,
                        201);
            }
        });
    }

    private ResponseCallback searchCallback = new ResponseCallback() {
        @Override
        public void onLoading(long count, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Loading is dismissed before parsing, so the dialog closes even when the reply has no
            // passengers.
            dismissLoading();  // 隐藏对话框
            PassengerListBean obj = new JsonHelper<PassengerListBean>().parseJson(response.toString(),
                    PassengerListBean.class);
            // An empty or unparsable reply leaves the current list untouched. Only a non-empty
            // list replaces the old contents.
            if (obj != null && obj.passengers != null && obj.passengers.size() > 0) {
                passengers.clear();
                for (AirPassenger tempPassenger : obj.passengers) {
                    tempPassenger.setPassengerType(tempPassenger.getPassengerType());
                    passengers.add(tempPassenger);
                }
                // Marking and the adapter refresh are posted to the UI thread through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markSelectedPassengers();
                    }
                });
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            dismissLoading();// 隐藏对话框
        }
    };

    /**
     * 根据传入的已选乘机人列表，标记乘机人的选择状态
     */
    private void markSelectedPassengers() {
        // 1.将所有的状态设置为false
        List<AirPassenger> passengerList = (List<AirPassenger>) getIntent().getExtras().getSerializable("passengerList");
        // Every flag is cleared first. A row is then flagged only if its id equals (==) the id of
        // some entry in the "passengerList" extra. For example, ids 3 and 7 in the extra flag
        // exactly those two rows, and a duplicate id just sets the same flag twice.
        for (int i = passengers.size(); i > 0; i--) {
            passengers.get(i - 1).setFlag(false);
        }
        // 2.然后将之前那些维持true的状态
        for (int i = passengers.size(); i > 0; i--) {
            for (int j = passengerList.size(); j > 0; j--) {
                if (passengerList.get(j - 1).getId() == passengers.get(i - 1).getId()) {
                    passengers.get(i - 1).setFlag(true);
                }
            }
        }
        // Hands the re-flagged list to the adapter so the rows redraw with their new selection
        // state.
        adapter.setPassengers(passengers);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == 2) {  // 登录成功后重新加载
            searchPassengers();
            return;
        }
        // Any other result is handled only when it carries a "certificateType" extra, which the
        // edit screen puts in every confirmed result.
        if (data != null && data.getExtras().getString("certificateType") != null) {
            if (resultCode == 200) {
                Bundle bundle = data.getExtras();
                // -1 marks a new passenger. Any other value is the row index this screen sent as
                // "local_pos".
                int localPosition = bundle.getInt("passenger_pos");
                String certificateType = bundle.getString("certificateType");
                String certificateName = bundle.getString("editName");
                String certificateNo = bundle.getString("editCertificateNo");
                String passengerType = bundle.getString("passengerType");
                String birthdayText = bundle.getString("birthday");
                String genderText = bundle.getString("gender");
                String mobileNoText = bundle.getString("telephoneNo");

                // The new passenger is built locally from display strings. Certificate and
                // passenger type names are turned back into codes through the AppConstants maps,
                // and the gender text becomes "M" or "F"; any other text leaves gender unset.
                if (localPosition == -1) {  // 添加乘机人
                    AirPassenger passenger = new AirPassenger();
                    passenger.setName(certificateName);
                    passenger.setCertificateType(AppConstants.CERT_NAME_TO_SHORT_CODE.get(certificateType));
                    passenger.setCertificateNo(certificateNo);
                    passenger.setPassengerType(AppConstants.PASSENGER_TYPE_CODE_MAP.get(passengerType));
                    passenger.setBirthday(birthdayText);
                    passenger.setTelephoneNo(mobileNoText);
                    if (genderText.equals("男")) {
                        passenger.setGender("M");
                    } else if (genderText.equals("女")) {
                        passenger.setGender("F");
                    }
                    passengers.add(passenger);
                    CallerLogUtil.logErrorWithCaller(passenger.toString());
                    adapter.setPassengers(passengers);
                } else {
                    // A position at or beyond the list size is ignored, so an index left over from
                    // before a re-search cannot throw.
                    if (passengers != null && passengers.size() > localPosition) {
                        passengers.get(localPosition).setName(certificateName);
                        passengers.get(localPosition).setCertificateType(AppConstants.CERT_NAME_TO_SHORT_CODE.get(certificateType));
                        passengers.get(localPosition).setCertificateNo(certificateNo);
                        passengers.get(localPosition).setBirthday(birthdayText);
                        passengers.get(localPosition).setPassengerType(AppConstants.PASSENGER_TYPE_CODE_MAP.get(passengerType));
                        if (genderText.equals("男")) {
                            passengers.get(localPosition).setGender("M");
                        } else if (genderText.equals("女")) {
                            passengers.get(localPosition).setGender("F");
                        }
                        passengers.get(localPosition).setTelephoneNo(mobileNoText);
                    }
                }
                // Runs for both the add and the edit branch so the visible rows match the list.
                adapter.notifyDataSetChanged();
            } else if (resultCode == 2) {
                Intent in = new Intent(PassengerActivity.this, PassengerActivity.class);
                in.putExtras(getIntent());
                startActivity(in);
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add:  // 添加乘机人
                Intent intentAdd = new Intent(PassengerActivity.this,
                        PassengerEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("FLIGHT_DATE", flightDate);
                bundle.putInt("local_pos", -1);
                bundle.putSerializable("passenger", new AirPassenger());
                intentAdd.putExtras(bundle);
                startActivityForResult(intentAdd,
                        201);
                break;
            case R.id.img_return:
                finish();
                break;
            case R.id.btn_sure:
                // Cleared first so that pressing confirm again does not duplicate entries.
                selectedPassengers.clear();
                for (int i = 0; i < passengers.size(); i++) {
                    if (passengers.get(i).isFlag()) {
                        selectedPassengers.add(passengers.get(i));
                    }
                }
                Intent intent = new Intent(PassengerActivity.this,
                        FillOrderActivity.class);
                Bundle bundle1 = new Bundle();
                // The cast holds because the field is created as an ArrayList. putSerializable
                // needs a Serializable type, and the List interface is not one.
                bundle1.putSerializable("selectPassengerList", (ArrayList<AirPassenger>) selectedPassengers);
                intent.putExtras(bundle1);
                // The caller reads result 99 as the chosen passengers under "selectPassengerList".
                // Finishing right away delivers them.
                setResult(99, intent);
                finish();
                break;


        }
    }
}
