/*
 * Lists the contacts stored in a local database through xUtils DbUtils, lets the user add or edit
 * one in CommonContactEditActivity, and offers a batch mode to select and delete several at once.
 * initView creates DbUtils and starts LoadPassengersTask, which reads the table off the UI thread
 * and then replaces the shared `passengers` list that PassengerAdapter reads directly. The state
 * shared by all paths is `passengers`, the `batchEditMode` flag and `selectionMap`, which maps
 * contact id to selected. Entering batch mode, by a long press or the batch menu item, sets the
 * flag and then rebuilds the bottom menu, the top bar and every row. Binding a row then slides its
 * content right through CheckBoxAnimator so that the checkbox can appear. exitBatchMode reverses
 * all of this, and each edit result is written to the database and the list is reloaded from it.
 */
package net.brinetia.fzair.my;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.ContactPassenger;
import net.brinetia.fzair.util.checkbox.BottomBar;
import net.brinetia.fzair.util.checkbox.BottomBarImpl;
import net.brinetia.fzair.util.checkbox.MenuEntry;
import net.brinetia.fzair.util.checkbox.MenuModel;
import net.brinetia.fzair.util.checkbox.OnMenuItemClickListener;
import net.brinetia.fzair.util.checkbox.TopBar;
import net.brinetia.fzair.util.checkbox.TopBarHelper;

/**
 * 常用联系人
 *
 */
@SuppressLint("NewApi")
public class CommonContactListActivity extends BaseActivity {
    /**
     * Container that TopBarHelper draws into; initStatusBar also passes it to the status bar
     * setup.
     */
    private LinearLayout topBar;
    private ListView listView;
    private PassengerAdapter adapter;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * True while the multi-select mode is on; the top bar style, the bottom menu, row binding,
     * item clicks and the back key all branch on it.
     */
    private boolean batchEditMode;

    /**
     * Backing list for the adapter; loads and database writes replace the whole field, so the
     * adapter reads `passengers` at each call instead of keeping a reference.
     */
    private List<ContactPassenger> passengers = new ArrayList<ContactPassenger>();
    /**
     * Mode in which handleResult replaces the list; any other mode appends to it and shows a
     * toast.
     */
    private static final int LOAD_REPLACE_MODE = 0;
    private DbUtils dbUtils;

    /**
     * Static helpers that show or hide a row's checkbox by sliding the row's content layout right
     * by the checkbox width plus its left and right margins. The tags "animating" and "animated"
     * on the checkbox record whether an animation is running.
     */
    public static final class CheckBoxAnimator {
        public static final int ANIMATION_DURATION = 400;

        public static void showCheckBox(final ViewHolder holder, PassengerAdapter adapter, boolean animation) {
            final CheckBox checkBox = holder.checkBox;
            View contentLayout = holder.contentLayout;

            // Acts only on a checkbox that is not yet visible, so rebinding a row that already
            // shows its box starts no second animation.
            if (checkBox.getVisibility() != View.VISIBLE) {
                checkBox.setVisibility(View.VISIBLE);
                // Alpha goes to 0 at once so the box does not flash at full opacity before either
                // branch below sets its final look.
                checkBox.setAlpha(0f);

                // A box that was GONE has no measured size, so it is measured with UNSPECIFIED
                // specs to get its natural width.
                checkBox.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (checkBox.getLayoutParams());
                int checkBoxWidth = checkBox.getMeasuredWidth();
                int margionLeft = layoutParams.leftMargin;
                int marginRight = layoutParams.rightMargin;

                // Distance of view move
                long distance = margionLeft + checkBoxWidth + marginRight;

                // The offset is the full space the box takes up, e.g. margins of 10 and 10 around
                // a 48px box give 68px. Without animation, the end state is applied at once.
                if (!animation) {
                    checkBox.setAlpha(1f);
                    contentLayout.setTranslationX(distance);
                } else {

                    ObjectAnimator objectAnimator = new ObjectAnimator();
                    // The property names resolve to setTranslationX on the content layout, which
                    // slides from 0 to the offset over 400 ms.
                    PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("TranslationX", 0.0f, distance);
                    objectAnimator.setTarget(contentLayout);
                    objectAnimator.setValues(pvh);
                    objectAnimator.setDuration(ANIMATION_DURATION);

                    // The box grows from zero scale and fades in over the same 400 ms as the
                    // slide, slowing toward the end.
                    ObjectAnimator checkBoxAnimator = new ObjectAnimator();
                    PropertyValuesHolder part1 = PropertyValuesHolder.ofFloat("ScaleX", 0.0f, 1.0f);
                    PropertyValuesHolder part2 = PropertyValuesHolder.ofFloat("ScaleY", 0.0f, 1.0f);
                    PropertyValuesHolder part3 = PropertyValuesHolder.ofFloat("Alpha", 0.0f, 1.0f);
                    checkBoxAnimator.setValues(part1, part2, part3);
                    checkBoxAnimator.setTarget(holder.checkBox);
                    checkBoxAnimator.setDuration(ANIMATION_DURATION);
                    checkBoxAnimator.setInterpolator(new DecelerateInterpolator());
                    checkBoxAnimator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            checkBox.setTag("animating");
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            checkBox.setTag("animated");
                        }

                    });

