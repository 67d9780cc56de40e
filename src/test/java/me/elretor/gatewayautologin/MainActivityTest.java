/*
 * Robolectric tests of MainActivity's login screen. Each test builds a fresh activity through
 * open(), fills the fields and clicks Login through login(), and then checks the toast, the log
 * view, the Login button and the default SharedPreferences. Stored preferences outlive an activity
 * within a test, and the remember test depends on that.
 */
package me.elretor.gatewayautologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() drives the activity through its lifecycle up to resumed, so its views are inflated
     * and any saved account has already been loaded.
     */
    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The Remember box is set on every call, so each click also decides whether the account is
     * kept.
     */
    private void login(MainActivity activity, String username, String password, String key, boolean remember) {
        ((TextView) activity.findViewById(R.id.editTextUserName)).setText(username);
        ((TextView) activity.findViewById(R.id.editTextPassword)).setText(password);
        ((TextView) activity.findViewById(R.id.editTextSecret)).setText(key);
        ((CheckBox) activity.findViewById(R.id.checkBoxRemember)).setChecked(remember);
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    @Test
    public void opensTheLoginScreen() {
        MainActivity activity = open();
        assertEquals("", text(activity, R.id.editTextUserName));
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxRemember)).isChecked());
        assertTrue(activity.findViewById(R.id.buttonLogin).isEnabled());
        assertEquals("", text(activity, R.id.logTextView));
    }

    @Test
    public void nativeLibGreets() {
        assertEquals("Hello from C++", open().stringFromJNI());
    }

    @Test
    public void anEmptyFieldIsRefused() {
        MainActivity activity = open();
        login(activity, "alice", "secret", "", true);
        // With the key empty, the click only shows this toast. Even though Remember is ticked,
        // nothing is logged and no username is stored, so the input check runs before anything is
        // saved.
        assertEquals("Input your username password and key! ", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.logTextView));
        assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("username", null));
    }

    @Test
    public void rememberStoresTheAccountAndUntickedClearsIt() {
        // Ticking Remember makes the next activity start with the same three fields filled in and
        // the box ticked.
        login(open(), "alice", "secret", "k3y", true);
        MainActivity again = open();
        assertEquals("alice", text(again, R.id.editTextUserName));
        assertEquals("secret", text(again, R.id.editTextPassword));
        assertEquals("k3y", text(again, R.id.editTextSecret));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxRemember)).isChecked());

        // Logging in again with the box unticked removes the stored account, so the next activity
        // starts empty.
        login(again, "alice", "secret", "k3y", false);
        MainActivity cleared = open();
        assertEquals("", text(cleared, R.id.editTextUserName));
        assertFalse(((CheckBox) cleared.findViewById(R.id.checkBoxRemember)).isChecked());
    }

    @Test
    public void theKeyCheckersRefusalTopsTheLogAndLoginIsEnabledAgain() {
        MainActivity activity = open();
        ((TextView) activity.findViewById(R.id.logTextView)).setText("older line\n");
        login(activity, "alice", "secret", "k3y", false);
        // The expected log has a "yyyy-MM-dd HH:mm:ss" timestamp, a token without spaces, and a
        // line starting with "sorry", placed before "older line". New entries therefore go on top.
        assertTrue(text(activity, R.id.logTextView).matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\S+ sorry[^\n]*\nolder line\n"));
        assertTrue(activity.findViewById(R.id.buttonLogin).isEnabled());
        // The refusal goes only to the log, with no toast, and the button is enabled again
        // afterwards.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
