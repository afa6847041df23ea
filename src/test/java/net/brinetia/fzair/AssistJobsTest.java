/*
 * Drives the recruitment, travel-assistant, news, feedback, share and contact screens under
 * Robolectric, then checks their views, the intents they start and what the test server's actions
 * recorded. Helpers build each activity from an Intent by resolving its component class, fill
 * TextViews from id/text pairs and click views inside freshly inflated adapter rows. Sub-forms run
 * by opening the intent their parent just started, saving, and passing the result code and Intent
 * back through receiveResult, as a real return would. Most tests log in first and seed server maps
 * keyed by user and campaign id.
 */
package net.brinetia.fzair;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import net.brinetia.fzair.assist.TripAssistActivity;
import net.brinetia.fzair.assist.WeatherActivity;
import net.brinetia.fzair.assist.ticket.TicketCheckActivity;
import net.brinetia.fzair.bean.RecruitUserInfoBean;
import net.brinetia.fzair.my.AttentionFZAirActivity;
import net.brinetia.fzair.my.ContactUsActivity;
import net.brinetia.fzair.my.FeedbackActivity;
import net.brinetia.fzair.my.ShareFZAirActivity;
import net.brinetia.fzair.my.about.AboutHomeActivity;
import net.brinetia.fzair.news.NewsActivity;
import net.brinetia.fzair.recruitment.RecruitFormActivity;
import net.brinetia.fzair.recruitment.RecruitFormBasicActivity;
import net.brinetia.fzair.recruitment.RecruitListActivity;
import net.brinetia.fzair.recruitment.RecruitResultActivity;
import net.brinetia.fzair.recruitment.RecruitStatementActivity;
import net.brinetia.fzair.server.OrderAction;
import net.brinetia.fzair.server.ResumAction;
import net.brinetia.fzair.server.SuggestionAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import photo.PhotoInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recruitment and the travel assistant and information screens. */
public class AssistJobsTest extends AppTest {

    /**
     * The Intent is explicit, bound to the test application context, so open can read the target
     * class back from its component name.
     */
    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // Takes the class from the Intent's component name so that intents the app itself starts
        // open the same way as those built here. setup() takes the activity through create, start
        // and resume and makes it visible. The cast to T is unchecked, so a wrong target type
        // fails at the caller with ClassCastException.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static void fill(Activity a, Object... idText) {
        // idText alternates an Integer view id and a String text. An odd-length array throws
        // ArrayIndexOutOfBoundsException on its last id, and an id whose view is not a TextView
        // throws ClassCastException.
        for (int i = 0; i < idText.length; i += 2) ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    /** Taps view viewId in row position of the list (rows bind their own click listeners). */
    private static void tapRow(Activity a, int listId, int position, int viewId) {
        // Asks the adapter for the row with a null convertView, so a new row is inflated and its
        // own listeners are bound in getView.
        AdapterView<?> l = list(a, listId);
        // performClick returns false when the view has no click listener, so the assertion fails
        // if the row never bound one.
        assertTrue(l.getAdapter().getView(position, null, l).findViewById(viewId).performClick());
    }

