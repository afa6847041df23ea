/*
 * Lists recommended cheap flights that can be sorted by price or discount, and turns a tap on one
 * into a one-way search for tomorrow that opens the result list. Both server calls share
 * onSuccess. The waitingForSearch flag, set just before the search request, decides whether a
 * response is the search result or the recommendation list. One click listener serves the two sort
 * headers and, through the adapter, each row, and both sorts reorder the loaded list in place.
 */
package net.brinetia.fzair.air;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.SpecialTicketAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.SpecialTicketBean;
import net.brinetia.fzair.bean.SpecialTicketBean.SpecialTikect;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特价机票
 */
public class SpecialTicketActivity extends BaseHasTopActivity {
    private ListView listView;
    private FrameLayout priceSortLayout;
    private FrameLayout discountSortLayout;
    private TextView priceSortText;
    private TextView discountSortText;

    private SpecialTicketBean ticketBean;
    private SpecialTicketAdapter adapter;
    private SpecialTikect selectedTicket;

    /**
     * True only between sending a search and handling its response; while false, the next response
     * goes to the recommendation parser.
     */
    private boolean waitingForSearch = false;

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.special_ticket, -1, false);
        return R.layout.activity_air_cheap_flight_list;
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.lv_specialticket);
        priceSortLayout = (FrameLayout) findViewById(R.id.lt_orderby_price);
        discountSortLayout = (FrameLayout) findViewById(R.id.lt_orderby_discount);
        priceSortText = (TextView) findViewById(R.id.tv_orderby_price);
        discountSortText = (TextView) findViewById(R.id.tv_orderby_discount);
        priceSortLayout.setOnClickListener(sortClickListener);
        discountSortLayout.setOnClickListener(sortClickListener);
    }

    @Override
    protected void initViews() {
        bindViews();
        requestRecommendFlights();
    }

    private void setupAdapter() {
        // The adapter gets the same click listener the headers use, so a row tap arrives in
        // sortClickListener with its position in the tag.
        adapter = new SpecialTicketAdapter(this, ticketBean.result.airlines, sortClickListener);
        listView.setAdapter(adapter);
    }

    private void requestRecommendFlights() {
        JSONObject obj = new JSONObject();
        // Posts an empty body; the response arrives in onSuccess with waitingForSearch false.
        getHttpClientSilently().post(this, "FlightAction_recomAir", obj);
    }

    /**
     * position indexes ticketBean.result.airlines. The sorts reorder that list in place and then
     * hand it to the adapter, so a position from the sorted rows picks the same ticket.
     */
    private void searchSelectedFlight(int position) {
        waitingForSearch = true;

        selectedTicket = ticketBean.result.airlines.get(position);

        Calendar cal = Calendar.getInstance();
        Date startDate = new Date();
        // The search date is always tomorrow, formatted "yyyy-MM-dd", for a one-way (OW) trip.
        cal.add(Calendar.DATE, 1);

        startDate = cal.getTime();
        String startTime = new SimpleDateFormat("yyyy-MM-dd").format(startDate);
        JSONObject body = new JSONObject();
        JsonUtil.putString(body, "org", selectedTicket.orgCode);
        JsonUtil.putString(body, "dst", selectedTicket.dstCode);
        JsonUtil.putString(body, "flightDate", startTime);
        JsonUtil.putString(body, "tripType", "OW");
        // Unlike the recommendation request, this one uses getHttpClient rather than the silent
        // client.
        getHttpClient().post(this, "FlightAction_search", body);
    }

    @Override
    public void onSuccess(JSONObject object) {
        // The base handler runs first for every response. The flag is cleared before parsing, so
        // the next response, whatever this one's outcome, goes back to the recommendation branch.
        super.onSuccess(object);
        if (waitingForSearch) {
            waitingForSearch = false;
            String success = JsonUtil.getString(object, "success");
            // success is compared as the string "true"; any other value ends here with no message.
            if (success.equals("true")) {
                dismissLoading();
                JSONArray flights = JsonUtil.getJsonArray(object, "flights");
                if (flights.length()==0){
                    ToastUtil.show(this, R.string.no_flight);
                }else{
                    // Passes the raw search response as a JSON string, along with the selected
                    // ticket's city names and codes, to the result list.
                    Intent intent = new Intent(this, QueryListActivity.class);
                    intent.putExtra("json", object.toString());
                    intent.putExtra("startCity", selectedTicket.tktFrom);
                    intent.putExtra("arrCity", selectedTicket.tktTo);
                    intent.putExtra("startCityCode", selectedTicket.orgCode);
                    intent.putExtra("arrCityCode", selectedTicket.dstCode);
                    intent.putExtra("type", "SINGLE");
                    startActivity(intent);
                }
            }
        } else {
            JsonHelper<SpecialTicketBean> helper = new JsonHelper<>();
            ticketBean = helper.parseJson(object.toString(), SpecialTicketBean.class);
            // The adapter is built only after a successful response; until then the sort headers
            // ignore taps.
            if (ticketBean.success) {
                setupAdapter();
            }
        }
    }

    View.OnClickListener sortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 按价格升序排列
                case R.id.lt_orderby_price:
                    if (adapter == null || ticketBean == null || !ticketBean.success) break;
                    resetSortStyles();
                    priceSortLayout.setBackgroundColor(SpecialTicketActivity.this.getResources().getColor(R.color.red));
                    priceSortText.setTextColor(SpecialTicketActivity.this.getResources().getColor(R.color.white));
                    // Sorting before the recommendation list has loaded is ignored above, since
                    // ticketBean or adapter would be null.
                    adapter.setTickets(sortByPrice(ticketBean.result.airlines));
                    break;
                // 按折扣升序排列
                case R.id.lt_orderby_discount:
                    if (adapter == null || ticketBean == null || !ticketBean.success) break;
                    resetSortStyles();
                    discountSortLayout.setBackgroundColor(SpecialTicketActivity.this.getResources().getColor(R.color.red));
                    discountSortText.setTextColor(SpecialTicketActivity.this.getResources().getColor(R.color.white));
                    adapter.setTickets(sortByDiscount(ticketBean.result.airlines));
                    break;
                // 查询机票
                case R.id.lt_adapter_special_ticket:
                    // Row views carry their list position as an Integer under tag_position.
                    int position = (Integer) v.getTag(R.id.tag_position);
                    searchSelectedFlight(position);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns both headers to a white background with red text, so only the header picked next is
     * highlighted.
     */
    private void resetSortStyles() {
        priceSortLayout.setBackgroundColor(getResources().getColor(R.color.white));
        discountSortLayout.setBackgroundColor(getResources().getColor(R.color.white));
        priceSortText.setTextColor(getResources().getColor(R.color.red));
        discountSortText.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * Bubble sort, ascending by preferentialPrice parsed as a float. Each outer pass moves the
     * largest remaining price to the end, so the inner bound shrinks by one. Equal prices are
     * never swapped, so they keep their order. For "300", "120", "250", the first pass gives 120,
     * 300, 250 and then 120, 250, 300. The list is changed in place and returned, and a value that
     * is not a number throws NumberFormatException.
     */
    private List<SpecialTikect> sortByPrice(List<SpecialTikect> tickets) {
        SpecialTikect tempSpecialTikect;
        for (int i = 0; i < tickets.size(); i++) {
            for (int y = 1; y < tickets.size() - i; y++) {
                tempSpecialTikect = new SpecialTicketBean.SpecialTikect();
                if (Float.parseFloat(tickets.get(y - 1).preferentialPrice) > Float.parseFloat(tickets.get(y).preferentialPrice)) {
                    tempSpecialTikect = tickets.get(y - 1);
                    tickets.set(y - 1, tickets.get(y));
                    tickets.set(y, tempSpecialTikect);
                }
            }
        }
        return tickets;
    }

    /**
     * Uses the same in-place ascending bubble sort as sortByPrice, keyed on the discount string
     * parsed as a float, so "0.5" sorts before "0.8".
     */
    private List<SpecialTikect> sortByDiscount(List<SpecialTikect> tickets) {
        SpecialTikect tempSpecialTikect;
        for (int i = 0; i < tickets.size(); i++) {
            for (int y = 1; y < tickets.size() - i; y++) {
                tempSpecialTikect = new SpecialTicketBean.SpecialTikect();
                if (Float.parseFloat(tickets.get(y - 1).discount) > Float.parseFloat(tickets.get(y).discount)) {
                    tempSpecialTikect = tickets.get(y - 1);
                    tickets.set(y - 1, tickets.get(y));
                    tickets.set(y, tempSpecialTikect);
                }
            }
        }
        return tickets;
    }
}