                    // Both animators start only when the box is not tagged "animating"; a box that
                    // has never animated has a null tag, which counts as free.
                    if (checkBox.getTag() == null || !"animating".equals(checkBox.getTag())) {
                        objectAnimator.start();
                        checkBoxAnimator.start();
                    }

                }
            }
        }

        public static void hideCheckBox(final ViewHolder holder, PassengerAdapter adapter, boolean animation) {
            final CheckBox checkBox = holder.checkBox;
            View contentLayout = holder.contentLayout;

            // Acts only while the box is not already GONE, so rows that are already in normal mode
            // are left untouched.
            if (checkBox.getVisibility() != View.GONE) {

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (checkBox.getLayoutParams());
                // The box is not measured again here; the offset uses the width measured when it
                // was shown.
                int checkBoxWidth = checkBox.getMeasuredWidth();
                int margionLeft = layoutParams.leftMargin;
                int marginRight = layoutParams.rightMargin;

                // Distance of view move
                int distance = margionLeft + checkBoxWidth + marginRight;

                float ftDistance = distance;

                // Without animation, the box disappears and the content snaps back to offset 0 at
                // once.
                if (!animation) {
                    checkBox.setVisibility(View.GONE);
                    holder.contentLayout.setTranslationX(0f);
                } else {
                    ObjectAnimator objectAnimator = new ObjectAnimator();
                    // The content slides from the full offset back to 0 while the box shrinks and
                    // fades, speeding up toward the end.
                    PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("TranslationX", ftDistance, 0.0f);
                    objectAnimator.setTarget(contentLayout);
                    objectAnimator.setValues(pvh);
                    objectAnimator.setDuration(ANIMATION_DURATION);

                    ObjectAnimator checkBoxAnimator = new ObjectAnimator();
                    PropertyValuesHolder part1 = PropertyValuesHolder.ofFloat("ScaleX", 1.0f, 0.0f);
                    PropertyValuesHolder part2 = PropertyValuesHolder.ofFloat("ScaleY", 1.0f, 0.0f);
                    PropertyValuesHolder part3 = PropertyValuesHolder.ofFloat("Alpha", 1.0f, 0.0f);
                    checkBoxAnimator.setValues(part1, part2, part3);
                    checkBoxAnimator.setTarget(checkBox);
                    checkBoxAnimator.setDuration(ANIMATION_DURATION);
                    checkBoxAnimator.setInterpolator(new AccelerateInterpolator());
                    checkBoxAnimator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            checkBox.setTag("animating");
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Scale and alpha go back to 1 once the box is GONE. A later
                            // showCheckBox without animation sets only alpha, so it then finds the
                            // box at full size.
                            checkBox.setScaleX(1f);
                            checkBox.setScaleY(1f);
                            checkBox.setAlpha(1f);
                            checkBox.setVisibility(View.GONE);
                            checkBox.setTag("animated");
                        }

                    });

                    if (checkBox.getTag() == null || !"animating".equals(checkBox.getTag())) {
                        objectAnimator.start();
                        checkBoxAnimator.start();
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_passenger_list;
    }

    @Override
    protected void initView() {
        dbUtils = DbUtils.create(this);
        initFadeAnimations();
        bindViews();
        initTopBar();
        initBottomBar();
        loadPassengers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any request code is accepted when the editor returns 200, so this path covers both an
        // add (request 200) and an edit (request 201). A position of -1 marks a new contact.
        if (resultCode == 200) {
            int pos = intent.getExtras().getInt("passenger_pos");
            String editName = intent.getExtras().getString("editName");
            String editId = intent.getExtras().getString("editMobileNo");
            // If the first asynchronous load has not yet finished, `passengers` may still be
            // empty; the list is read synchronously so that `pos` indexes real entries.
            if (adapter == null) {
                passengers = loadPassengersFromDb();
            }
            if (pos == -1) {
                ContactPassenger passenger = new ContactPassenger();
                passenger.setName(editName);
                passenger.setMobile(editId);
                passengers.add(passenger);
                try {
                    dbUtils.save(passenger);
                    // After the save, the list is reloaded so that the new entry carries its
                    // database id.
                    passengers = dbUtils.findAll(ContactPassenger.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else {
                // For an edit, the entry at the editor's position changes in memory, and updateAll
                // below writes it back.
                passengers.get(pos).setName(editName);
                passengers.get(pos).setMobile(editId);
            }
            try {
                // The whole list is written back and then reloaded, so `passengers` mirrors the
                // table before the rows are refreshed.
                dbUtils.updateAll(passengers);
                passengers = dbUtils.findAll(ContactPassenger.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            refreshList();

        }
    }

    /**
     * The fade-out lasts 200 ms and the fade-in 600 ms; hideTopBar chains the two together for
     * each mode switch.
     */
    private void initFadeAnimations() {
        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setDuration(200);
        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        fadeInAnimation.setDuration(600);
    }

    private void initTopBar() {
        // A new helper is created on every call, so each showTopBar rebuilds the top bar from
        // scratch in the style of the current mode.
        topBarController = new TopBarHelper(this, topBar);
        updateTopBar();
    }

    private TopBarHelper topBarController;

    private void updateTopBar() {
        // Batch style gets a back action that leaves batch mode and the selection callbacks.
        // Normal style gets the title and a right button wired to addClickListener.
        if (batchEditMode) {
            topBarController.setStyle(TopBar.TopBarStyle.TOP_BAR_BATCH_EDIT_STYLE);
            topBarController.setBackListener(new BatchExitClickListener());
            topBarController.setBatchCallback(selectionCallback);
        } else {
            topBarController.setStyle(TopBar.TopBarStyle.TOP_BAR_NOTMAL_STYLE);
            topBarController.setTitle(getString(R.string.air_contacts));
            topBarController.setRightButton("\u254b", addClickListener);
        }
    }

    /**
     * The batch-style top bar reads its counts from this callback and drives select-all and
     * deselect-all through it. The selection lives in selectionMap, keyed by contact id.
     */
    private TopBar.BatchCallback selectionCallback = new TopBar.BatchCallback() {

        @Override
        public void onSelectAll() {
            if (passengers != null) {
                // The map is cleared and then every id is marked true. For ids 4, 7 and 9, the map
                // becomes {4, 7, 9}, and the selected count of 3 equals the total of 3. On an
                // empty list it returns after clearing, without a refresh.
                selectionMap.clear();
                int size = passengers.size();
                if (size == 0) {
                    return;
                }

                for (int i = 0; i < size; i++) {
                    int id = passengers.get(i).getId();
                    selectionMap.put(id, Boolean.TRUE);
                }

                refreshList();
                topBarController.updateTitle();
            }
        }

        @Override
        public void onDeselectAll() {
            // Deselect runs only once the adapter exists, that is, after the list has been shown
            // at least once.
            if (adapter != null) {
                selectionMap.clear();
                refreshList();
                topBarController.updateTitle();
            }
        }

        @Override
        public int getTotalCount() {
            return passengers != null ? passengers.size() : 0;
        }

        @Override
        public int getSelectedCount() {
            // The map size works as the selected count because onItemClick deletes deselected ids
            // instead of storing false.
            return selectionMap.size();
        }
    };

    /**
     * This listener is shared by the empty-view add button and the top-bar right button. It opens
     * the editor with position -1, an empty contact and request code 200.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                case R.id.topview_right:
                    Intent intent = new Intent(CommonContactListActivity.this, CommonContactEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("local_pos", -1);
                    bundle.putSerializable("passenger", new ContactPassenger());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);
                    break;
                default:
                    break;
            }
        }
    };

    private LinearLayout bottomBar;
    private BottomBarImpl bottomBarController;
    private MenuActionListener menuListener;

    private void initBottomBar() {

        // The controller and the listener are created once and then reused. The menu is rebuilt on
        // every call, so this must run after each change to batchEditMode.
        if (bottomBarController == null) {
            bottomBarController = new BottomBarImpl(this, bottomBar);
        }

        refreshBottomBar(bottomBarController);


        if (menuListener == null) {
            menuListener = new MenuActionListener();
        }
        bottomBarController.setListener(menuListener);
        bottomBarController.populate();
    }

    /**
     * The old items are cleared first so that the rebuild does not pile up duplicate entries.
     */
    private void refreshBottomBar(BottomBar bottomBarController) {
        if (bottomBarController != null) {
            MenuModel menu = bottomBarController.getMenu();
            if (menu != null) {
                menu.clear();
                buildBottomMenu(menu);
            }
        }
    }

    /**
     * For each contact, the id list is scanned. On a match, both entries are removed, and i and j
     * step back so that the element shifted into their slot is not skipped. Then the database row
     * is deleted. With contacts [3, 5, 8] and ids [5], the contact list becomes [3, 8] and the id
     * list ends up empty. The list is then reloaded and batch mode is left.
     */
    private void deleteSelected(List<Integer> identifiers) {
        // delete passengers
        long id;
        int identifer;
        for (int i = 0; i < passengers.size(); i++) {
            id = passengers.get(i).getId();
            int index = -1;
            for (int j = 0; j < identifiers.size(); j++) {
                index = j;
                identifer = identifiers.get(index);
                if (id == identifer) {
                    passengers.remove(i);
                    i--;
                    identifiers.remove(index);
                    j--;
                    try {
                        // The id goes through a string to become the Long that deleteById expects.
                        dbUtils.deleteById(ContactPassenger.class, Long.parseLong("" + id));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            passengers = dbUtils.findAll(ContactPassenger.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        exitBatchMode();
    }

    @SuppressLint("UseSparseArrays")
    private SparseArray<Boolean> selectionMap = new SparseArray<Boolean>();

    /**
     * Keys whose value is true are collected, in the SparseArray's ascending key order.
     */
    private final List<Integer> getSelectedIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < selectionMap.size(); i++) {
            if (selectionMap.valueAt(i)) {
                ids.add(selectionMap.keyAt(i));
            }
        }
        return ids;
    }

    /**
     * One item per mode: delete in batch mode, batch otherwise. MenuActionListener matches item
     * tags against these same string resource ids.
     */
    private void buildBottomMenu(final MenuModel menu) {
        if(batchEditMode){
            menu.add(0, R.string.menu_delete, R.string.menu_delete, -1);
        }else{
            menu.add(0, R.string.menu_batch, R.string.menu_batch, -1);
        }
    }

    private void bindViews() {
        topBar = (LinearLayout) findViewById(R.id.top_bar);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        listView = (ListView) findViewById(R.id.listview);
        View emptyView = findViewById(R.id.lt_empty_view);
        Button button = (Button) findViewById(R.id.btn_add);
        button.setOnClickListener(addClickListener);
        ImageView img = (ImageView) findViewById(R.id.img_empty_hint);
        img.setImageDrawable(getResources().getDrawable(R.drawable.ic_contract_empty));
        // The empty view, with its image and add button, is shown whenever the adapter count is 0.
        listView.setEmptyView(emptyView);
        listView.setSelector(R.drawable.list_selector);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        statusBar.titleBar(topBar).init();
    }

    private void loadPassengers() {
        // The load runs asynchronously in replace mode; the result lands on the UI thread in
        // handleResult.
        LoadParams loadParams = new LoadParams(LOAD_REPLACE_MODE);
        new LoadPassengersTask().execute(loadParams);
    }

    private void refreshList() {
        // The adapter is created on the first refresh and also registered as the click and
        // long-click listener. Later calls only notify it of changes.
        if (adapter == null) {
            adapter = new PassengerAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
            listView.setOnItemLongClickListener(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A DbException yields an empty list, so callers get a list to work with instead of the
     * exception.
     */
    private List<ContactPassenger> loadPassengersFromDb() {
        try {
            return dbUtils.findAll(ContactPassenger.class);
        } catch (DbException e) {
            // fall back to an empty list
        }
        return new ArrayList<ContactPassenger>();
    }

    /**
     * The fade-out starts, and the bar is set GONE right away while the animation still draws.
     * When the fade ends, showTopBar rebuilds the bar in the style of the current mode and fades
     * it in. The style swap therefore happens while the bar is hidden.
     */
    private void hideTopBar() {
        topBar.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                showTopBar();
            }
        });
        topBar.setVisibility(View.GONE);
    }

    private void showTopBar() {
        initTopBar();
        topBar.setVisibility(View.VISIBLE);
        topBar.startAnimation(fadeInAnimation);
    }

    private void exitBatchMode() {
        // The flag is cleared before the refresh and the bar rebuilds, so rows hide their
        // checkboxes and both bars come back in normal style.
        batchEditMode = false;
        selectionMap.clear();
        refreshList();
        initBottomBar();
        hideTopBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // In batch mode, Back leaves the mode instead of closing the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode && batchEditMode) {
            exitBatchMode();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * The adapter reads the outer `passengers` field on each call. The item id is simply the
     * position.
     */
    private class PassengerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {
        @Override
        public int getCount() {
            return passengers.size();
        }

        @Override
        public Object getItem(final int position) {
            return passengers.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            // New rows get a ViewHolder stored as the tag. Recycled rows keep their checkbox
            // visibility and offset, which the show and hide helpers check.
            if (view == null) {
                view = LayoutInflater.from(CommonContactListActivity.this).inflate(R.layout.list_item_many, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ContactPassenger passenger = passengers.get(position);
            bindPassenger(holder, passenger);
            updateCheckBoxAnimation(holder);
            return view;
        }

        private void bindPassenger(ViewHolder holder, final ContactPassenger passenger) {
            holder.nameView.setText(passenger.getName());
            holder.mobileView.setText(passenger.getMobile());

            int id = passenger.getId();
            if (batchEditMode) {
                // The checked state is set only in batch mode, since the box is hidden otherwise.
                // Ids missing from the map count as unselected.
                boolean selected = selectionMap.get(id, Boolean.FALSE);
                holder.checkBox.setChecked(selected);
            }
        }

        /**
         * Every bind calls show or hide. Both return early when the visibility already matches, so
         * only rows that change mode animate.
         */
        private void updateCheckBoxAnimation(ViewHolder holder) {
            if (batchEditMode) {
                CheckBoxAnimator.showCheckBox(holder, this, true);
            } else {
                CheckBoxAnimator.hideCheckBox(holder, this, true);
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press enters batch mode with the pressed contact already selected. Returning
            // true consumes the event, so no click follows.
            batchEditMode = true;
            int identifier = passengers.get(position).getId();
            selectionMap.put(identifier, true);
            hideTopBar();
            initBottomBar();
            refreshList();
            return true;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            ContactPassenger passenger = passengers.get(position);
            if (batchEditMode) {
                ViewHolder holder = (ViewHolder) view.getTag();
                int identifer = passenger.getId();
                // In batch mode, the map entry and the box are flipped directly without a list
                // refresh. Deselected ids are deleted so that the map size stays equal to the
                // selected count.
                boolean currentSelected = selectionMap.get(identifer, Boolean.FALSE);
                currentSelected = !currentSelected;
                holder.checkBox.toggle();
                if (currentSelected) {
                    selectionMap.put(identifer, true);
                } else {
                    selectionMap.delete(identifer);
                }
                topBarController.updateTitle();
            } else {
                // In normal mode, the editor opens with the row position and that contact under
                // request code 201. onActivityResult later uses the returned position to update
                // the entry.
                Intent intent = new Intent(CommonContactListActivity.this, CommonContactEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("local_pos", position);
                bundle.putSerializable("passenger", passengers.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, 201);
            }
        }
    }

    /**
     * The mode travels from LoadParams to LoadResult, so the UI-thread step knows whether to
     * replace or append.
     */
    private class LoadPassengersTask extends AsyncTask<LoadParams, Integer, LoadResult> {
        @Override
        protected LoadResult doInBackground(LoadParams... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(final LoadResult result) {
            handleResult(result);
        }

        protected LoadResult loadInBackground(LoadParams... params) {
            LoadParams loadParams = params[0];
            LoadResult result = new LoadResult();
            result.mode = loadParams.mode;
            try {
                // A fixed 500 ms pause on the background thread comes before the database read.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            result.passengers = loadPassengersFromDb();
            return result;
        }

        protected void handleResult(final LoadResult result) {
            super.onPostExecute(result);

            // Replace mode keeps the current list when the result is null. Any other mode appends
            // the loaded contacts and shows a toast.
            if (result.mode == LOAD_REPLACE_MODE) {
                if (result.passengers != null) {
                    passengers = result.passengers;
                }
            } else {
                passengers.addAll(result.passengers);
                Toast.makeText(getApplicationContext(), "添加成功！", Toast.LENGTH_SHORT).show();
            }

            refreshList();
        }
    }

    /**
     * Caches a row's views. contentLayout is the part that CheckBoxAnimator slides, and the type
     * label is always set to the phone string.
     */
    class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView certificateTypeView;
        TextView mobileView;
        View contentLayout;

        public ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.check_box);
            contentLayout = view.findViewById(R.id.content_Layout);
            nameView = (TextView) view.findViewById(R.id.tv_passenger_name);
            certificateTypeView = (TextView) view.findViewById(R.id.tv_passenger_certificate_type);
            mobileView = (TextView) view.findViewById(R.id.tv_passenger_certificate_num);
            // 设置证件类型为手机号码
            certificateTypeView.setText(getResources().getString(R.string.phone));
        }
    }

    /**
     * Carries the load mode and the contacts read in the background back to the UI thread.
     */
    class LoadResult {
        int mode;
        List<ContactPassenger> passengers;
    }

    class LoadParams {
        int mode;

        public LoadParams(final int mode) {
            this.mode = mode;
        }
    }

    /**
     * Back action of the batch-style top bar; it leaves batch mode.
     */
    private class BatchExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            exitBatchMode();
        }
    }

    /**
     * Handles bottom-menu items by their tag and always reports them as handled. Delete removes
     * the selected ids and leaves batch mode inside deleteSelected. Batch enters the mode with
     * nothing selected.
     */
    private class MenuActionListener implements OnMenuItemClickListener {
        @Override
        public boolean onItemClick(MenuEntry item) {
            boolean handled = true;

            switch (item.getTag()) {
                case R.string.menu_add:
                    Intent intent = new Intent(CommonContactListActivity.this, CommonContactEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("local_pos", -1);
                    bundle.putSerializable("passenger", new ContactPassenger());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);
                    break;
                case R.string.menu_delete:
                    List<Integer> identifiers = getSelectedIds();
                    deleteSelected(identifiers);
                    break;
                case R.string.menu_batch:
                    batchEditMode = true;
                    hideTopBar();
                    initBottomBar();

                    refreshList();
                    break;
                default:
                    break;
            }
            return handled;
        }
    }
}
