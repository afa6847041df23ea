/*
 * Shows the user's saved passengers from the server in a list, with a normal mode for adding or
 * editing one passenger and a batch mode for selecting and deleting several. Everything starts in
 * initView, which builds the bars and posts a search whose reply fills the shared passengers list,
 * and refreshList then draws it. Long-pressing a row, choosing the batch menu entry or pressing
 * back flips the batchMode flag; each flip rebuilds the top bar through a fade, refills the bottom
 * menu and redraws the rows so their checkboxes animate in or out. Selection lives in
 * checkedStates, keyed by passenger id rather than row position, and a delete reply removes those
 * ids locally before batch mode ends.
 */
package net.brinetia.fzair.my;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.constant.AppConstants;
import app.http.ResponseCallback;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.bean.PassengerListBean;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.checkbox.BottomBar;
import net.brinetia.fzair.util.checkbox.BottomBarImpl;
import net.brinetia.fzair.util.checkbox.MenuEntry;
import net.brinetia.fzair.util.checkbox.MenuModel;
import net.brinetia.fzair.util.checkbox.OnMenuItemClickListener;
import net.brinetia.fzair.util.checkbox.TopBar;
import net.brinetia.fzair.util.checkbox.TopBarHelper;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PassengerListActivity extends BaseActivity {
	/**
	 * Serves both as the first loop index and as the zero count when there is no list.
	 */
	private static final int DEFAULT_POSITION = 0;
	private LinearLayout topBar;
	private TopBarHelper topBarHelper;

	private ListView listView;
	private PassengerAdapter adapter;
	private boolean batchMode;

	private LinearLayout bottomBar;
	private BottomBarImpl bottomBarHelper;
	private BottomMenuListener bottomMenuListener;
	
	private View emptyView;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	/**
	 * Backing list for the adapter; it is filled by the search reply, by added or edited
	 * passengers, and shrunk by a delete reply.
	 */
	private List<AirPassenger> passengers = new ArrayList<AirPassenger>();

	/**
	 * Maps a passenger id to true for each selected row; unchecked ids are deleted, never stored
	 * as false, so its size is the selection count. Two passengers sharing an id collapse into one
	 * key.
	 */
	@SuppressLint("UseSparseArrays")
	private SparseArray<Boolean> checkedStates = new SparseArray<Boolean>();

	/**
	 * Feeds the batch-mode top bar: the select-all and deselect-all actions, plus the counts it
	 * uses to build its title.
	 */
	private TopBar.BatchCallback batchCallback = new TopBar.BatchCallback() {

		@Override
		public void onSelectAll() {
			// Clears before refilling so ids from an older selection cannot remain; with ids 5, 8
			// and 9 the result is three keys, and getSelectedCount then returns 3.
			if (passengers != null) {
				checkedStates.clear();
				int size = passengers.size();
				// With no passengers it returns before redrawing, so the title is not updated.
				if (size == 0) {
					return;
				}
				for (int i = DEFAULT_POSITION; i < size; i++) {
					int id = passengers.get(i).getId();
					checkedStates.put(id, true);
				}
				refreshList();
				topBarHelper.updateTitle();
			}
		}

		@Override
		public void onDeselectAll() {
			if (adapter != null) {
				checkedStates.clear();
				refreshList();
				topBarHelper.updateTitle();
			}
		}

		@Override
		public int getTotalCount() {
			return passengers != null ? passengers.size() : DEFAULT_POSITION;
		}

		@Override
		public int getSelectedCount() {
			return checkedStates.size();
		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_passenger_list;
	}

	@Override
	protected void initView() {
		// Order matters: the views must be bound before the top bar helper wraps topBar and before
		// the bottom bar helper wraps bottomBar, and the search runs last.
		initFadeAnimations();
		bindViews();
		setupTopBar();
		updateBottomBar();
		searchPassengers();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies whose extras carry a certificate type are handled; the request code is not
		// checked, only the result code.
		if (data != null && data.getExtras().getString("certificateType") != null) {
			if (resultCode == 200) {
				Bundle extras = data.getExtras();
				int pos = extras.getInt("passenger_pos");
				String certificateType = extras.getString("certificateType");
				String editName = extras.getString("editName");
				String editCertificateNo = extras.getString("editCertificateNo");
				String passengerType = extras.getString("passengerType");
				String birthday = extras.getString("birthday");
				String gender = extras.getString("gender");
				String telephoneNo = extras.getString("telephoneNo");

				// A position of -1 means a new passenger; a position inside the list edits that
				// row in place, and any other value changes nothing but still redraws.
				if (pos == -1) {
					AirPassenger airPassenger = new AirPassenger();
					airPassenger.setName(editName);
					// Display names from the editor are turned back into the short codes the list
					// stores; a name missing from the map leaves a null code.
					airPassenger.setCertificateType(AppConstants.CERT_NAME_TO_SHORT_CODE.get(certificateType));
					airPassenger.setCertificateNo(editCertificateNo);
					airPassenger.setPassengerType(AppConstants.PASSENGER_TYPE_CODE_MAP.get(passengerType));
					airPassenger.setBirthday(birthday);
					// Only the two gender labels are mapped to M and F; any other value leaves the
					// gender as it was.
					if (gender.equals("男")) {
						airPassenger.setGender("M");
					} else if (gender.equals("女")) {
						airPassenger.setGender("F");
					}
					airPassenger.setTelephoneNo(telephoneNo);

					// A passenger added here has no server id yet: it shows at once, and the search
					// brings the list back with the server's ids.
					passengers.add(airPassenger);
					searchPassengers();
				} else if (pos < passengers.size()) {
					passengers.get(pos).setName(editName);
					passengers.get(pos).setCertificateType(AppConstants.CERT_NAME_TO_SHORT_CODE.get(certificateType));
					passengers.get(pos).setCertificateNo(editCertificateNo);
					passengers.get(pos).setPassengerType(AppConstants.PASSENGER_TYPE_CODE_MAP.get(passengerType));
					passengers.get(pos).setBirthday(birthday);
					if (gender.equals("男")) {
						passengers.get(pos).setGender("M");
					} else if (gender.equals("女")) {
						passengers.get(pos).setGender("F");
					}
					passengers.get(pos).setTelephoneNo(telephoneNo);
				}

				// creates the adapter when the list was still empty
				refreshList();

			} else if (resultCode == 2) {
				// A result code of 2 opens the passenger screen instead of touching the list.
				startActivity(new Intent(this, PassengerActivity.class));
			}
		}
	}

	/**
	 * The same two animation objects are reused on every mode switch; the fade-out is short so the
	 * rebuilt bar appears quickly.
	 */
	private void initFadeAnimations() {
		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
		fadeOutAnimation.setDuration(200);
		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setInterpolator(new AccelerateInterpolator());
		fadeInAnimation.setDuration(600);
	}

	/**
	 * A new helper is built on every call, and updateTopBar then styles it from the current
	 * batchMode value.
	 */
	private void setupTopBar() {
		topBarHelper = new TopBarHelper(this, topBar);
		updateTopBar();
	}

	@Override
	protected void initStatusBar() {
		super.initStatusBar();
		statusBar.titleBar(topBar).init();
	}

	private void updateTopBar() {
		// In batch mode the back arrow leaves batch mode and the title comes from batchCallback's
		// counts; otherwise the bar shows the fixed title and an add button that shares
		// addClickListener.
		if (batchMode) {
			topBarHelper.setStyle(TopBar.TopBarStyle.TOP_BAR_BATCH_EDIT_STYLE);
			topBarHelper.setBackListener(new CancelBatchListener());
			topBarHelper.setBatchCallback(batchCallback);
		} else {
			topBarHelper.setStyle(TopBar.TopBarStyle.TOP_BAR_NOTMAL_STYLE);
			topBarHelper.setTitle(getString(R.string.air_passengers));
			topBarHelper.setRightButton("╋", addClickListener);
		}
	}

	/**
	 * The helper and listener are created once and reused; only the menu contents are rebuilt for
	 * the current mode before populate draws them.
	 */
	private void updateBottomBar() {
		if (bottomBarHelper == null) {
			bottomBarHelper = new BottomBarImpl(this, bottomBar);
		}
		setupMenu(bottomBarHelper);
		if (bottomMenuListener == null) {
			bottomMenuListener = new BottomMenuListener();
		}
		bottomBarHelper.setListener(bottomMenuListener);
		bottomBarHelper.populate();
	}

	private void setupMenu(BottomBar bottomBar) {
		if (bottomBar != null) {
			MenuModel menu = bottomBar.getMenu();
			if (menu == null) {
				return;
			}
			menu.clear();
			populateMenu(menu);
		}
	}

	/**
	 * 删除常用乘机人
	 */
	private void deletePassengers(List<Integer> ids) {
		// Builds a body of the form {"ids":[{"id":"5"},{"id":"8"}]}, each id sent as a string.
		JSONObject params = new JSONObject();
		JSONArray idsArray = new JSONArray();
		for (Integer id : ids) {
			JSONObject idJson = new JSONObject();
			JsonUtil.putString(idJson, "id", String.valueOf(id));
			idsArray.put(idJson);
		}
		JsonUtil.putJsonArray(params, "ids", idsArray);
		requestWithLoading().post(deleteCallback, "PassengerAction_delete", params);
	}

	ResponseCallback deleteCallback = new ResponseCallback() {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(JSONObject json) {
			dismissLoading();
			// Any reply whose success field is not the string "true" is ignored, leaving the list
			// and the selection unchanged.
			if (!"true".equals(JsonUtil.getString(json, "success"))) {
				return;
			}
			// 删除成功
			List<Integer> selectedIds = getSelectedIds();
			for (Integer sid : selectedIds) {
				for (final Iterator it = passengers.iterator(); it.hasNext();) {
					final AirPassenger p = (AirPassenger) it.next();
					if (p.getId() == sid) {
						it.remove();
					}
				}

			}
			exitBatchMode();
		}

		@Override
		public void onFailure(HttpException e, String s) {
			dismissLoading();
		}
	};

	/**
	 * Keys are passenger ids; the isChecked test skips any false entry, though the shown code
	 * stores only true.
	 */
	private final List<Integer> getSelectedIds() {
		List<Integer> selectedIds = new ArrayList<Integer>();
		for (int i = DEFAULT_POSITION, n = checkedStates.size(); i < n; i++) {
			boolean isChecked = checkedStates.valueAt(i);
			if (isChecked) {
				int key = checkedStates.keyAt(i);
				selectedIds.add(key);
			}
		}
		return selectedIds;
	}

	/**
	 * Each mode gets exactly one menu entry, delete in batch mode and batch otherwise; the entry's
	 * tag is the string id that BottomMenuListener switches on.
	 */
	private void populateMenu(MenuModel menu) {
		if (batchMode) {
			menu.add(0, R.string.menu_delete, R.string.menu_delete, -1);
		} else {
			menu.add(0, R.string.menu_batch, R.string.menu_batch, -1);
		}
	}

	private void bindViews() {
		topBar = (LinearLayout) findViewById(R.id.top_bar);
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		this.listView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.lt_empty_view);
		Button submitButton = (Button) findViewById(R.id.btn_add);
		submitButton.setOnClickListener(addClickListener);
		ImageView imgEmptyHint = (ImageView) findViewById(R.id.img_empty_hint);
		imgEmptyHint.setImageDrawable(getResources().getDrawable(R.drawable.ic_passenger_empty));
		// The list shows the empty-hint layout by itself whenever the adapter has no rows.
		this.listView.setEmptyView(emptyView);
		this.listView.setSelector(R.drawable.list_selector);
	}

	View.OnClickListener addClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both the empty-view button and the top bar's right button open the editor with
			// position -1 and a blank passenger, under request code 200.
			switch (v.getId()) {
			case R.id.btn_add:
			case R.id.topview_right:
				Intent i = new Intent(PassengerListActivity.this, PassengerEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("local_pos", -1);
				bundle.putSerializable("passenger", new AirPassenger());
				i.putExtras(bundle);
				startActivityForResult(i, 200);
				break;
			}
		}
	};
	
	/**
	 * The first call creates the adapter and attaches it as the click and long-click listener;
	 * later calls only redraw.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new PassengerAdapter();
			this.listView.setAdapter(adapter);
			this.listView.setOnItemClickListener(adapter);
			this.listView.setOnItemLongClickListener(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// The bottom bar is shown only while at least one passenger exists.
		if (adapter.getCount() > 0) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
		}

	}

	/**
	 * 异步搜索常用联系人
	 */
	private void searchPassengers() {
		JSONObject params = new JSONObject();
		requestWithLoading().post(searchCallback, "PassengerAction_search", params);
	}

	ResponseCallback searchCallback = new ResponseCallback() {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(JSONObject json) {
			dismissLoading();
			// 搜索成功
			PassengerListBean listBean = new JsonHelper<PassengerListBean>().parseJson(json.toString(), PassengerListBean.class);
			// An empty or unparsable reply leaves the current list as it is, including any locally
			// added entries.
			if (listBean != null && listBean.passengers != null && listBean.passengers.size() > 0) {
				passengers.clear();
				for (AirPassenger passenger : listBean.passengers) {
					passenger.setPassengerType(passenger.getPassengerType());
					passengers.add(passenger);
				}
				// The redraw is posted to the UI thread because it touches the list and bottom bar
				// views.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshList();
					}
				});
			}
		}

		@Override
		public void onFailure(HttpException e, String s) {
			dismissLoading();
		}
	};

	// Fades the top bar out, then rebuilds it for the current mode and fades it back in
	private void showTopBarAnimated() {
		topBar.startAnimation(fadeOutAnimation);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				restoreTopBar();
			}
		});
		topBar.setVisibility(View.GONE);
	}

	private void restoreTopBar() {
		setupTopBar();
		topBar.setVisibility(View.VISIBLE);
		topBar.startAnimation(fadeInAnimation);
	}

	/**
	 * Clears the selection before the redraws so no checkbox reappears checked; used after a
	 * delete, from the back arrow and from the back key.
	 */
	private void exitBatchMode() {
		batchMode = false;
		checkedStates.clear();
		updateBottomBar();
		showTopBarAnimated();
		refreshList();
	}

	private class CancelBatchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			exitBatchMode();
		}
	}

	private class PassengerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		@Override
		public int getCount() {
			return passengers.size();
		}

		@Override
		public Object getItem(int position) {
			return passengers.get(position);
		}

		/**
		 * Row ids are positions, so the id argument the list passes to the click handlers is
		 * overwritten with the passenger's own id where needed.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so each row's views are found only
			// once.
			if (convertView == null) {
				convertView = LayoutInflater.from(PassengerListActivity.this).inflate(R.layout.list_item_many, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AirPassenger item = passengers.get(position);
			bindItem(holder, item);
			// Runs on every bind, so rows scrolled into view after a mode change also show or hide
			// their checkbox.
			updateCheckBoxVisibility(holder);

			return convertView;
		}

		private void bindItem(ViewHolder holder, AirPassenger item) {
			holder.nameText.setText(item.getName() + " " + getPassengerTypeLabel(item.getPassengerType()));
			holder.certificateNoText.setText(item.getCertificateNo());
			holder.certificateTypeText.setText(AppConstants.CERT_SHORT_CODE_TO_NAME.get(item.getCertificateType()));
			int id = item.getId();
			// The checked state is only written in batch mode; outside it the checkbox is being
			// hidden, so a recycled row's old state does not matter.
			if (batchMode) {
				boolean isChecked = checkedStates.get(id, false);
				holder.checkBox.setChecked(isChecked);
			}
		}

		private void updateCheckBoxVisibility(ViewHolder holder) {
			if (batchMode) {
				CheckBoxAnimator.animateCheckBoxIn(holder, this, true);
			} else {
				CheckBoxAnimator.animateCheckBoxOut(holder, this, true);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			batchMode = true;
			id = ((AirPassenger) passengers.get(position)).getId();
			checkedStates.put((int) id, true);
			showTopBarAnimated();
			updateBottomBar();
			refreshList();
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AirPassenger passenger = (AirPassenger) passengers.get(position);
			if (batchMode) {

				// Toggles the row's checkbox directly for immediate feedback, then records the new
				// state; the title redraw shows the new count, e.g. three selected, tap one, two
				// remain.
				ViewHolder holder = (ViewHolder) view.getTag();
				id = passenger.getId();
				boolean isChecked = !checkedStates.get((int) id, false);
				holder.checkBox.toggle();

				if (isChecked) {
					checkedStates.put((int) id, true);
				} else {
					checkedStates.delete((int) id);
				}

				topBarHelper.updateTitle();
			} else {
				// Outside batch mode a tap opens the editor for that passenger under request code
				// 201, passing its row position.
				Intent i = new Intent(PassengerListActivity.this, PassengerEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("local_pos", position);
				bundle.putSerializable("passenger", (Serializable) passengers.get(position));
				i.putExtras(bundle);
				startActivityForResult(i, 201);
			}
		}
	}

	class ViewHolder {
		View contentLayout;
		TextView nameText;
		TextView certificateNoText;
		TextView certificateTypeText;
		CheckBox checkBox;

		public ViewHolder(View convertView) {
			this.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			this.contentLayout = convertView.findViewById(R.id.content_Layout);
			this.nameText = (TextView) convertView.findViewById(R.id.tv_passenger_name);
			this.certificateNoText = (TextView) convertView.findViewById(R.id.tv_passenger_certificate_num);
			this.certificateTypeText = (TextView) convertView.findViewById(R.id.tv_passenger_certificate_type);
		}
	}

	/**
	 * Shows or hides a row's checkbox with a scale-and-fade over 400 ms; the checkbox tag holds
	 * "animating" while a run is in progress, and a new run is not started while it does.
	 */
	public static final class CheckBoxAnimator {
		public static final int ANIMATION_DURATION = 400;

		public static void animateCheckBoxIn(ViewHolder holder, final PassengerAdapter root, final boolean animate) {
			final CheckBox checkBox = holder.checkBox;
			// Only a hidden checkbox is animated in; it is made visible at alpha 0 first so it
			// does not flash before the animation starts.
			if (checkBox.getVisibility() != View.VISIBLE) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setAlpha(0f);
				checkBox.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
				int contextLeft = checkBox.getMeasuredWidth() + lp.leftMargin;
				long leftDisplacement = 0 + contextLeft + lp.rightMargin;
				// Without animation the checkbox simply becomes fully opaque at its current scale.
				if (!animate) {
					checkBox.setAlpha(1f);
				} else {
					ObjectAnimator animator = new ObjectAnimator();
					PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("ScaleX", 0f, 1f);
					PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("ScaleY", 0f, 1f);
					PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("Alpha", 0f, 1f);
					animator.setValues(pvhScaleX, pvhScaleY, pvhAlpha);
					animator.setTarget(holder.checkBox);
					animator.setDuration(ANIMATION_DURATION);
					animator.setInterpolator(new DecelerateInterpolator());
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							checkBox.setTag("animating");
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							checkBox.setTag("animated");
						}
					});
					if (checkBox.getTag() == null || !"animating".equals(checkBox.getTag())) {
						animator.start();
					}
				}
			}
		}

		public static void animateCheckBoxOut(ViewHolder holder, final PassengerAdapter root, final boolean animate) {
			final CheckBox checkBox = holder.checkBox;
			View contentLayout = holder.contentLayout;
			// GONE is set only when the animation ends, so a row rebound mid-animation passes this
			// check again and the "animating" tag stops a second run.
			if (checkBox.getVisibility() != View.GONE) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
				int contextLeft = checkBox.getMeasuredWidth() + lp.leftMargin;
				float leftDisplacement = 0 + contextLeft + lp.rightMargin;
				if (!animate) {
					checkBox.setVisibility(View.GONE);
				} else {
					ObjectAnimator animator = new ObjectAnimator();
					PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("ScaleX", 1f, 0f);
					PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("ScaleY", 1f, 0f);
					PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("Alpha", 1f, 0f);
					animator.setValues(pvhScaleX, pvhScaleY, pvhAlpha);
					animator.setTarget(checkBox);
					animator.setDuration(ANIMATION_DURATION);
					animator.setInterpolator(new AccelerateInterpolator());
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							checkBox.setTag("animating");
						}

						// Scale and alpha are put back to 1 before hiding, so a later show without
						// animation appears at full size.
						@Override
						public void onAnimationEnd(Animator animation) {
							checkBox.setScaleX(1f);
							checkBox.setScaleY(1f);
							checkBox.setAlpha(1f);
							checkBox.setVisibility(View.GONE);
							checkBox.setTag("animated");
						}
					});
					if (checkBox.getTag() == null || !"animating".equals(checkBox.getTag())) {
						animator.start();
					}
				}
			}
		}
	}

	private class BottomMenuListener implements OnMenuItemClickListener {
		@Override
		public boolean onItemClick(MenuEntry entry) {
			// Switches on the tag of the entry populateMenu added; the delete entry sends the
			// selected ids, and the list changes only when the server confirms.
			switch (entry.getTag()) {
			case R.string.menu_batch:
				batchMode = true;
				showTopBarAnimated();
				updateBottomBar();
				refreshList();
				break;
			case R.string.menu_delete:
				List<Integer> ids = getSelectedIds();
				deletePassengers(ids);
				break;
			case R.string.menu_add:
				Intent i = new Intent(PassengerListActivity.this, PassengerEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("local_pos", -1);
				bundle.putSerializable("passenger", new AirPassenger());
				i.putExtras(bundle);
				startActivityForResult(i, 200);
				break;
			}
			return true;
		}

	}

	/**
	 * Returns an empty label for any unknown type; a null type throws, since equals is called on
	 * it.
	 */
	private String getPassengerTypeLabel(String passengerType) {
		String label = "";
		if (passengerType.equals("ADULT")) {
			label = "(成人)";
		} else if (passengerType.equals("CHILD")) {
			label = "(儿童)";
		} else if (passengerType.equals("INFANT")) {
			label = "(婴儿)";
		}
		return label;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In batch mode the back key only leaves batch mode; otherwise the default handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode && batchMode) {
			exitBatchMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
