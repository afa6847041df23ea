/*
 * Lists business ticket offices in a ListView. initViews first fills the office list from string
 * resources and then hands it to OfficeListAdapter, so the adapter starts with the single entry
 * loadOffices adds.
 */
package net.brinetia.fzair.air;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.OfficeListAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.BusinessOfficesBean;

/**
 * 
 *商务机票办理处
 */
public class BusinessOfficesActivity extends BaseHasTopActivity{
	
	private List<BusinessOfficesBean> offices=new ArrayList<BusinessOfficesBean>();
	@Override
	protected int getLayoutResId() {
		 // Sets the page title while supplying the layout id; -1 and false are passed as given.
		 setTopTitle(R.string.busincess_office, -1, false);
		return R.layout.activity_business_offices;
	}

	private ListView officesListView;
	@Override
	protected void initViews() {
		loadOffices();
		officesListView=(ListView)findViewById(R.id.lv_offices_list);
		OfficeListAdapter officeListAdapter=new OfficeListAdapter(this, offices);
		officesListView.setAdapter(officeListAdapter);
	}
	
	 private void loadOffices() {
		 // Builds the one office from a pair of string resources, a name and its content.
		 offices.add(new BusinessOfficesBean(getResources().getString(R.string.office_name2),getResources().getString(R.string.office_content2)));
	}

}
