/*
 * Shows one flight segment and the cabin products offered for it during a flight change, and
 * passes the chosen product on to the order page. initViews first reads the segment, the product
 * info and the passenger list from the launching intent, then fills the flight header and builds a
 * CabinAdapter over productInfo.products. Choosing a product starts ChangeFlightOrderActivity with
 * the segment, that product and the same passengers. The static instance lets
 * ChangeFlightOrderActivity close this screen once a paid change has been created.
 */
package net.brinetia.fzair.my.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenor.android.custom.CustomListView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.CabinAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.ChangeFlightBean;
import net.brinetia.fzair.bean.OrderDetailBean;
import net.brinetia.fzair.util.DateUtils;

/**
 * 选择改升舱位
 */
public class ChangeFlightCabinsActivity extends BaseHasTopActivity {
    private ChangeFlightBean.ChangeSegment segment;// 航班
    // Statically store the current activity
    public static ChangeFlightCabinsActivity instance;
    private ListView listView;
    private List<OrderDetailBean.PassengerSet> passengers;
    private CabinAdapter adapter;
    private TextView startTimeText, endTimeText, startAirportText, endAirportText, flightNoText;
    private TextView dateText, reservedTextView1, reservedTextView2, productNameText, flightInfoText;
    private TextView distanceText;
    private ChangeFlightBean.ProductInfo productInfo;// 产品对象

    /**
     * Sets the title and returns the layout
     *
     * @return layout resource id
     */
    @Override
    protected int getLayoutResId() {
        // Assigned when the base class asks for the layout, which happens while the activity is
        // being created.
        instance = this;
        setTopTitle(R.string.select_cabin, -1, false);
        return R.layout.activity_change_flight_cabins;
    }

    /**
     * Initializes data and views
     */
    @Override
    protected void initViews() {
        // Order matters: both binding steps dereference segment and productInfo, so the intent
        // extras must be read first.
        receiveIntentData();
        bindFlightInfo();
        setupCabinList();
    }

    /**
     * 接收从改期搜索页面传过来的数据
     */
    private void receiveIntentData() {
        // The keys must match those put by the launching page; a missing extra leaves the field
        // null and bindFlightInfo then throws.
        segment = (ChangeFlightBean.ChangeSegment) getIntent().getSerializableExtra("segment");
        productInfo = (ChangeFlightBean.ProductInfo) getIntent().getSerializableExtra("productInfo");
        passengers = (List<OrderDetailBean.PassengerSet>) getIntent().getSerializableExtra("passengers");
    }

    /**
     * 加载数据
     */
    private void bindFlightInfo() {
        dateText = (TextView) findViewById(R.id.tv_segment_date);
        startTimeText = (TextView) this.findViewById(R.id.start_time);
        endTimeText = (TextView) this.findViewById(R.id.end_time);
        startAirportText = (TextView) this.findViewById(R.id.start_airport);
        endAirportText = (TextView) this.findViewById(R.id.end_airport);
        flightNoText = (TextView) this.findViewById(R.id.flight_No);
        distanceText = (TextView) this.findViewById(R.id.distance);
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        flightInfoText = (TextView) findViewById(R.id.tv_flight_info);
        dateText.setText(segment.departureTime + " " + DateUtils.getChineseWeekdayOf(segment.departureTime));
        // Assumes a "yyyy-MM-dd HH:mm" string: characters 10 to 15 are " HH:mm", so the shown time
        // keeps a leading space.
        startTimeText.setText(segment.departureTime.substring(10, 16));
        endTimeText.setText(segment.arriveTime.substring(10, 16));
        if (!TextUtils.isEmpty(segment.flightNo)) {
            flightNoText.setText("FU " + segment.flightNo);
        }
        if (segment.hasIntermediateAirport && !TextUtils.isEmpty(segment.IntermediateAirport)) {
            flightInfoText.setText("经停" + segment.IntermediateAirport);
        }
        startAirportText.setText(segment.originCityCN + segment.depTerm);
        endAirportText.setText(segment.destinationCityCN + segment.arriTerm);
        productNameText.setText(productInfo.name);
        long difference = 0;
        long days = 0;
        long hours = 0;
        long minutes = 0;
        try {
            // If either time fails to parse, all parts stay 0 and the label reads "约0分".
            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(segment.departureTime);
            Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(segment.arriveTime);
            difference = date2.getTime() - date1.getTime();
            // Splits the gap into days, hours and minutes and then folds days back into hours, so
            // the hour count can exceed 24. For example, 1500 minutes gives days 1, hours 25 - 24
            // = 1, minutes 1500 - 1440 - 60 = 0, then hours 1 + 24 = 25, shown as "约25小时".
            days = (difference / (1000 * 60 * 60 * 24));
            hours = (difference / (1000 * 60 * 60)) - days * 24;
            minutes = (difference / (1000 * 60)) - days * 24 * 60 - hours * 60;
            hours += days * 24;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Drops the zero part: 45 minutes shows "约45分", 120 minutes "约2小时", and 150 minutes
        // "约2小时30分".
        if (hours == 0) {
            distanceText.setText("约" + minutes + "分");
        } else if (minutes == 0) {
            distanceText.setText("约" + hours + "小时");
        } else {
            distanceText.setText("约" + hours + "小时" + minutes + "分");
        }
    }

    /**
     * 加载可改升舱位列表
     */
    private void setupCabinList() {
        // The view in the layout must be a CustomListView, otherwise this cast throws.
        listView = (CustomListView) this.findViewById(R.id.lv_cabin);
        adapter = new CabinAdapter(ChangeFlightCabinsActivity.this, productInfo.products, segment);
        listView.setAdapter(adapter);
        adapter.setProductListener(new CabinAdapter.OnProductSelectedListener() {
            @Override
            public void onProductSelected(ChangeFlightBean.ProductInfo.Product product) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("segment", segment);
                bundle.putSerializable("product", product);
                // The cast is needed because List is not declared Serializable; the list object
                // from the intent must itself be serializable.
                bundle.putSerializable("passengers", (Serializable) passengers);
                Intent intent = new Intent(ChangeFlightCabinsActivity.this, ChangeFlightOrderActivity.class);
                // CLEAR_TOP: if an order page is already in the task, the activities above it are
                // closed instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
