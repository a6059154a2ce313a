package com.fenvonix.muzu.technician;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.fenvonix.muzu.technician.application.MuzuApp;
import com.fenvonix.muzu.technician.ui.LoginActivity;
import com.fenvonix.muzu.technician.ui.MainActivity;

import efootbath.EfootbathServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives the app as a user would, against the shared eFootbath replacement. */
public final class AppDriver {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "muzu123";

    /** The server, back at its seed data. */
    public static EfootbathServer server() throws Exception {
        EfootbathServer server = EfootbathServer.shared();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds; the app's requests answer on it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    public static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    /** Starts the app, logs in with the seed account on the login screen it opens, waits for the technician. */
    public static MainActivity startLoggedIn() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(logIn(PHONE, PASSWORD)::isFinishing);
        waitFor(() -> MuzuApp.getInstance().getUserInfo() != null);
        return main;
    }
}
