/*
 * Robolectric tests that drive the account screens of a logged-in app against a local server,
 * checking both the views and the state the server recorded. Each test starts from the main screen
 * and reaches its screen through the info menu or the More menu. It follows each screen change by
 * rebuilding the next activity from the last started intent. Replies arrive asynchronously, so
 * assertions on them wait in waitFor until the expected state appears.
 */
package com.fenvonix.muzu.technician;

import static com.fenvonix.muzu.technician.AppDriver.waitFor;
import static com.fenvonix.muzu.technician.StartAndLoginTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvonix.muzu.technician.application.MuzuApp;
import com.fenvonix.muzu.technician.ui.AboutActivity;
import com.fenvonix.muzu.technician.ui.BalanceActivity;
import com.fenvonix.muzu.technician.ui.BalanceDetailActivity;
import com.fenvonix.muzu.technician.ui.ChargeActivity;
import com.fenvonix.muzu.technician.ui.EditInfoActivity;
import com.fenvonix.muzu.technician.ui.FeedbackActivity;
import com.fenvonix.muzu.technician.ui.LoginActivity;
import com.fenvonix.muzu.technician.ui.MainActivity;
import com.fenvonix.muzu.technician.ui.MessageActivity;
import com.fenvonix.muzu.technician.ui.MessageDetailActivity;
import com.fenvonix.muzu.technician.ui.MoreActivity;
import com.fenvonix.muzu.technician.ui.MyOrdersActivity;
import com.fenvonix.muzu.technician.ui.ShareActivity;
import com.google.gson.JsonObject;

