/*
 * Lists contacts (name and mobile) stored in the local xUtils DbUtils database. The "label" extra
 * picks mode 0, a plain list, or mode 1, a pick list with a confirm button. Tapping a row or the
 * add button opens CommonContactEditActivity with request code 200, passing the row position (or
 * -1 for a new contact) and the passenger. Its result is applied in onActivityResult. The
 * passengers list is shared by the adapter, the row click handler, the confirm button and the
 * result handler, so a position sent back by the edit screen indexes it directly. In pick mode,
 * confirm returns the chosen contact to the caller with result code 99.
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
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.ContactPassengerAdapter;
import net.brinetia.fzair.air.FillOrderActivity;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.ContactPassenger;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

/**
 * 乘机人
 */
public class CommonContactActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds the rows shown by the adapter. It starts empty so the adapter and loops work even if
     * the database read fails.
     */
    private List<ContactPassenger> passengers=new ArrayList<ContactPassenger>();//乘机人
    private LinearLayout emptyView,addButton;//无记录布局容器、添加按钮
    private RelativeLayout topBar;//标题栏布局容器
    private ContactPassengerAdapter adapter;//数据适配器
    private ListView contactListView;//乘机人列表
    private TextView titleView;//标题
    /**
     * A "label" value other than 0 or 1 leaves the title at its layout default and still hides the
     * confirm button in onResume.
     */
    private int mode=0;//页面显示模式，0--常用联系人；1--选择联系人
    private Button sureButton;//确定按钮
    private ImageView returnButton;//返回按钮
    private DbUtils dbUtils;//数据库操作

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_contact;
    }

    /**
     * 重写父方法，实现控件初始化逻辑
     */
    @Override
    protected void initView() {
        // The starting intent must carry extras. If the "label" key is missing, getInt returns 0,
        // which means plain list mode.
        mode=getIntent().getExtras().getInt("label");
        // If either the ACCOUNT or the TOKEN preference is missing, the login screen opens with
        // request code 1000. Setup still goes on below, and a login result is ignored by
        // onActivityResult unless it carries result code 200.
        if(!PrefsUtil.contains(this, "ACCOUNT") || !PrefsUtil.contains(this,"TOKEN")){
            ToastUtil.show(this,R.string.no_login);
            startActivityForResult(new Intent(this,LoginActivity.class),1000);
        }
        dbUtils=DbUtils.create(this);
        try {
            // findAll can return null when nothing is stored. It is swapped for an empty list so
            // the adapter never gets null. On a DbException the initial empty list stays.
            passengers=dbUtils.findAll(ContactPassenger.class);
            if(passengers==null){
                passengers=new ArrayList<ContactPassenger>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        bindViews();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs after initViews, so emptyView is already bound; the confirm button is shown only
        // in pick mode when the list has rows.
        if (emptyView.getVisibility()==View.VISIBLE || mode!=1) {
            sureButton.setVisibility(View.GONE);
        }else{
            sureButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重写初始化沉浸式状态栏的方法
     */
    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // topBar is bound in bindViews and is used here as the view the immersive status bar is
        // laid out against.
        statusBar.titleBar(topBar).init();
    }

    /**
     * 初始化控件，准备渲染数据
     */
    private void bindViews() {
        returnButton  = (ImageView) findViewById(R.id.img_return);
        addButton     = (LinearLayout) findViewById(R.id.img_add);
        sureButton    = (Button) findViewById(R.id.btn_sure);
        titleView     = (TextView) findViewById(R.id.tv_top_middle_title);
        contactListView = (ListView) findViewById(R.id.my_contact_listview);
        emptyView     = (LinearLayout) findViewById(R.id.lt_no_contacts);
        topBar        = (RelativeLayout) findViewById(R.id.rlt_topbar);
        // The ListView shows emptyView whenever the adapter has no rows. onResume reads that
        // visibility to decide whether the confirm button appears.
        contactListView.setEmptyView(emptyView);//设置无记录布局
        returnButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        //修改标题
        if(mode==1){
            titleView.setText(R.string.select_contacts);
            sureButton.setVisibility(View.VISIBLE);
        }else if (mode==0) {
            titleView.setText(R.string.air_contacts);
        }
         // The adapter gets this same list instance and the mode, so edits made in place in
         // passengers show after notifyDataSetChanged.
         adapter=new ContactPassengerAdapter(this,passengers,mode);
        contactListView.setAdapter(adapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getApplication(), CommonContactEditActivity.class);
                Bundle bundle=new Bundle();
                // The edit screen sends this index back as "passenger_pos", and onActivityResult
                // uses it to find the row to change.
                bundle.putInt("local_pos",position);
                bundle.putSerializable("passenger",(Serializable) passengers.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent,200);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_add :
                Intent intent=new Intent(getApplication(), CommonContactEditActivity.class);
                Bundle bundle=new Bundle();
                // A position of -1 tells onActivityResult to save a new row instead of editing an
                // existing one.
                bundle.putInt("local_pos",-1);
                bundle.putSerializable("passenger",new ContactPassenger());
                intent.putExtras(bundle);
                startActivityForResult(intent,200);
                break;
            case R.id.img_return:
                finish();
                break;
            case R.id.btn_sure:
                ContactPassenger passenger=new ContactPassenger();
                // Every row is checked, and each flagged one overwrites the same object. With rows
                // 1 and 3 flagged, row 3's name and mobile are returned. With none flagged, an
                // empty ContactPassenger is returned.
                for (int i=0;i<passengers.size();i++){
                    if(passengers.get(i).isFlag()){
                        passenger.setName(passengers.get(i).getName());
                        passenger.setMobile(passengers.get(i).getMobile());
                        CallerLogUtil.logErrorWithCaller(passenger.toString());
                    }
                }
                Intent intent1=new Intent(getApplication(),FillOrderActivity.class);
                Bundle bundle1=new Bundle();
                bundle1.putSerializable("selectContactList", passenger);
                intent1.putExtras(bundle1);
                // Code 99 and the "selectContactList" key are what the caller reads back. Only a
                // single contact is sent.
                setResult(99,intent1);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying data with result code 200, which the edit screen sets on a valid
        // save, are applied. A back press on that screen sends no data and is ignored here.
        if(data!=null&&resultCode==200){
            int passengerPos=data.getExtras().getInt("passenger_pos");
            String editName=data.getExtras().getString("editName");
            String editMobileNo=data.getExtras().getString("editMobileNo");
            CallerLogUtil.logErrorTagged("=======1=====",editName+editMobileNo);
            if(passengerPos==-1){
                ContactPassenger passenger1=new ContactPassenger();
                passenger1.setName(editName);
                passenger1.setMobile(editMobileNo);
                CallerLogUtil.logErrorTagged("=====2=======",editName+editMobileNo);
                try {
                    // A new contact is saved right away, then the list is reloaded so the new
                    // row carries the id the database gave it before the updateAll below.
                    dbUtils.save(passenger1);
                    passengers = dbUtils.findAll(ContactPassenger.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The list object was replaced by findAll, so the adapter must be given the new
                // instance or it would keep showing the old rows.
                adapter.setPassengers(passengers);
            }else{
                // Edits the existing row in memory. The database write happens in the updateAll
                // call just below.
                passengers.get(passengerPos).setName(editName);
                passengers.get(passengerPos).setMobile(editMobileNo);
            }
            try {
                // Writes every row in the list back, including unchanged ones, so the database
                // matches what is shown.
                dbUtils.updateAll(passengers);
            } catch (DbException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }

    }
}
