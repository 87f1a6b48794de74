/*
 * Runs the Recharge tab and the screens it leads to under Robolectric. Each flow taps a view,
 * takes the Intent the tap started with started, launches it through AppDriver with next, and
 * hands finished screens' results back to their caller with returnResult. Sign-in state lives in
 * the SETTING_PRE keys the helpers read and write, and the backend is also called directly through
 * api, both to set up sessions and orders and to check what the app sent. The static
 * IWXAPI.sAuthErrCode and sPayErrCode decide which answer each sign-in or payment gets, and setUp
 * resets them before every test.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltetra.mytube.activity.event.EventLoginStatus;
import com.seltetra.util.Utils;
import com.tubicast.R;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import okhttp3.Request;
import unnamed.IWXAPI;

/**
 * The Recharge tab, WeChat sign-in, buying, WeChat Pay, orders and the picture guide, on the
 * backend and WeChat stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RechargeTest {
    private static final String API = "http://api.backend.example/KXGApi/";
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Activities of earlier tests stay subscribed to the one static bus, and Glide keeps loads
        // whose answers the main looper dropped between tests.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        // An auth code of 0 lets sign-in succeed, which the tab login test relies on; a pay code
        // of -2 gives the cancelled toast the guest purchase test waits for without setting it.
        IWXAPI.sAuthErrCode = 0;
        IWXAPI.sPayErrCode = -2;
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Fails with "timed out" if the condition is still false when AppDriver.idleUntil reaches
        // its 10000 limit.
        assertTrue("timed out", AppDriver.idleUntil(condition, 10000));
    }

    private static Intent started(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the one-element array keeps the
        // Intent from the poll that found it; a lambda cannot assign a local variable.
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Activity next(Activity from) throws Exception {
        return AppDriver.start(started(from));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles the main looper after the tap so the work the click posts runs before the test
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a, int id, int rows) throws Exception {
        RecyclerView rv = a.findViewById(id);
        until(() -> rv.getChildCount() == rows);
        return rv;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("SETTING_PRE", Context.MODE_PRIVATE);
    }

    private static JSONObject api(String query) throws Exception {
        // Sends a synchronous GET through the app's shared OkHttp client and parses the body as a
        // JSON object; a body that is not a JSON object throws JSONException.
        return new JSONObject(Utils.sOkHttpClient.newCall(new Request.Builder().url(API + query).build()).execute().body().string());
    }

    /** Hands the child's result back to the activity that asked for it, as Android does. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must have finished, which is when its result code and Intent are final.
        assertTrue(child.isFinishing());
        ShadowActivity.IntentForResult request;
        // Drains the parent's record of launches until one targets the child's class, dropping
        // earlier entries; if the record runs out first, request is null and the loop condition
        // throws.
        do {
            request = shadowOf(parent).getNextStartedActivityForResult();
        } while (!request.intent.getComponent().getClassName().equals(child.getClass().getName()));
        // Plain startActivity is recorded with request code -1, so a negative code means the child
        // was never started for a result.
        assertTrue("not started for a result", request.requestCode >= 0);
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private String auth() {
        SharedPreferences p = prefs();
        // Before sign-in each value is empty, giving userId=&device_id=&sessionId=.
        return "userId=" + p.getString("wx_userid", "") + "&device_id=" + p.getString("wx_deviceid", "")
                + "&sessionId=" + p.getString("wx_sessionid", "");
    }

    /** A user signed in earlier: the backend knows them and the app holds their session. */
    private void signedIn() throws Exception {
        JSONObject user = api("login?code=t" + System.nanoTime() + "&device_id=dev").getJSONObject("userInfo");
        prefs().edit().putString("wx_userid", user.getString("userId")).putString("wx_deviceid", "dev")
                .putString("wx_sessionid", user.getString("sessionId")).commit();
    }

    /** Taps sign-in on the login screen; the WeChat stand-in answers through WXEntryActivity. */
    private static void signIn(Activity login) throws Exception {
        click(login, R.id.wx_login_btn);
        next(login);
        until(login::isFinishing);
    }

    private Activity items(int site) throws Exception {
        // items(2), for example, opens entryId 2 named Demo2, which the account field's hint
        // repeats.
        return AppDriver.start(new Intent(app, ChargeListActivity.class).putExtra("entryId", site).putExtra("entrySite", "Demo" + site));
    }

    /** Taps Buy on a row of the item list and asks for a count of 1. */
    private static void buyOneCard(Activity items, int row) throws Exception {
        // Requires the four rows of site 1, the only site this file buys cards from.
        list(items, R.id.rv_charge_list, 4).getChildAt(row).findViewById(R.id.tv_charge_act).performClick();
        Activity count = next(items);
        click(count, R.id.tv_confirm);
        // The count screen finishes on confirm, and its count reaches the item list through
        // returnResult.
        returnResult(items, count);
    }

    private static MainActivity rechargeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_recharge);
        return main;
    }

    @Test
    public void rechargeTabShowsGuestOrUserAndPlatformsAndOpensItemsAndOrders() throws Exception {
        MainActivity main = rechargeTab();
        assertTrue(main.findViewById(R.id.recharge_youke_rl).isShown());
        assertFalse(main.findViewById(R.id.recharge_wx_login_ll).isShown());
        RecyclerView grid = list(main, R.id.recharge_platform_rv, 4);
        assertEquals("Demo音乐会员", ((TextView) grid.getChildAt(1).findViewById(R.id.name_tv)).getText());
        grid.getChildAt(1).performClick();
        Intent items = started(main);
        assertEquals(ChargeListActivity.class.getName(), items.getComponent().getClassName());
        // Row 1 of the platform grid opens ChargeListActivity with entryId 2 and its displayed
        // name as entrySite.
        assertEquals(2, items.getIntExtra("entryId", 0));
        assertEquals("Demo音乐会员", items.getStringExtra("entrySite"));
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_recharge, 0);
        assertEquals(OrderListActivity.class.getName(), started(main).getComponent().getClassName());

        // Storing only the name and avatar is enough for the rebuilt tab to show the user; the
        // avatar loads later, hence the wait on the drawable.
        prefs().edit().putString("wx_name", "Ann").putString("wx_icon", API + "img/avatar.png").commit();
        main = rechargeTab();
        assertFalse(main.findViewById(R.id.recharge_youke_rl).isShown());
        assertEquals("Ann", text(main, R.id.wx_name));
        ImageView icon = main.findViewById(R.id.wx_icon);
        until(() -> icon.getDrawable() != null);
    }

    @Test
    public void weChatLoginFromTheTabSavesTheUserAndShowsIt() throws Exception {
        MainActivity main = rechargeTab();
        click(main, R.id.recharge_btn_login);
        signIn(next(main));
        assertEquals(app.getString(R.string.wx_login_success), toast());
        String name = prefs().getString("wx_name", "");
        assertTrue(name.startsWith("微信用户"));
        assertEquals(API + "img/avatar.png", prefs().getString("wx_icon", ""));
        // The backend accepts the stored user, device and session for an order list, so what the
        // login saved matches an account it knows; the tab that started the login then updates
        // without being rebuilt.
        assertEquals("success", api("orderList?" + auth()).getString("msg"));
        assertTrue(main.findViewById(R.id.recharge_wx_login_ll).isShown());
        assertEquals(name, text(main, R.id.wx_name));
    }

    @Test
    public void cancelledRefusedOrRejectedLoginShowsItsToastAndSavesNothing() throws Exception {
        Activity login = AppDriver.start(new Intent(app, WXLoginActivity.class));
        EventLoginStatus rejected = new EventLoginStatus();
        // An empty code posted on the bus counts as a rejected login and gives the fail toast
        // without any WeChat step; in the loop, -2 yields the cancel toast and -4 the fail toast.
        rejected.code = "";
        EventBus.getDefault().post(rejected);
        until(login::isFinishing);
        assertEquals(app.getString(R.string.wx_login_fail), toast());
        int[][] answers = {{-2, R.string.wx_login_cancel}, {-4, R.string.wx_login_fail}};
        for (int[] answer : answers) {
            IWXAPI.sAuthErrCode = answer[0];
            signIn(AppDriver.start(new Intent(app, WXLoginActivity.class)));
            assertEquals(app.getString(answer[1]), toast());
        }
        // Joining the two values proves both are still empty after all three attempts.
        assertEquals("", prefs().getString("wx_sessionid", "") + prefs().getString("wx_name", ""));
    }

    @Test
    public void guestBuysCardsLogsInOnTheWayAndCancelledPayLeavesTheOrderUnpaid() throws Exception {
        Activity items = items(1);
        RecyclerView rows = list(items, R.id.rv_charge_list, 4);
        assertEquals("视频月卡卡密19.8元", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_charge_item)).getText());
        rows.getChildAt(0).findViewById(R.id.tv_charge_act).performClick();
        Activity count = next(items);
        // After one reduce the count reads 1; two adds and a reduce then take it to 3 and back to
        // 2, the count the order is priced on.
        click(count, R.id.wx_reduce);
        assertEquals("1", text(count, R.id.wx_tv));
        click(count, R.id.wx_add);
        click(count, R.id.wx_add);
        click(count, R.id.wx_reduce);
        assertEquals("2", text(count, R.id.wx_tv));
        click(count, R.id.tv_confirm);
        returnResult(items, count);
        // As a guest the list asks for sign-in before paying; the login result sends the list on
        // to payment.
        Activity login = next(items);
        signIn(login);
        returnResult(items, login);
        next(items);
        // The default pay code of -2 ends payment with the cancelled toast.
        until(() -> app.getString(R.string.wx_pay_cancel).equals(toast()));

        Activity orders = AppDriver.start(new Intent(app, OrderListActivity.class));
        View row = list(orders, R.id.rv_order_list, 1).getChildAt(0);
        assertEquals("视频月卡卡密", ((TextView) row.findViewById(R.id.tv_order_title)).getText());
        assertEquals("未完成", ((TextView) row.findViewById(R.id.tv_order_status)).getText());
        // Two cards at the 19.8 shown in the row title make 39.6.
        assertEquals(39.6, api("orderList?" + auth()).getJSONArray("orderList").getJSONObject(0).getDouble("amount"), 0.001);
    }

    @Test
    public void paidCardOrderReachesStatus6AndTheReceiptListsItsCodes() throws Exception {
        signedIn();
        IWXAPI.sPayErrCode = 0;
        Activity items = items(1);
        buyOneCard(items, 0);
        // The pay Intent is held back until the backend has the order marked paid through
        // test/pay.
        Intent pay = started(items);
        String orderId = api("orderList?" + auth()).getJSONArray("orderList").getJSONObject(0).getString("orderId");
        api("test/pay?orderId=" + orderId);
        AppDriver.start(pay);
        Activity receipt = next(items);
        assertEquals("已完成", text(receipt, R.id.tv_status));
        assertEquals(orderId, text(receipt, R.id.tv_no));
        list(receipt, R.id.rv_cardMi, 1);
        assertTrue(receipt.findViewById(R.id.btn_copy).isShown());

        // A second purchase whose payment fails shows its own state, not the first order's.
        IWXAPI.sPayErrCode = -1;
        buyOneCard(items, 0);
        // Starts the payment screen, which fails under code -1 and leads on to the receipt.
        next(items);
        receipt = next(items);
        assertEquals(app.getString(R.string.wx_pay_fail), toast());
        assertEquals("未完成", text(receipt, R.id.tv_status));
    }

    @Test
    public void accountItemAsksForTheAccountTwice() throws Exception {
        signedIn();
        Activity items = items(2);
        list(items, R.id.rv_charge_list, 2).getChildAt(1).findViewById(R.id.tv_charge_act).performClick();
        Activity account = next(items);
        EditText first = account.findViewById(R.id.tv_account_edt);
        EditText again = account.findViewById(R.id.tv_account_reedt);
        assertEquals("Your Demo2 account", first.getHint().toString());
        // Confirming with both fields empty shows the account_input_re toast; mismatched fields
        // show account_input_error.
        click(account, R.id.tv_confirm);
        assertEquals(app.getString(R.string.account_input_re), toast());
        first.setText("ann+tv&jerry@example.com");
        again.setText("Ann02");
        click(account, R.id.tv_confirm);
        assertEquals(app.getString(R.string.account_input_error), toast());
        // This differs from the first entry only in letter case and is accepted, so the comparison
        // ignores case; the order keeps the first field as typed, with + and & intact.
        again.setText("ANN+TV&JERRY@example.com");
        click(account, R.id.tv_confirm);
        returnResult(items, account);
        next(items);
        JSONObject order = api("orderList?" + auth()).getJSONArray("orderList").getJSONObject(0);
        assertEquals("ann+tv&jerry@example.com", order.getString("recharge_account"));
        assertEquals("音乐月卡直充", order.getString("site_recharge_title"));
        // Its receipt has no card codes to copy.
        Activity orders = AppDriver.start(new Intent(app, OrderListActivity.class));
        list(orders, R.id.rv_order_list, 1).getChildAt(0).performClick();
        Activity receipt = next(orders);
        // The receipt loads its status after opening, so the test waits for text before checking
        // the copy button.
        until(() -> !text(receipt, R.id.tv_status).isEmpty());
        assertFalse(receipt.findViewById(R.id.btn_copy).isShown());
    }

    @Test
    public void cancelledLoginDuringAPurchaseEndsTheWaitAndAsksNoMore() throws Exception {
        Activity items = items(1);
        buyOneCard(items, 0);
        Activity login = next(items);
        IWXAPI.sAuthErrCode = -2;
        signIn(login);
        returnResult(items, login);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Real time passes and the looper runs again so any late answer could start a screen; none
        // may.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(items).getNextStartedActivity());
    }

    @Test
    public void orderListShowsNewestFirstAndAPaidCardReceiptCopiesItsCodes() throws Exception {
        signedIn();
        // Two orders are placed directly: two month video cards with recharge_type 1, then a month
        // music top-up with type 4 for account Ann01; only the card order is paid.
        String card = api("create_order?" + auth() + "&site_recharge_id=video_card_month&card_num=2&recharge_account=&recharge_type=1")
                .getJSONObject("order").getString("orderId");
        api("create_order?" + auth() + "&site_recharge_id=music_topup_month&card_num=1&recharge_account=Ann01&recharge_type=4");
        api("test/pay?orderId=" + card);
        Activity orders = AppDriver.start(new Intent(app, OrderListActivity.class));
        RecyclerView rows = list(orders, R.id.rv_order_list, 2);
        // The later music order lists first and stays unpaid; the card order below shows the paid
        // status and a time, and its receipt shows the amount 2 × 19.8.
        assertEquals("音乐月卡直充", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_order_title)).getText());
        assertEquals("未完成", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_order_status)).getText());
        assertEquals("已完成", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_order_status)).getText());
        assertFalse(((TextView) rows.getChildAt(1).findViewById(R.id.tv_order_time)).getText().toString().isEmpty());
        rows.getChildAt(1).performClick();
        Activity receipt = next(orders);
        assertEquals("已完成", text(receipt, R.id.tv_status));
        assertTrue(text(receipt, R.id.tv_currency).endsWith("39.6"));
        list(receipt, R.id.rv_cardMi, 2);
        click(receipt, R.id.btn_copy);
        JSONArray codes = api("cardmi?" + auth() + "&orderId=" + card).getJSONArray("cardmiList");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts each card_pwd on its own line in the backend's order, and the toast
        // is formatted with the count 2.
        assertEquals(codes.getJSONObject(0).getString("card_pwd") + "\n" + codes.getJSONObject(1).getString("card_pwd"), clip.getText().toString());
        assertEquals(app.getString(R.string.copy_cardMi, 2), toast());
    }

    @Test
    public void orderListWithoutASessionAsksToLogInAndReloadsAfter() throws Exception {
        Activity orders = AppDriver.start(new Intent(app, OrderListActivity.class));
        Activity login = next(orders);
        signIn(login);
        returnResult(orders, login);
        // After the login result the list reloads; the new user has no orders, so the empty view
        // shows.
        until(() -> orders.findViewById(R.id.ll_order_null).isShown());
    }

    @Test
    public void pictureGuideStepsThroughItsThreePictures() throws Exception {
        MainActivity main = rechargeTab();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_guide, 0);
        Activity step = next(main);
        int[] pictures = {R.drawable.c1, R.drawable.c2, R.drawable.c3};
        // Each step must be Charge1Activity to Charge3Activity in turn, show the same toolbar
        // title and carry the matching picture; pictures are compared by colour, so each must be a
        // ColorDrawable or the cast throws.
        for (int i = 0; i < 3; i++) {
            assertEquals("Charge" + (i + 1) + "Activity", step.getClass().getSimpleName());
            assertEquals("充值中心", text(step, R.id.tv_title_toolbar));
            assertEquals(((ColorDrawable) app.getDrawable(pictures[i])).getColor(),
                    ((ColorDrawable) step.findViewById(R.id.tmp_iv).getBackground()).getColor());
            // Tapping the picture opens the next step, except on the third, which is the last.
            if (i < 2) {
                click(step, R.id.tmp_iv);
                step = next(step);
            }
        }
    }
}
