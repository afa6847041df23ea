/*
 * Collects a ticket number and passenger name, posts them to the ticket-check action through the
 * inherited HTTP client, and on a successful reply opens TicketInfoActivity carrying the whole
 * response.
 */
package net.brinetia.fzair.assist.ticket;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

public class TicketCheckActivity extends BaseHasTopActivity {

    private EditText etFlightNo;
    private EditText etPassengerName;

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.check_airticket, -1, false);
        return R.layout.activity_ticket_verification;
    }

    @Override
    protected void initViews() {
        bindViews();
    }

    private void bindViews() {
        etFlightNo = (EditText) findViewById(R.id.et_flight_no);
        etPassengerName = (EditText) findViewById(R.id.et_passenger_name);
    }

    public void actionCheck(View view) {
        checkTicket(etFlightNo.getText().toString(), etPassengerName.getText().toString());
    }

    /**
     * 查询机票
     */
    private void checkTicket(String flightNo,String passengerName) {
        // The ticket number is checked first, so with both fields empty only its prompt appears,
        // and no request is sent while either field is empty.
        if (TextUtils.isEmpty(flightNo)){
            ToastUtil.show(TicketCheckActivity.this, "请输入票号", 500);
            return;
        }
        if (TextUtils.isEmpty(passengerName)) {
            ToastUtil.show(TicketCheckActivity.this, "请输入旅客姓名", 500);
            return;
        }
        //查询机票
        JSONObject params = new JSONObject();
        JsonUtil.putString(params, "ticketNo", flightNo);
        JsonUtil.putString(params, "passengerName", passengerName);
        getHttpClient().post(this, "TicketAction_check", params);
    }

    @Override
    public void onSuccess(JSONObject o) {
        super.onSuccess(o);
        // Only a success value of exactly "true" opens the detail screen; any other reply keeps
        // the user here.
        if(JsonUtil.getString(o,"success").equals("true")) {
            Intent intent=new Intent(this,TicketInfoActivity.class);
            // The reply travels as JSON text, which TicketInfoActivity parses back into a
            // TicketBean.
            intent.putExtra("json",o.toString());
            // If a TicketInfoActivity is already in the task, the activities above it are closed
            // instead of stacking a second copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

}
