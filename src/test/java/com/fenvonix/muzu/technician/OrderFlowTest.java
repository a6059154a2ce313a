/*
 * Drives the technician's order work through the app's own screens against the shared server, and
 * each test reads and edits that server's state directly. Every test starts from the server's seed
 * data, which setUp restores, and most tests log in and press the work button first through
 * startAtWork. Location fixes enter through Android's LocationManager and orders through the push
 * SDK's custom-message broadcast. Each helper idles the main looper afterwards, so the app's
 * listeners and receivers have run before the test asserts. Server-side effects are checked on the
 * technician and first-order JSON objects from the server's state.
 */
package com.fenvonix.muzu.technician;

import static com.fenvonix.muzu.technician.AppDriver.waitFor;
import static com.fenvonix.muzu.technician.StartAndLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.MapView;
import com.fenvonix.muzu.technician.application.MuzuApp;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.ui.MainActivity;
import com.fenvonix.muzu.technician.ui.MapActivity;
import com.google.gson.JsonObject;

import efootbath.EfootbathServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Work status, pushed orders, grabbing and reporting, location, map, back key. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
    private EfootbathServer server;
    private MuzuApp app;
    /**
     * These are read from the server's state after the reset. Tests assert on them after the app's
     * requests, and edit them beforehand to shape what the server will answer.
     */
    private JsonObject technician;
    private JsonObject order;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        app = (MuzuApp) RuntimeEnvironment.getApplication();
        technician = server.state().getAsJsonObject("technician");
        // The first seeded order is the one that every push, grab and report in these tests refers
        // to.
        order = server.state().getAsJsonArray("orders").get(0).getAsJsonObject();
    }

    private MainActivity startAtWork() throws Exception {
        // This waits until login has finished and the technician is loaded, then taps work.
        // waitFor polls isWork while idling the looper, because the answer to the work request
        // arrives on that looper.
        MainActivity main = AppDriver.startLoggedIn();
        main.findViewById(R.id.order_btn_work).performClick();
        waitFor(main::isWork);
        return main;
    }

    /** A fix as the device gives it through Android's LocationManager. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The app's location client listens on the main looper, so the idle that follows is what
        // delivers this fix. If no listener is registered, the fix reaches nothing.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The open order pushed as the push SDK delivers it: a custom-message broadcast. */
    private void push() {
        // The extras copy the first order's fields. pepolenum takes the order's drivercount, which
        // the panel later shows as the number of people.
        JsonObject extras = new JsonObject();
        extras.add("orderid", order.get("id"));
        extras.addProperty("type", "1");
        extras.add("useMeid", order.get("useMeid"));
        extras.add("pepolenum", order.get("drivercount"));
        extras.add("longitude", order.get("longitude"));
        extras.add("latitude", order.get("latitude"));
        // The order's origin is sent as the message text and the JSON extras as the extra string.
        // Idling afterwards lets the app's receiver update the screen before the caller asserts.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, order.get("origin").getAsString())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(MainActivity main, int id) {
        // Returns the drawable resource that a view's background was inflated from. The tests use
        // it to tell the active button from the grayed one.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void goOnAndOffWork() throws Exception {
        MainActivity main = startAtWork();
        // After going to work, the server records jobstatus 1 and push stays on. The work button
        // turns gray and the off-work button becomes the active one.
        assertEquals(1, technician.get("jobstatus").getAsInt());
        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals(R.drawable.bg_gray_circle, background(main, R.id.order_btn_work));
        assertEquals(R.drawable.bg_circle, background(main, R.id.order_btn_afterwork));
        assertEquals("暂无订单", text(main, R.id.order_tv_noorder));
        ((TextView) main.findViewById(R.id.order_tv_noorder)).setText("");
        main.findViewById(R.id.order_btn_work).performClick(); // tapped again while at work
        waitFor(() -> text(main, R.id.order_tv_noorder).equals("暂无订单"));

        // Going off work sets jobstatus 0, stops push, swaps the two button backgrounds and leaves
        // no location listener registered.
        main.findViewById(R.id.order_btn_afterwork).performClick();
        waitFor(() -> !main.isWork());
        assertEquals(0, technician.get("jobstatus").getAsInt());
        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals(R.drawable.bg_circle, background(main, R.id.order_btn_work));
        assertEquals(R.drawable.bg_gray_circle, background(main, R.id.order_btn_afterwork));
        assertEquals("请先上班才能开始接单！", text(main, R.id.order_tv_noorder));
        assertTrue("location stopped", shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().isEmpty());
        // A fix sent after that has no listener to reach, so the seed technician, which has no
        // latitude, still has none.
        fix(39.9, 116.4);
        assertFalse("location stopped", technician.has("latitude"));
    }

    @Test
    public void eachFixAtWorkIsUploaded() throws Exception {
        startAtWork();
        fix(39.9, 116.4);
        waitFor(() -> technician.has("latitude"));
        assertEquals(116.4, technician.get("longitude").getAsDouble(), 1e-9);
        // Ten minutes of looper time pass before the second fix, so it comes well after the first
        // whatever minimum interval the app asked for. The wait then sees the new latitude
        // uploaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        fix(39.95, 116.45);
        waitFor(() -> technician.get("latitude").getAsDouble() == 39.95);
    }

    @Test
    public void pushedOrderShowsAtWork() throws Exception {
        MainActivity main = startAtWork();
        // Another package sends the app's own push action through its own context. The order panel
        // must stay hidden, showing that the app does not act on that broadcast from another app.
        PackageInfo other = new PackageInfo(); // another app on the device, without the app's permission
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(Constant.PUSH_MAIN_ACTION)
                .putExtra(Constant.PUSH_MESSAGE, "forged").putExtra(Constant.PUSH_CONTENT,
                        "{\"orderid\":\"9\",\"useMeid\":\"x\",\"pepolenum\":1,\"longitude\":0,\"latitude\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a forged push is not received", View.GONE, main.findViewById(R.id.order_rl_neworder).getVisibility());
        // The fix comes first so the panel has a position to measure from. The expected distance
        // text follows from this fix and the first order's coordinates.
        fix(39.91, 116.46);
        push();
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_rl_neworder).getVisibility());
        assertEquals(order.get("origin").getAsString(), text(main, R.id.order_tv_address));
        assertEquals("2人", text(main, R.id.order_tv_num));
        assertEquals("距离0.85km", text(main, R.id.order_tv_distance));
        assertEquals(R.drawable.bg_circle, background(main, R.id.order_btn_seize));
    }

    @Test
    public void pushedOrderIsIgnoredOffWork() throws Exception {
        MainActivity main = AppDriver.startLoggedIn();
        // The technician is logged in but never pressed work, so the push is dropped and the panel
        // stays hidden.
        push();
        assertEquals(View.GONE, main.findViewById(R.id.order_rl_neworder).getVisibility());
    }

    /**
     * This does not wait: the seize request is still in flight when the caller gets the activity
     * back.
     */
    private MainActivity grab() throws Exception {
        MainActivity main = startAtWork();
        push();
        main.findViewById(R.id.order_btn_seize).performClick();
        return main;
    }

    @Test
    public void grabShowsTheOrderAndDialsTheCustomer() throws Exception {
        MainActivity main = grab();
        // The result views exist only once the answer has been shown, so the wait checks that the
        // view is there before reading it. By then the server holds the order at status 1.
        waitFor(() -> main.findViewById(R.id.orderresult_tv_id) != null
                && text(main, R.id.orderresult_tv_id).equals("M201612170201"));
        assertEquals(1, order.get("status").getAsInt());
        assertEquals("2016-12-17 20:30", text(main, R.id.orderresult_tv_time));
        assertEquals("王女士", text(main, R.id.orderresult_tv_name));
        assertEquals(order.get("origin").getAsString(), text(main, R.id.orderresult_tv_address));
        assertEquals("13900000031", text(main, R.id.orderresult_tv_phone));
        assertEquals("￥  130", text(main, R.id.orderresult_tv_price));
        // Tapping the phone row starts a dial intent for the customer's number rather than placing
        // a call.
        main.findViewById(R.id.orderresult_ll_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000031", dial.getDataString());
    }

    @Test
    public void takenOrderShowsTheServersMessage() throws Exception {
        MainActivity main = startAtWork();
        push();
        // Marking the order taken after the push but before the seize makes the server refuse the
        // grab. The app shows the server's message in the no-order text and hides the panel.
        order.addProperty("status", 1);
        main.findViewById(R.id.order_btn_seize).performClick();
        waitFor(() -> text(main, R.id.order_tv_noorder).equals("该订单已被抢"));
        assertEquals(View.GONE, main.findViewById(R.id.order_rl_neworder).getVisibility());
    }

    @Test
    public void lowBalancePromptsToRechargeInsteadOfGrabbing() throws Exception {
        MainActivity main = startAtWork();
        // With the loaded deposit lowered to 99, the dialog is present straight after the tap
        // without any waiting. The server's order is still at status 0.
        app.getUserInfo().deposit = 99.0;
        push();
        main.findViewById(R.id.order_btn_seize).performClick();
        assertEquals("余额不足，无法接单", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(0, order.get("status").getAsInt());
    }

    private MainActivity grabAndConfirmReport() throws Exception {
        MainActivity main = grab();
        // Waits for the result screen's report button, confirms the report dialog, and then waits
        // for the payment screen to appear.
        waitFor(() -> main.findViewById(R.id.order_result_btn_submit) != null);
        main.findViewById(R.id.order_result_btn_submit).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.orderpayment_btn_submit) != null);
        return main;
    }

    @Test
    public void reportTheOrder() throws Exception {
        MainActivity main = grabAndConfirmReport();
        // Choosing the 55 option and submitting sends status 2, price "55" and pay type "1". The
        // app returns to the order screen and shows a toast, and the menu's service count rises
        // from the seed 12 to 13.
        main.findViewById(R.id.payfragment_rb_55).performClick();
        main.findViewById(R.id.orderpayment_btn_submit).performClick();
        waitFor(() -> main.findViewById(R.id.order_btn_work) != null);
        assertEquals(2, order.get("status").getAsInt());
        assertEquals("55", order.get("price").getAsString());
        assertEquals("1", order.get("payType").getAsString());
        assertEquals("报单成功！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(main, R.id.myinfo_tv_serve).equals("服务次数 13"));
    }

    @Test
    public void cashIsReportedAsCash() throws Exception {
        MainActivity main = grabAndConfirmReport();
        // Paying in cash reports price "0" with pay type "2" instead.
        main.findViewById(R.id.payfragment_rb_cash).performClick();
        main.findViewById(R.id.orderpayment_btn_submit).performClick();
        waitFor(() -> order.get("status").getAsInt() == 2);
        assertEquals("0", order.get("price").getAsString());
        assertEquals("2", order.get("payType").getAsString());
    }

    @Test
    public void unfinishedOrderIsResumedOnStart() throws Exception {
        // An order already at status 1, with this technician's phone as drivertel, counts as
        // theirs and unfinished. Startup therefore goes straight back to its result screen and
        // puts the technician at work.
        order.addProperty("status", 1);
        order.add("drivertel", technician.get("drivertel"));
        MainActivity main = AppDriver.startLoggedIn();
        waitFor(() -> main.findViewById(R.id.orderresult_tv_id) != null
                && text(main, R.id.orderresult_tv_id).equals("M201612170201"));
        assertTrue(main.isWork());
    }

    @Test
    public void mapShowsTheCurrentLocation() throws Exception {
        MainActivity main = startAtWork();
        fix(39.91, 116.46);
        // Robolectric only records the started intent, so the test builds MapActivity from it. The
        // map's centre must equal the last fix.
        main.findViewById(R.id.navi_iv_right).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        MapView mapView = map.findViewById(R.id.map_mapview);
        assertEquals(39.91, mapView.getMap().getCenter().latitude, 1e-9);
        assertEquals(116.46, mapView.getMap().getCenter().longitude, 1e-9);
    }

    @Test
    public void mapWithoutAFixSaysSo() {
        // With no fix since the reset, the map opens with a toast instead of a centre.
        Robolectric.buildActivity(MapActivity.class).setup();
        assertEquals("暂未获取到当前位置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAtWorkRefusesToQuit() throws Exception {
        MainActivity main = startAtWork();
        // The dialogs shown so far are counted first. This shows that the volume key adds none and
        // returns false, leaving that key to the system.
        int shown = ShadowDialog.getShownDialogs().size();
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("other keys still work", shown, ShadowDialog.getShownDialogs().size());
        // Pressing back while at work shows a dialog, and the activity stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("请先下班再退出！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backKeyOpensTheMenuThenQuitsOnASecondPress() throws Exception {
        MainActivity main = AppDriver.startLoggedIn();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press opens the side menu, which slides by scrolling. The loop advances
        // looper time in 30 frames of 16 ms, 480 ms in all, and calls computeScroll once per
        // frame.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        for (int frame = 0; frame < 30; frame++) { // the slide's animation frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getSlidingPaneLayout().computeScroll();
        }
        assertTrue(main.getSlidingPaneLayout().isOpen());
        // With the menu open, a press shows a toast and waits for a second press.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This sleeps a little over two seconds of real time, so the next press falls outside the
        // window. That press asks again and starts a new window, and the immediate fourth press
        // falls inside it, so the app quits.
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("a press after two seconds asks again", main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
