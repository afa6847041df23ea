/*
 * Loads a server list of announcements and shows it in the single ListView of
 * activity_simple_list. initViews reads the "type" intent extra, sets a fixed title, binds the
 * list and posts the request. The answer arrives in onSuccess, which parses it into a NewsBean and
 * hands its result list to a NewsAdapter.
 */
package net.brinetia.fzair.news;

import android.widget.ListView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.BaseListAdapter;
import net.brinetia.fzair.adapter.NewsAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.NewsBean;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * @Feature:最新公告
 */
public class NewsActivity extends BaseHasTopActivity {

	private ListView listView;
	private NewsBean newsBean;
	private NewsAdapter newsAdapter;
	private BaseListAdapter baseAdapter;

	private String type;// 类型参数
	public static final String ACTIVITY_TYPE = "activity";
	public static final String NEW_TYPE = "new";

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_simple_list;
	}

	@Override
	protected void initViews() {
		readTypeAndSetTitle();
		bindListView();

		loadNews();
	}

	private void readTypeAndSetTitle() {
		// Passed on unchanged as the "type" request field; the title set below is the same
		// whatever this value is.
		type = getIntent().getStringExtra("type");

		setTopTitle(R.string.news_notice, -1, false);

	}

	private void bindListView() {
		listView = (ListView) findViewById(R.id.lv_simple_list);
	}

	private void loadNews() {

		JSONObject jsonObject = new JSONObject();
		JsonUtil.putString(jsonObject, "type", type);

		// The answer comes back through onSuccess below.
		getHttpClient().post(this, "AppNewAction_loadAll", jsonObject);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		super.onSuccess(jsonObject);

		newsBean = new JsonHelper<NewsBean>().parseJson(
				jsonObject.toString(), NewsBean.class);

		// When success is false nothing is shown and no message is given; an empty result gives a
		// toast instead of an empty list.
		if (newsBean.success) {

			if (newsBean.result.size() > 0) {
				showNews();
			} else {
				ToastUtil.show(this, "暂无内容");
			}
		}

	}

	private void showNews() {
		// A new adapter is built for each answer rather than an existing one being refilled.
		newsAdapter = new NewsAdapter(this,newsBean.result);
		listView.setAdapter(newsAdapter);
	}
}