import efootbath.EfootbathServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Balance, recharge, messages, my orders, invite, feedback, agreement and about, update, log out, my info. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Server from AppDriver; its state() JSON holds recharges, feedback, the technician profile
     * and the edition that the assertions read or change.
     */
    private EfootbathServer server;
    /**
     * Main screen, already logged in, whose info list leads to every screen tested here.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        main = AppDriver.startLoggedIn();
    }

    /** Opens the screen that the activity started last, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Robolectric records started intents instead of launching them, so the intent is taken
        // from the shadow and its target class checked.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so requests sent in
        // onCreate are already under way on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Info list rows by position: 0 balance, 1 my orders, 2 messages, 3 invite, 4 more.
     */
    private <T extends Activity> T menu(int row, Class<T> screen) {
        ListView list = main.findViewById(R.id.myinfo_listview);
        list.performItemClick(null, row, row);
        return next(main, screen);
    }

    private MoreActivity more(int row) {
        // Each call opens a fresh More screen from main, then clicks the given row: 0 feedback, 1
        // agreement, 2 about, 3 update check.
        MoreActivity more = menu(4, MoreActivity.class);
        ListView list = more.findViewById(R.id.more_listview);
        list.performItemClick(null, row, row);
        // Returns the More screen, not the target, so callers pass it to next() or watch it for
        // dialogs and intents.
        return more;
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row view straight from the adapter, so the check does not depend on the
        // ListView having laid out its children.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void balanceAndItsDetail() throws Exception {
        BalanceActivity balance = menu(0, BalanceActivity.class);
        assertEquals("余额 ￥320.0", text(balance, R.id.balance_tv_balance));
        balance.findViewById(R.id.balance_ll_detail).performClick();
        ListView list = next(balance, BalanceDetailActivity.class).findViewById(R.id.balance_detail_listview);
        // The detail list loads asynchronously, so rows are read only after both entries have
        // arrived.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the 300 recharge and row 1 a 10 consumption.
        assertEquals("订单号：R201612100001", row(list, 0, R.id.balancedetail_listitem_tv_id));
        assertEquals("充值：300", row(list, 0, R.id.balancedetail_listitem_tv_amount));
        assertEquals("消费：10", row(list, 1, R.id.balancedetail_listitem_tv_amount));
    }

    @Test
    public void rechargeIsLeftUnpaid() throws Exception {
        BalanceActivity balance = menu(0, BalanceActivity.class);
        balance.findViewById(R.id.balance_btn_charge).performClick();
        ChargeActivity charge = next(balance, ChargeActivity.class);
        charge.findViewById(R.id.charge_btn_charge).performClick();
        // An empty amount is rejected before any request, so the toast can be checked at once.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) charge.findViewById(R.id.charge_et_amount)).setText("200");
        charge.findViewById(R.id.charge_btn_charge).performClick();
        // The expected text holds only if pay returned false, and the order number is the first
        // one the server issued.
        waitFor(() -> text(charge, R.id.charge_tv_result).equals("支付未完成，订单号：R00000001"));
        // The server kept the recharge with the entered amount and not paid, so the order was
        // created while payment stayed open.
        JsonObject recharge = server.state().getAsJsonArray("recharges").get(0).getAsJsonObject();
        assertEquals("200", recharge.get("money").getAsString());
        assertFalse(recharge.get("paid").getAsBoolean());
    }

    @Test
    public void messagesAndAMessagesDetail() throws Exception {
        MessageActivity messages = menu(2, MessageActivity.class);
        ListView list = messages.findViewById(R.id.message_listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 1, not row 0, is used so the detail check proves the clicked message is the one
        // passed on.
        assertEquals("冬季夜间上门服务请注意安全。", row(list, 1, R.id.message_listitem_content));
        list.performItemClick(null, 1, 1);
        assertEquals("冬季夜间上门服务请注意安全。",
                text(next(messages, MessageDetailActivity.class), R.id.message_detail_tv_content));
    }

    @Test
    public void myOrders() throws Exception {
        ListView list = menu(1, MyOrdersActivity.class).findViewById(R.id.my_orders_listview);
        // A single order is served; status 2 maps to 已完成, and people and cost get the 人 and ￥
        // added by MyOrdersActivity.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("订单号：M201612160200", row(list, 0, R.id.my_orders_tv_number));
        assertEquals("2016-12-16 19:00", row(list, 0, R.id.my_orders_tv_time));
        assertEquals("1人", row(list, 0, R.id.my_orders_tv_people));
        assertEquals("￥65", row(list, 0, R.id.my_orders_tv_cost));
        assertEquals("已完成", row(list, 0, R.id.my_orders_tv_status));
    }

    @Test
    public void inviteFriendsSharesTheInvitation() {
        ShareActivity share = menu(3, ShareActivity.class);
        share.findViewById(R.id.share_btn_share).performClick();
        // The started intent is the chooser, and the SEND intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackIsStoredAndEmptyTextRefused() throws Exception {
        FeedbackActivity feedback = next(more(0), FeedbackActivity.class);
        feedback.findViewById(R.id.feedback_btn_submit).performClick();
        // Blank text is refused without a request.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_et_content)).setText("希望增加夜间订单提醒");
        feedback.findViewById(R.id.feedback_btn_submit).performClick();
        // finish runs only in the success callback, so isFinishing marks the end of the round
        // trip.
        waitFor(feedback::isFinishing);
        assertEquals("希望增加夜间订单提醒", server.state().getAsJsonArray("feedback").get(0).getAsString());
    }

    @Test
    public void agreementAndAboutUs() {
        AboutActivity agreement = next(more(1), AboutActivity.class);
        // Row 1 takes the agreement branch of AboutActivity.
        assertEquals("用户协议", text(agreement, R.id.navi_tv_title));
        assertEquals(agreement.getString(R.string.agreement), text(agreement, R.id.about_tv_content));
        AboutActivity about = next(more(2), AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.navi_tv_title));
        // The about text contains the app name followed by the version name read from the package.
        assertTrue(text(about, R.id.about_tv_content).contains("沐足技师 1.0"));
    }

    @Test
    public void newerVersionOffersItsDownload() throws Exception {
        MoreActivity more = more(3);
        // The update check is asynchronous; the dialog appears only once the server's edition has
        // been compared.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close before reading the intent that its positive button
        // started.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent view = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The download link from the server is opened with ACTION_VIEW.
        assertEquals("http://127.0.0.1/muzu-technician-2.apk", view.getDataString());
    }

    @Test
    public void sameVersionIsTheNewest() throws Exception {
        // Changes the server's edition before the check runs, so the version seen matches the
        // app's and no dialog is offered.
        server.state().getAsJsonObject("edition").addProperty("newEdition", 1);
        more(3);
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutClearsTheLoginAndShowsLogin() {
        MoreActivity more = menu(4, MoreActivity.class);
        more.findViewById(R.id.more_btn_logout).performClick();
        // The login state is already cleared when the click returns, before any new screen is
        // built.
        assertFalse(MuzuApp.getInstance().isLogin());
        assertTrue(more.isFinishing());
        // next() asserts that LoginActivity was the screen started.
        next(more, LoginActivity.class);
    }

    @Test
    public void editMyInfo() throws Exception {
        main.findViewById(R.id.myinfo_ll_user).performClick();
        EditInfoActivity edit = next(main, EditInfoActivity.class);
        EditText name = edit.findViewById(R.id.edit_et_name);
        // The name is prefilled from the cached user info.
        assertEquals("李", name.getText().toString());
        name.setText("");
        edit.findViewById(R.id.navi_tv_right).performClick();
        // An empty name stops the save with a toast and no request.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        name.setText("周");
        edit.findViewById(R.id.edit_rb_female).performClick();
        edit.findViewById(R.id.edit_iv_pic).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File("src/main/res/drawable/star.png");
        // Delivers a file URI as the picker result, so onActivityResult decodes it and sets
        // mPicUri.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // With a picture chosen, save uploads it first and then updates the profile.
        edit.findViewById(R.id.navi_tv_right).performClick();
        waitFor(edit::isFinishing);
        JsonObject technician = server.state().getAsJsonObject("technician");
        // Female was selected, so driversex was sent as 0.
        assertEquals(0, technician.get("driversex").getAsInt());
        // portraiturl is the path the upload returned, not the earlier value.
        assertEquals("upload/1.png", technician.get("portraiturl").getAsString());

        try (InputStream uploaded = new URL(server.url() + "/upload/1.png").openStream()) {
            // The served bytes equal the picked file, so the whole stream was uploaded.
            assertArrayEquals(Files.readAllBytes(picked.toPath()), uploaded.readAllBytes());
        }
        // The main screen reloads after the broadcast and shows the new name followed by 女士 for
        // the female sex.
        waitFor(() -> text(main, R.id.myinfo_tv_username).equals("周女士"));
    }
}
