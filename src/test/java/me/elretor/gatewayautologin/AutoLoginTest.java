package me.elretor.gatewayautologin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import gateway.Gateway;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void checksAndLogsInAtTheGateway() throws Exception {
        // The second password holds '&', '=', '%41' and a non-ASCII character, and it is expected
        // to succeed, so it must reach the gateway unchanged through form encoding.
        HttpServer gateway = Gateway.start(0, "alice:secret", "bob:p&q=1%41密");
        String url = "http://127.0.0.1:" + gateway.getAddress().getPort();
        System.setProperty("gateway.url", url);
        List<String> lines = new ArrayList<>();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AutoLogin autoLogin = new AutoLogin(activity, (TextView) activity.findViewById(R.id.logTextView), lines::add);
            autoLogin.checkNetworkStatus(url);
            // Idling the main looper runs the work posted to it before the assert. A check while
            // nobody is logged in is expected to add no line.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(), lines);

            autoLogin.authGateway("alice", "wrong", "k3y");
            autoLogin.authGateway("alice", "secret", "k3y");
            autoLogin.checkNetworkStatus(url);
            autoLogin.authGateway("bob", "p&q=1%41密", "k3y");
            // Once stopped, the gateway no longer answers, so the last check is expected to give
            // "Sorry! Not in BUPT!".
            gateway.stop(0);
            autoLogin.checkNetworkStatus(url);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("Sorry! Authenticated failed!", "You have authenticated!",
                    "You have authenticated!", "You have authenticated!", "Sorry! Not in BUPT!"), lines);
        } finally {
            // The finally block frees the port and clears "gateway.url" even when an assert fails,
            // so later tests don't reach a dead server.
            gateway.stop(0);
            System.clearProperty("gateway.url");
        }
    }
}
