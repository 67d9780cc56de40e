/*
 * Login screen for the auto-login service: it restores the saved username, password and key from
 * the default SharedPreferences when the remember flag is set. On the login button it validates
 * the three fields, saves or clears the preferences, then hands the fields to AutoLogin.start. The
 * AutoLogin callback prepends each timestamped message to a scrolling log view, so the newest
 * entry sits at the top.
 */
package me.elretor.gatewayautologin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView logTx;
    private TextView usernameTx;
    private TextView passwordTx;
    private TextView keyTx;

    private CheckBox rememberBox;

    private Button buttonLogin;

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private String username;
    private String password;
    private String key;

    static {
        // Loaded when the class is initialized, so that stringFromJNI can be bound from this
        // library.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        logTx = findViewById(R.id.logTextView);
        // Without a scrolling movement method, text beyond the view's height could not be scrolled
        // to.
        logTx.setMovementMethod(new ScrollingMovementMethod()); // make it scrollable

        usernameTx = findViewById(R.id.editTextUserName);
        passwordTx = findViewById(R.id.editTextPassword);
        keyTx = findViewById(R.id.editTextSecret);

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        rememberBox = findViewById(R.id.checkBoxRemember);

        // ================= login button =================
        buttonLogin = findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(this);

        // ================== read local sharedPreference ===============
        boolean isRemember = pref.getBoolean("remember_password", false);
        // Fields are restored only when the flag is true; unchecking the box later clears the flag
        // together with the stored values.
        if (isRemember) {
            username = pref.getString("username","");
            password = pref.getString("password","");
            key  = pref.getString("key","");
            usernameTx.setText(username);
            passwordTx.setText(password);
            keyTx.setText(key);
            rememberBox.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
       // Only the login button is registered with this listener, and the default branch shows a
       // toast for any other view.
       switch (v.getId()) {
            case R.id.buttonLogin:
                Log.d("MainActivity","onCreate start");
                String username = usernameTx.getText().toString();
                String password = passwordTx.getText().toString();
                String key = keyTx.getText().toString();
                // If any field is empty, only a toast is shown: nothing is saved and no login
                // starts.
                if (username.equals("") | password.equals("") | key.equals("")) {
                    ToastUtil.showText(this, "Input your username password and key! ");
                } else {
                    editor = pref.edit();
                    if (rememberBox.isChecked()) {
                        editor = pref.edit();
                        editor.putString("username",username);
                        editor.putString("password",password);
                        editor.putString("key",key);
                        editor.putBoolean("remember_password",true); // 记住密码
                    } else {
                        // clear() removes every key in the default preferences, including
                        // remember_password, so the next launch shows empty fields.
                        editor.clear();
                    }
                    editor.apply();
                    // start returns once the key check is done and the loop thread is launched, so
                    // the button is re-enabled right away. Each click starts a new loop, and the
                    // static loginThread makes the earlier loop stop after its current round.
                    buttonLogin.setEnabled(false);
                    AutoLogin auth = new AutoLogin(MainActivity.this, logTx, new AutoLogin.OnNetworkFinish() {
                        @Override
                        public void change(String msg) {
                            SimpleDateFormat formatter = new SimpleDateFormat();
                            formatter.applyPattern("yyyy-MM-dd HH:mm:ss a");
                            String date = formatter.format(new Date());
                            String old_text = logTx.getText().toString();
                            // The new line goes before the old text, so the newest entry stays on
                            // top; the pattern gives the date, 24-hour time and an AM/PM marker.
                            logTx.setText(date + " " + msg + "\n" + old_text);
                        }
                    });
                    auth.start(username, password, key);
                    buttonLogin.setEnabled(true);
                }
                break;
            default:
                ToastUtil.showText(MainActivity.this, "login onClick");
       }
    }

    public native String stringFromJNI();
}
