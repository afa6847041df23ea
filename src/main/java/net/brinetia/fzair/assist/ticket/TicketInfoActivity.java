/*
 * Shows the result of a ticket check by parsing the JSON text from the "json" extra into a
 * TicketBean, filling in the passenger name and ticket number, and listing the segments through
 * SegmentAdapter.
 */
package net.brinetia.fzair.assist.ticket;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.assist.bean.TicketBean;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.ListViewUtils;

public class TicketInfoActivity extends BaseHasTopActivity {

	private String jsonData;
	private TicketBean ticketBean;
	private SegmentAdapter adapter;
	private ListView lvTicketInfo;
	private TextView tvName;
	private TextView tvTicketNo;
	private ScrollView scrollView;

	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.check_airticket, -1, false);
		return R.layout.activity_ticket_info;
	}

	@Override
	protected void initViews() {
		// Parsing and view lookup must both finish before fillData, which reads ticketBean.result
		// and writes into the bound views.
		initData();
		bindViews();
		fillData();
	}
	private void initData() {
		Intent intent=getIntent();
		jsonData=intent.getStringExtra("json");
		JsonHelper<TicketBean> mJsonHelper= new JsonHelper<TicketBean>();
		ticketBean=mJsonHelper.parseJson(jsonData, TicketBean.class) ;
	}
	private void bindViews() {
		scrollView= (ScrollView) findViewById(R.id.scrollView1);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTicketNo = (TextView) findViewById(R.id.tv_ticket_No);
		lvTicketInfo = (ListView) findViewById(R.id.lv_ticketinfo);
	}
	private void fillData(){
		tvName.setText(ticketBean.result.passengerName);
		tvTicketNo.setText(ticketBean.result.tickNo);
		adapter=new SegmentAdapter(this,ticketBean.result.segment);
		lvTicketInfo.setAdapter(adapter);
		//计算listview的高度
		ListViewUtils minViewUtils=new ListViewUtils();
		// Sizing the list to the height of all its rows lets the whole list scroll with the
		// enclosing ScrollView; the scroll position is then reset to the top.
		minViewUtils.setListViewHeightBasedOnChildren(lvTicketInfo);
		scrollView.smoothScrollTo(0,0);
	}
}
