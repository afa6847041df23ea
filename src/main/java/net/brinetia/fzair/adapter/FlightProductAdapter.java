/*
 * Binds the fare products of one flight to list rows, and turns a reserve tap into the next
 * booking screen. Each row shows name, price, cabin, points, remaining seats and meal and luggage
 * signs. The constructor used fixes the mode. It stores tripType, the flights, cities, index,
 * dateFan and json, which the reserve handler passes on as intent extras. A one-key booking button
 * chains two ApiClient posts: it loads and checks the user's profile, builds a one-passenger
 * reservation from it and, on success, opens the order completion screen. Every getView call
 * rebinds each row's listeners, because they capture that row's position and product.
 */
package net.brinetia.fzair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zennenor.android.custom.LoadingDialog;
import com.zennenor.android.custom.RuleDialog;

import app.http.ApiClient;
import app.http.ResponseCallback;

import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.air.FillOrderActivity;
import net.brinetia.fzair.air.QueryListRoundActivity;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.Product;
import net.brinetia.fzair.my.order.CompleteOrderActivity;
import net.brinetia.fzair.my.order.RealnameHintDialog;
import net.brinetia.fzair.my.order.UserInfoErrorDialog;
import net.brinetia.fzair.personal.PersonalInfomationActivity;
import net.brinetia.fzair.util.AppUtil;
import net.brinetia.fzair.util.IdCardUtil;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.LoginUtils;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightProductAdapter extends BaseAdapter {
    private Context context;
    private List<Product> products;
    /**
     * Both flights default to empty objects, so constructors that don't assign them still put a
     * non-null Flight into the intents; the two-argument constructor keeps both defaults.
     */
    private Flight returnFlight = new Flight();
    private Flight goFlight = new Flight();
    /**
     * Set true by the second and fourth constructors and false otherwise; only read when choosing
     * the one-key button's visibility.
     */
    private boolean roundTrip = false;
    /**
     * Position of the product already chosen on the outbound flight, set only by the return-leg
     * constructor; sent as the "index" extra in the FAN branch and used to pick the outbound
     * sequence for a non-single one-key booking.
     */
    private int index;
    /**
     * Set only by the third constructor and forwarded unchanged by the QU branch; other
     * constructors leave them null.
     */
    private String dateFan;
    /**
     * "SINGLE", "QU" or "FAN" selects the reserve branch. Any other value, including the null left
     * by the two-argument constructor, means a reserve tap only notifies the listener and runs the
     * login check.
     */
    private String tripType;
    private String startCity;
    private String arrCity;
    private String json;
    private OnReserveListener reserveListener;


    /**
     * Called with the row position on every reserve tap, before the login check and whatever the
     * trip type.
     */
    public interface OnReserveListener{
        public void onReserveClick(int position);
    }
    public OnReserveListener getReserveListener() {
        return reserveListener;
    }

    public void setReserveListener(OnReserveListener reserveListener) {
        this.reserveListener = reserveListener;
    }

    /**
     * Leaves tripType, cities and flights unset, so reserve taps launch no screen.
     */
    public FlightProductAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    /**
     * Replaces the list reference rather than copying it; the redraw makes every row and listener
     * read the new list.
     */
    public void updateProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    public FlightProductAdapter(Context context, List<Product> products, String tripType, String startCity, String arrCity, Flight goFlight) {
        // Stores only one flight; index, returnFlight, dateFan and json keep their defaults.
        this.context = context;
        this.roundTrip = true;
        this.products = products;
        this.startCity = startCity;
        this.arrCity = arrCity;
        this.tripType = tripType;
        this.goFlight = goFlight;
    }

    public FlightProductAdapter(Context context, List<Product> products, String tripType, String startCity, String arrCity, Flight goFlight, String dateFan, String json) {
        // Like the constructor above, but roundTrip is false and it also keeps the return date and
        // json string that the QU branch forwards.
        this.context = context;
        this.roundTrip = false;
        this.products = products;
        this.startCity = startCity;
        this.arrCity = arrCity;
        this.tripType = tripType;
        this.goFlight = goFlight;
        this.dateFan = dateFan;
        this.json = json;
    }

    //fan
    public FlightProductAdapter(Context context, List<Product> products, Flight flightGo, int index, Flight returnFlight, String tripType, String startCity, String arrCity) {
        // Return-leg constructor: keeps both flights plus the outbound product index, so the FAN
        // branch can hand both legs to the order screen.
        this.context = context;
        this.roundTrip = true;
        this.products = products;
        this.goFlight = flightGo;
        this.returnFlight = returnFlight;
        this.tripType = tripType;
        this.index = index;
        this.startCity = startCity;
        this.arrCity = arrCity;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FlightViewHolder holder;
        // Views are inflated and looked up only for a fresh row; recycled rows reuse the holder
        // stored in the tag, so every field below must be set on each call.
        if (view == null) {
            holder = new FlightViewHolder();
            view = View.inflate(context, R.layout.activity_air_flight_go_list_item, null);
            holder.shipTypeView = (TextView) view.findViewById(R.id.txt_ship_type);
            holder.backMealView = (TextView) view.findViewById(R.id.txt_back_meal);
            holder.priceView = (TextView) view.findViewById(R.id.txt_price);
            holder.reserveView = (TextView) view.findViewById(R.id.btn_reserve);
            holder.seatsView = (TextView) view.findViewById(R.id.tv_yupiao);
            holder.oneKeyBookButton = (Button)view.findViewById(R.id.btn_one_key_book);
            holder.cabinView = (TextView)view.findViewById(R.id.txt_cabin);
            holder.integralView = (TextView)view.findViewById(R.id.txt_integral);
            holder.mealLuggageView = (TextView)view.findViewById(R.id.txt_meal_luggage);
            holder.handLuggageView = (TextView)view.findViewById(R.id.txt_hand_luggage);
            view.setTag(holder);
        } else {
            holder = (FlightViewHolder) view.getTag();
        }
        final Product product = products.get(position);
        holder.shipTypeView.setText(product.getName());
        holder.priceView.setText(product.getAdultFare().getSalePrice());
        // Only an exact match of the trimmed inventory text to the fixed marker hides the seat
        // count. Any other text is shown inside the remaining-seats label, and the reserve button
        // gets the background that joins that label. Both branches set visibility, so a recycled
        // row never keeps the previous row's state.
        if (product.getInventory().trim().equals("充足")) {
            holder.reserveView.setBackgroundResource(R.drawable.bg_btn_red_stroke_selector);
            holder.seatsView.setVisibility(View.GONE);
        } else {
            holder.seatsView.setVisibility(View.VISIBLE);
            holder.reserveView.setBackgroundResource(R.drawable.bg_top_circular_bottom_rectangle_red);
            holder.seatsView.setText("剩余" + product.getInventory().toString() + "张");
        }
        holder.cabinView.setText(product.getCabin() + "舱");
        // For a returnPoint of 120 the label reads "积分: +120 [仅供参考]".
        StringBuffer integral=new StringBuffer();
        integral.append("积分: +").append(product.getAdultFare().getReturnPoint()).append(" [").append("仅供参考").append("]");
        holder.integralView.setText(integral.toString());
        // Builds the rule page address from AppUtil.ownServerUrl, with this product encoded by
        // AppUtil as the segments query parameter, and hands it to a RuleDialog with the
        // refund-and-change title.
        holder.backMealView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String segments = AppUtil.productToEncodedJson(product);
                StringBuilder stringBuilder = new StringBuilder(AppUtil.ownServerUrl(context, "https://app.example/h5-static/rule.html"));
                stringBuilder.append("?");
                stringBuilder.append("segments=");
                stringBuilder.append(segments);
                RuleDialog ruleDialog=new RuleDialog(context,stringBuilder.toString());
                ruleDialog.setTitle("退改签规则");
            }
        });
        // Meal and luggage give "meal | luggage", luggage alone gives "luggage", and meal alone
        // goes through the else branch below.
        StringBuffer luggageBuffer = new StringBuffer();
        String mealSign = products.get(position).getMealSign();
        String luggageSign = products.get(position).getLuggageSign();
        if (!TextUtils.isEmpty(mealSign)){
            luggageBuffer.append(mealSign).append(" | ");
        }
        if (!TextUtils.isEmpty(luggageSign)){
            luggageBuffer.append(luggageSign);
        }else {
            // With no luggage sign the trailing separator is stripped, so "snack | " becomes
            // "snack".
            luggageBuffer = new StringBuffer(luggageBuffer.toString().replace(" | ",""));
        }
        // With neither sign the buffer is empty and the row hides the label.
        if (!TextUtils.isEmpty(luggageBuffer.toString())){
            holder.mealLuggageView.setVisibility(View.VISIBLE);
            holder.mealLuggageView.setText(luggageBuffer.toString());
        }else {
            holder.mealLuggageView.setVisibility(View.GONE);
        }

        holder.handLuggageView.setText(products.get(position).getHandLuggageSign());

        holder.reserveView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(reserveListener !=null){
                    reserveListener.onReserveClick(position);
                }
                // Only a logged-in user moves on.
                if (LoginUtils.isLoggedIn(context,true)){//已经登录
                        if ("SINGLE".equals(tripType)) {
                            Intent intent = new Intent(context, FillOrderActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("goFlight", goFlight);
                            intent.putExtras(bundle);
                            // The whole product list goes as a JSON string, and "index" tells the
                            // order screen which entry this row is.
                            intent.putExtra("productList", JsonUtil.parseJsonObject(products.toString()).toString());
                            intent.putExtra("index", position);
                            intent.putExtra("startCity", startCity);
                            intent.putExtra("arrCity", arrCity);
                            intent.putExtra("type", "SINGLE");
                            context.startActivity(intent);
                        } else if ("QU".equals(tripType)) {
                            Intent intent = new Intent(context, QueryListRoundActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("goFlight", goFlight);
                            intent.putExtras(bundle);
                            intent.putExtra("index", position);
                            intent.putExtra("startCity", startCity);
                            intent.putExtra("arrCity", arrCity);
                            intent.putExtra("type", "ROUND");
                            intent.putExtra("roundType", "FAN");
                            intent.putExtra("dateFan", dateFan);
                            intent.putExtra("json", json);
                            context.startActivity(intent);
                        } else if ("FAN".equals(tripType)) {
                            Intent intent = new Intent(context, FillOrderActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("goFlight", goFlight);
                            bundle.putSerializable("returnFlight", returnFlight);
                            intent.putExtra("index", index);
                            intent.putExtra("indexFan", position);
                            intent.putExtras(bundle);
                            intent.putExtra("startCity", startCity);
                            intent.putExtra("arrCity", arrCity);
                            intent.putExtra("type", "ROUND");
                            context.startActivity(intent);
                        }

                }
            }
        });

        if (roundTrip){
            holder.oneKeyBookButton.setVisibility(View.GONE);
        }else {
            holder.oneKeyBookButton.setVisibility(View.GONE);
        }
        // One-key booking: fetches the profile first, because the reservation's passenger and
        // customer are built from it.
        holder.oneKeyBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUtils.isLoggedIn(context,true)){//登录
                    // Back can cancel the dialog but an outside touch cannot; each response path
                    // below dismisses it.
                    final LoadingDialog loadingDialog=new LoadingDialog(context,R.style.noTitleDialog);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                    // The profile request sends an empty JSON body.
                    final JSONObject jsonObject=new JSONObject();
                    ApiClient.getInstance(context).post(new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject ret) {
                            if (checkPassengerInfo(ret)){
                                JSONObject result = JsonUtil.getJsonObject(ret, "result");
                                String customerName = JsonUtil.getString(result, "name");
                                JSONObject passengerJson=new JSONObject();
                                JsonUtil.putString(passengerJson,"name",customerName);
                                JsonUtil.putString(passengerJson,"certificateType","NI");
                                String idNo = JsonUtil.getString(result, "idNo");
                                JsonUtil.putString(passengerJson,"certificateNo",idNo);
                                // Chars 6–13 of the ID are read as yyyyMMdd; for example
                                // "19900215" becomes "1990-02-15". The substring throws if idNo is
                                // shorter than 14 chars, but checkPassengerInfo has already
                                // validated it.
                                String birthStr=idNo.substring(6,14);
                                String newBirthStr=birthStr.substring(0,4)+"-"+birthStr.substring(4,6)+"-"+birthStr.substring(6,birthStr.length());
                                JsonUtil.putString(passengerJson, "birthDay", newBirthStr);
                                JsonUtil.putString(passengerJson,"gender","MALE");
                                // Passenger type comes from the birth date compared with the
                                // outbound departure time.
                                JsonUtil.putString(passengerJson,"passengerType", IdCardUtil.getPassengerType(newBirthStr, goFlight.getDepartureTime()));
                                JSONArray jsonArray=new JSONArray();
                                JsonUtil.putJsonObjectAt(jsonArray,0,passengerJson);
                                JSONObject reserveJson=new JSONObject();
                                JsonUtil.putJsonArray(reserveJson,"passengers",jsonArray);
                                JSONObject customer=new JSONObject();
                                JsonUtil.putString(customer,"name",JsonUtil.getString(result, "name"));
                                JsonUtil.putString(customer,"mobileNo",JsonUtil.getString(result, "mobileNo"));
                                JsonUtil.putJsonObject(reserveJson,"customer",customer);
                                JsonUtil.putString(reserveJson,"goSequence",goFlight.getProducts().get(position).getSequence());
                                // For SINGLE the row position picks the outbound product.
                                // Otherwise index picks the outbound product and position the
                                // return product. Both are read from the flights' own product
                                // lists, not this adapter's list.
                                if ("SINGLE".equals(tripType)) {
                                    JsonUtil.putString(reserveJson,"goSequence",goFlight.getProducts().get(position).getSequence());
                                } else {
                                    JsonUtil.putString(reserveJson,"goSequence",goFlight.getProducts().get(index).getSequence());
                                    JsonUtil.putString(reserveJson,"returnSequence",returnFlight.getProducts().get(position).getSequence());
                                }
                                ApiClient.getInstance(context).post(new ResponseCallback() {
                                    @Override
                                    public void onSuccess(JSONObject ret) {
                                        Logger.debug(ret.toString(),new Object[0]);
                                        loadingDialog.dismiss();
                                        String success = JsonUtil.getString(ret, "success");
                                        // Only a "true" success string with both id and orderNo
                                        // non-empty opens the completion screen; a success missing
                                        // either one does nothing more.
                                        if (success.equals("true")) {
                                            JSONObject result = JsonUtil.getJsonObject(ret, "result");
                                            String orderId = JsonUtil.getString(result, "id");
                                            String orderNo = JsonUtil.getString(result, "orderNo");
                                            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(orderNo)) {
                                                Intent intent = new Intent();
                                                intent.setClass(context, CompleteOrderActivity.class);
                                                intent.putExtra("orderId", orderId);
                                                intent.putExtra("isFilghtPay", true);
                                                intent.putExtra("isForOneKey",true);
                                                intent.putExtra("result", result.toString());
                                                context.startActivity(intent);
                                            }
                                        }else if (JsonUtil.getString(ret,"errorCode").equals("DUPLICATE_RESERVE")){
                                           ToastUtil.show(context,"您有未支付订单，请优先处理！");
                                        }else {
                                            // Any other error offers to edit the profile; the edit
                                            // action casts context to Activity, so the adapter
                                            // must be built with an Activity for it to work.
                                            new UserInfoErrorDialog(context, new RealnameHintDialog.OnHintActionListener() {
                                                @Override
                                                public void onPayClick() {
                                                }
                                                @Override
                                                public void onEditClick() {
                                                    IntentUtils.startActivity((Activity) context, PersonalInfomationActivity.class, false);
                                                }
                                            }).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        // A network failure only dismisses the dialog and shows no
                                        // message.
                                        loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onLoading(long total, long current, boolean isUploading) {

                                    }
                                }, "OrderAction_reserve", reserveJson);
                            }else {
                                // A profile that fails the checks stops before any reservation is
                                // sent and offers the same edit dialog.
                                loadingDialog.dismiss();
                                new UserInfoErrorDialog(context, new RealnameHintDialog.OnHintActionListener() {
                                    @Override
                                    public void onPayClick() {
                                    }
                                    @Override
                                    public void onEditClick() {
                                        IntentUtils.startActivity((Activity) context, PersonalInfomationActivity.class, false);
                                    }
                                }).show();
                            }
                        }


                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Failure of the profile request ends the flow silently.
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }
                    }, "UserAction_myInfo", jsonObject);
                }
            }
        });
        return view;
    }
    /**
     * Returns true only when mobile, name and ID number are non-empty, the ID type is "ID" and the
     * number passes IdCardUtil.isValidIdCard; a null idType with the others present throws.
     */
    private boolean checkPassengerInfo(JSONObject ret){
        JSONObject result = JsonUtil.getJsonObject(ret, "result");
        String mobileNo = JsonUtil.getString(result, "mobileNo");
        String name = JsonUtil.getString(result, "name");
        String idNo = JsonUtil.getString(result, "idNo");
        String idType = JsonUtil.getString(result, "idType");
        boolean flag=true;
        if(TextUtils.isEmpty(mobileNo)){
            flag=false;
        }else if (TextUtils.isEmpty(name)){
            flag=false;
        }else if (TextUtils.isEmpty(idNo)){
            flag=false;
        }else if (!idType.equals("ID")){
            flag=false;
        }
        // The ID-card validation runs last, only after all field checks have passed.
        if (flag) {
            if (!IdCardUtil.isValidIdCard(idNo)){
                flag=false;
            }
        }
        return flag;
    }
    private boolean isLoggedIn() {
        return PrefsUtil.contains(context, "ACCOUNT") &&  PrefsUtil.contains(context, "TOKEN");
    }
    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class FlightViewHolder {
        TextView shipTypeView;
        TextView backMealView;
        TextView priceView;
        TextView reserveView;
        TextView seatsView;
        TextView cabinView;
        TextView integralView;
        TextView mealLuggageView;
        TextView handLuggageView;
        Button oneKeyBookButton;
    }
}
