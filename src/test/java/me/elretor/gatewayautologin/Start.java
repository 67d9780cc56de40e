package me.elretor.gatewayautologin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/*
The start, not a test: the README's start command runs it with -Dtest=Start.
It opens MainActivity, types -Dusername, -Dpassword and -Dkey, ticks Remember with -Dremember=true,
clicks Login and prints the toast, if any, and the log.
*/
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.editTextUserName)).setText(System.getProperty("username", ""));
        ((TextView) activity.findViewById(R.id.editTextPassword)).setText(System.getProperty("password", ""));
        ((TextView) activity.findViewById(R.id.editTextSecret)).setText(System.getProperty("key", ""));
        ((CheckBox) activity.findViewById(R.id.checkBoxRemember)).setChecked(Boolean.getBoolean("remember"));
        activity.findViewById(R.id.buttonLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("log:\n" + ((TextView) activity.findViewById(R.id.logTextView)).getText());
    }
}