    /** Runs the sub-form the form just started, fills it, saves, and hands its result back. */
    private static void subForm(Activity form, Object... idText) throws Exception {
        // getNextStartedActivity removes the newest start from the queue, so the caller must
        // trigger the form's action just before this call.
        Intent started = shadowOf(form).getNextStartedActivity();
        Activity sub = open(started);
        fill(sub, idText);
        // The title bar's end view acts as the save button on these sub-forms.
        click(sub, R.id.tv_top_end_title);
        // Hands the sub-form's result code and data back to the form, as if the user had returned
        // from it.
        shadowOf(form).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /**
     * Builds a stored application in the shape ResumAction keeps. In these tests auditStatus 2
     * shows as not passed and 1 as passed on the result screen, and a save leaves 0.
     */
    private JSONObject application(String name, int auditStatus) throws Exception {
        return new JSONObject().put("cityId", "1").put("pic", "http://127.0.0.1:18080/img/resume_1.jpg").put("auditStatus", auditStatus)
                .put("auditRemark", "").put("basicInfo", new JSONObject().put("name", name).put("idNo", "350102199001011238").put("mobileNo", "13800138000"))
                .put("detailInfo", new JSONObject()).put("eduInfo", new JSONObject().put("school", "福州大学"))
                .put("workInfo", new JSONObject()).put("applyInfo", new JSONObject().put("applySite", "福州"));
    }

    @Test
    public void browseCampaignsAndOpenNotice() throws Exception {
        loginAs("test01", "abc123");
        // Applications are keyed "user/campaign id". Seeding one for campaign 1 makes that
        // campaign's notice offer a view of the existing application.
        server.action(ResumAction.class).applications.put("test01/1", application("张三", 0));
        Activity a = open(intent(RecruitListActivity.class));
        waitUntil(() -> list(a, R.id.lv_recruit).getAdapter() != null);
        // The server lists three campaigns, and the seeded application does not narrow the list
        // until the filter is switched on.
        assertEquals(3, list(a, R.id.lv_recruit).getAdapter().getCount());
        tapRow(a, R.id.lv_recruit, 0, R.id.lt_recruit);
        Intent notice = startedActivity(a);
        // Row 0 carries campaign id "1" as EXTRA_ID, matching the key of the seeded application.
        assertEquals("1", notice.getStringExtra("EXTRA_ID"));
        Activity n = open(notice);
        assertTrue(page((WebView) n.findViewById(R.id.web_view)).contains("乘务员招聘（福州站）"));
        // Because test01 has already applied, the button reads "view my application" instead of
        // offering a sign-up.
        assertEquals("查看我的报名信息", text(n, R.id.btn_sign_up));
        click(n, R.id.btn_sign_up);
        assertEquals(RecruitResultActivity.class.getName(), startedActivity(n).getComponent().getClassName());
    }

    @Test
    public void ownApplicationsStayFilteredOnReturn() throws Exception {
        loginAs("test01", "abc123");
        server.action(ResumAction.class).applications.put("test01/1", application("张三", 0));
        // The controller is kept so the test can pause and resume this same instance.
        ActivityController<RecruitListActivity> c = Robolectric.buildActivity(RecruitListActivity.class, intent(RecruitListActivity.class)).setup();
        Activity a = c.get();
        waitUntil(() -> rows(a, R.id.lv_recruit) == 3);
        // Tapping the title bar's end view narrows the list to test01's own applications, which is
        // one row here.
        click(a, R.id.tv_top_end_title);
        assertEquals(1, rows(a, R.id.lv_recruit));
        // The adapter object is remembered so the wait below can spot a reload by identity; the
        // row count alone would not change.
        Object shown = list(a, R.id.lv_recruit).getAdapter();
        // Back from another screen: onResume loads the list again.
        c.pause().resume();
        waitUntil(() -> list(a, R.id.lv_recruit).getAdapter() != shown);
        // After the reload the title still shows the "my applications" mode and the list stays
        // filtered to one row.
        assertEquals("我的报名", text(a, R.id.tv_top_middle_title));
        assertEquals(1, rows(a, R.id.lv_recruit));
    }

    @Test
    public void fillFormsWithPhoto() throws Exception {
        loginAs("test01", "abc123");
        RecruitFormActivity form = open(intent(RecruitFormActivity.class).putExtra("EXTRA_ID", "1"));
        // The action handlers take a View argument, and null stands in for the clicked view.
        form.actionBasicForm(null);
        // peek leaves the intent queued, so subForm can later take the same intent once the empty
        // save has been checked.
        Intent started = shadowOf(form).peekNextStartedActivity();
        RecruitFormBasicActivity basic = open(started);
        click(basic, R.id.tv_top_end_title);
        // Saving the empty basic form shows the missing-name prompt and keeps the screen open.
        assertEquals("请填写姓名", latestToast());
        assertFalse(basic.isFinishing());
        subForm(form, R.id.et_name, "李四", R.id.et_idno, "350102199001011238", R.id.et_nation, "汉", R.id.et_age, "22",
                R.id.tv_birth, "2002-01-01", R.id.tv_marry, "未婚", R.id.et_mobile, "13900139000", R.id.et_hometown, "福州",
                R.id.et_weight, "50", R.id.et_height, "168", R.id.et_email, "li@example.com");
        // Each action starts one sub-form, and subForm must follow it before the next action so
        // the right intent is popped.
        form.actionEduForm(null);
        subForm(form, R.id.et_school, "福州大学", R.id.et_major, "英语", R.id.tv_edu_status, "应届毕业生", R.id.tv_edu_level, "本科",
                R.id.tv_start_time, "2020-09-01", R.id.tv_end_time, "2024-07-01", R.id.tv_diploma_type, "全日制统招", R.id.tv_english_type, "无");
        form.actionApplyInfoForm(null);
        subForm(form, R.id.et_employ_station, "福州", R.id.tv_train_time, "2025-01-01", R.id.tv_employ_time, "2025-03-01");

        // A real PNG file is written to the cache dir so the path in the picker result points at a
        // readable image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(form, R.id.img_id_pic);
        // The photo dialog offers an album option, and clicking it starts the picker that is
        // answered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.lt_photo_album).performClick();
        Intent pick = startedActivity(form);
        // The picker answers with a list of PhotoInfo under "photos".
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(new PhotoInfo(photo.getPath())))));
        // The form then starts a further activity, whose result hands back the bitmap under
        // "data".
        shadowOf(form).receiveResult(startedActivity(form), Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        // One image stored on the test server shows that the picture was uploaded.
        waitUntil(() -> server.images.size() == 1);

        form.actionNext(null);
        Intent statement = startedActivity(form);
        // actionNext passes the collected application to the statement screen as a serialized
        // RecruitUserInfoBean under "json".
        RecruitUserInfoBean bean = (RecruitUserInfoBean) statement.getExtras().getSerializable("json");
        assertEquals("李四", bean.param.basicInfo.name);
        assertEquals("福州大学", bean.param.eduInfo.school);
        // picFile is filled from the uploaded picture.
        assertFalse(bean.param.picFile.isEmpty());
    }

    /** The statement screen as the forms open it, with 李四's application for a campaign. */
    private Activity statement(String cityId) throws Exception {
        // Builds the bean directly instead of going through the forms. picFile gets a fixed
        // non-empty string, and cityId selects the campaign.
        RecruitUserInfoBean bean = new RecruitUserInfoBean();
        bean.param.cityId = cityId;
        bean.param.picFile = "aGVsbG8=";
        bean.param.basicInfo.name = "李四";
        bean.param.basicInfo.idNo = "350102199001011238";
        bean.param.basicInfo.mobileNo = "13900139000";
        return open(intent(RecruitStatementActivity.class).putExtra("json", bean));
    }

    @Test
    public void submitApplication() throws Exception {
        loginAs("test01", "abc123");
        Activity a = statement("1");
        // The submission for campaign 1 is stored under "test01/1", and the screen closes and
        // opens the campaign list.
        click(a, R.id.btn_submit);
        waitUntil(a::isFinishing);
        JSONObject saved = server.action(ResumAction.class).applications.get("test01/1");
        assertEquals("李四", saved.getJSONObject("basicInfo").getString("name"));
        assertEquals(RecruitListActivity.class.getName(), startedActivity(a).getComponent().getClassName());
    }

    @Test
    public void seeAndEditResult() throws Exception {
        loginAs("test01", "abc123");
        // auditStatus 2 shows as not passed, which still allows editing; see applicationRules for
        // status 1.
        server.action(ResumAction.class).applications.put("test01/1", application("李四", 2));
        Activity a = open(intent(RecruitResultActivity.class).putExtra("EXTRA_ID", "1"));
        // The fields load asynchronously, so the test waits for the name before editing.
        waitUntil(() -> text(a, R.id.et_name).equals("李四"));
        assertEquals("审核未通过", text(a, R.id.tv_review_status));
        fill(a, R.id.et_mobile, "13700137000");
        click(a, R.id.tv_top_end_title);
        waitUntil(() -> "保存成功".equals(latestToast()));
        JSONObject saved = server.action(ResumAction.class).applications.get("test01/1");
        assertEquals("13700137000", saved.getJSONObject("basicInfo").getString("mobileNo"));
        // A save that changes only the phone number keeps the stored picture URL.
        assertEquals("http://127.0.0.1:18080/img/resume_1.jpg", saved.getString("pic"));
        // Saving resets the review status to 0.
        assertEquals(0, saved.getInt("auditStatus"));
    }

    @Test
    public void applicationRules() throws Exception {
        loginAs("test01", "abc123");
        // Campaign 2 is outside its application period, so the server refuses the submission and
        // stores nothing.
        Activity a = statement("2");
        click(a, R.id.btn_submit);
        waitUntil(() -> "该招聘不在报名时间内".equals(latestToast()));
        assertTrue(server.action(ResumAction.class).applications.isEmpty());

        server.action(ResumAction.class).applications.put("test01/1", application("李四", 1));
        Activity r = open(intent(RecruitResultActivity.class).putExtra("EXTRA_ID", "1"));
        waitUntil(() -> text(r, R.id.tv_review_status).equals("审核已通过"));
        // An application that has passed review (status 1) hides the save view, so it can no
        // longer be edited.
        assertEquals(View.GONE, r.findViewById(R.id.tv_top_end_title).getVisibility());
    }

    @Test
    public void tripAssistMenuOpensItsServices() throws Exception {
        Activity a = open(intent(TripAssistActivity.class));
        // The assistant grid has 11 entries, of which position 0 opens ticket check and position 2
        // opens the weather screen.
        assertEquals(11, list(a, R.id.gv_trip_assist).getAdapter().getCount());
        tapRow(a, R.id.gv_trip_assist, 0, R.id.lt_assist_item);
        assertEquals(TicketCheckActivity.class.getName(), startedActivity(a).getComponent().getClassName());
        tapRow(a, R.id.gv_trip_assist, 2, R.id.lt_assist_item);
        assertEquals(WeatherActivity.class.getName(), startedActivity(a).getComponent().getClassName());
    }

    @Test
    public void checkTicket() throws Exception {
        // One ticket segment, joined to the order's segment S1 through segmentId; the ticket check
        // looks up ticketNo.
        JSONObject seg = new JSONObject().put("ticketNo", "781-1000101").put("segmentId", "S1").put("flightNo", "FU6501").put("cabinClass", "Y")
                .put("depTime", "2025-06-01 08:00").put("netFare", "800").put("fuelTax", "0").put("airportTax", "50").put("ticketStatus", "OPEN_FOR_USE");
        server.action(OrderAction.class).orders.put("10001", new JSONObject().put("id", "10001")
                .put("segmentSets", new JSONArray().put(new JSONObject().put("segmentId", "S1").put("depName", "长乐机场").put("arrName", "首都机场")))
                .put("passengerSets", new JSONArray().put(new JSONObject().put("name", "张三").put("accompanyingPassengerSet", new JSONArray())
                        .put("passengerSegmentSet", new JSONArray().put(seg)))));
        Activity a = open(intent(TicketCheckActivity.class));
        // A ticket number that no order holds brings up the no-such-ticket toast.
        fill(a, R.id.et_flight_no, "781-1000199", R.id.et_passenger_name, "张三");
        click(a, R.id.btn_check);
        waitUntil(() -> "不存在此机票".equals(latestToast()));
        // Only the number changes; the passenger name entered above stays.
        fill(a, R.id.et_flight_no, "781-1000101");
        click(a, R.id.btn_check);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity info = open(startedActivity(a));
        assertEquals("张三", text(info, R.id.tv_name));
        assertEquals("781-1000101", text(info, R.id.tv_ticket_No));
        // The info screen lists one row for the ticket's single segment.
        assertEquals(1, list(info, R.id.lv_ticketinfo).getAdapter().getCount());
    }

    @Test
    public void weatherForecast() throws Exception {
        Activity a = open(intent(WeatherActivity.class));
        // Current conditions arrive asynchronously from the test server.
        waitUntil(() -> text(a, R.id.tv_now_tmp).equals("26°C"));
        AdapterView<?> days = list(a, R.id.gv_daily_forecast);
        assertEquals(5, days.getAdapter().getCount());
        // The first of the five daily cells is labelled "today".
        assertEquals("今天", ((TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.tv_week)).getText().toString());
    }

    @Test
    public void readNews() throws Exception {
        // NEW_TYPE selects the news list, which has three entries on the test server.
        Activity a = open(intent(NewsActivity.class).putExtra("type", NewsActivity.NEW_TYPE));
        waitUntil(() -> list(a, R.id.lv_simple_list).getAdapter() != null);
        assertEquals(3, list(a, R.id.lv_simple_list).getAdapter().getCount());
        tapRow(a, R.id.lv_simple_list, 0, R.id.lt_item_news);
        // Row 0 opens a page screen, passing the article's server URL as "url".
        assertEquals("http://127.0.0.1:18080/page/news_fuel", startedActivity(a).getStringExtra("url"));
    }

    @Test
    public void sendFeedback() throws Exception {
        Activity a = open(intent(FeedbackActivity.class));
        click(a, R.id.btn_submit);
        // An empty suggestion brings up the enter-feedback prompt and keeps the screen open.
        waitUntil(() -> "请输入您的意见或建议".equals(latestToast()));
        assertFalse(a.isFinishing());
        fill(a, R.id.et_suggestion, "希望增加更多航线");
        click(a, R.id.btn_submit);
        waitUntil(a::isFinishing);
        // The submitted text is the first suggestion the server recorded.
        assertEquals("希望增加更多航线", server.action(SuggestionAction.class).suggestions.get(0).getString("suggestion"));
    }

    @Test
    public void shareTheApp() throws Exception {
        Activity a = open(intent(ShareFZAirActivity.class));
        click(a, R.id.tv_share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.findViewById(R.id.tv_share_send).performClick());
        Intent chooser = startedActivity(a);
        // The send button wraps a share intent in a chooser; its text must contain the app's
        // package name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("pkgname=net.brinetia.fzair"));
    }

    @Test
    public void followAboutAndContactUs() throws Exception {
        Activity follow = open(intent(AttentionFZAirActivity.class));
        click(follow, R.id.rlt_weixin);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ClipboardManager clip = (ClipboardManager) follow.getSystemService(Context.CLIPBOARD_SERVICE);
        // Confirming the dialog copies the account name to the clipboard.
        assertEquals("example-account", clip.getText().toString());

        Activity about = open(intent(AboutHomeActivity.class));
        String hotline = text(about, R.id.tv_service_phone);
        // The hotline shown on the about screen must be all digits before it is compared with the
        // dial URIs.
        assertTrue(hotline.matches("\\d+"));
        // Pairs of an activity and its dial view across four screens. Each pair must start
        // ACTION_DIAL with the same "tel:" URI as the hotline on the about screen.
        Object[] buttons = {about, R.id.rlt_service_phone, open(intent(ContactUsActivity.class)), R.id.rlt_contact_us,
                open(intent(MainActivity.class)), R.id.img_call_phone, open(intent(MainFragmentActivity.class)), R.id.img_call_phone};
        for (int i = 0; i < buttons.length; i += 2) {
            Activity a = (Activity) buttons[i];
            click(a, (Integer) buttons[i + 1]);
            Intent dial = startedActivity(a);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + hotline, dial.getDataString());
        }
    }
}
