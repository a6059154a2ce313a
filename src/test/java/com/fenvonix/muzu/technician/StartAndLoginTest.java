/*
 * Checks startup, login and the main screen's menu against the shared server, which setUp puts
 * back at its seed data before each test. Login goes through the login screen's fields and button.
 * Answers arrive on the main looper, so tests wait for results with waitFor instead of asserting
 * at once. Cases that need other values, such as a low balance, edit the server's technician
 * before starting.
 */
package com.fenvonix.muzu.technician;

import static com.fenvonix.muzu.technician.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.fenvonix.muzu.technician.application.MuzuApp;
import com.fenvonix.muzu.technician.constant.Constant;
import com.fenvonix.muzu.technician.ui.ChargeActivity;
import com.fenvonix.muzu.technician.ui.LoginActivity;
import com.fenvonix.muzu.technician.ui.MainActivity;
import com.fenvonix.muzu.technician.util.SPUtil;

import efootbath.EfootbathServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, and the technician on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private EfootbathServer server;
    private MuzuApp app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        app = (MuzuApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startSavesPushIdAndOpensLoginWhenLoggedOut() {
        // No login is saved, so the main screen starts the login screen. A non-empty push id must
        // already be stored by the time it does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((String) SPUtil.getData(app, Constant.SP_PUSH_ID, "")).isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginSavesTheLoginAndAsksForReload() throws Exception {
        // A successful login finishes the login screen and marks the app logged in with the seed
        // user id 1001. The first broadcast sent is the request to reload the user info.
        LoginActivity login = AppDriver.logIn(AppDriver.PHONE, AppDriver.PASSWORD);
        waitFor(login::isFinishing);
        assertTrue(app.isLogin());
        assertEquals("1001", app.getUserID());
        assertEquals(Constant.RELOAD_USERINFO_ACTION,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = AppDriver.logIn(AppDriver.PHONE, "wrong");
        // The answer is asynchronous, so the test waits for any toast to appear. Afterwards the
        // screen stays open and nobody is logged in.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(app.isLogin());
    }

    @Test
    public void emptyFieldIsRefusedWithoutARequest() {
        // With a field empty, the toast is present straight after the click with no waiting, and
        // the screen stays open.
        LoginActivity login = AppDriver.logIn(AppDriver.PHONE, "");
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void menuShowsTheTechnician() throws Exception {
        MainActivity main = AppDriver.startLoggedIn();
        assertEquals("李先生", text(main, R.id.myinfo_tv_username));
        // There are five children in the stars row, and the praise and service counts come from
        // the seed technician.
        assertEquals(5, ((LinearLayout) main.findViewById(R.id.myinfo_ll_start)).getChildCount());
        assertEquals("好评 9", text(main, R.id.myinfo_tv_praise));
        assertEquals("服务次数 12", text(main, R.id.myinfo_tv_serve));
        ImageView portrait = main.findViewById(R.id.myinfo_iv_pic);
        // The portrait loads on a background thread and is posted back to the view, so the test
        // waits until the drawable is no longer the default.
        waitFor(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.user_default);
        ListView menu = main.findViewById(R.id.myinfo_listview);
        // The first menu item shows the balance of 320.0, and at that amount no balance dialog
        // appears.
        assertEquals("￥320.0", ((java.util.Map<?, ?>) menu.getAdapter().getItem(0)).get("reminder"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void balanceUnder100PromptsToRecharge() throws Exception {
        // Deposit 60 and driversex 0 change the seed technician. The name ends with the other
        // title, the balance dialog shows, and its positive button opens the charge screen.
        server.state().getAsJsonObject("technician").addProperty("deposit", 60.0);
        server.state().getAsJsonObject("technician").addProperty("driversex", 0);
        MainActivity main = AppDriver.startLoggedIn();
        assertEquals("李女士", text(main, R.id.myinfo_tv_username));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("余额不足，无法接单", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(ChargeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Package-private so that OrderFlowTest can import it too. Reads a TextView's text by its view
     * id.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
