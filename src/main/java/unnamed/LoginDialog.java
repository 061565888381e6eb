/*
 * Builds an AlertDialog with username and password fields. Its login and register buttons each
 * send both fields to the panel on a new thread, and the JSON answer is handled back on the UI
 * thread. On success the answer is stored in userinfo, UiUpdater shows it on the main screen and
 * the dialog closes. On failure the dialog stays open and shows the panel's message. show must run
 * before send, because send reads the fields that show creates.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarix.net.app.MainActivity;

import org.json.JSONObject;

/**
 * Asks for the panel account: logs in (or registers) and shows the account on the main screen.
 */
public final class LoginDialog {
    final MainActivity activity;
    final TextView usernameText;
    final TextView remainTimeText;
    final TextView remainFlowText;
    public AlertDialog dialog;
    public EditText usernameField;
    public EditText passwordField;

    public LoginDialog(MainActivity activity, TextView usernameText, TextView remainTimeText, TextView remainFlowText) {
        this.activity = activity;
        this.usernameText = usernameText;
        this.remainTimeText = remainTimeText;
        this.remainFlowText = remainFlowText;
    }

    /** cancelable: whether the dialog may be closed without an account. */
    public void show(String title, String register, String cancel, String login, boolean cancelable) {
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        usernameField = new EditText(activity);
        usernameField.setHint("账号");
        passwordField = new EditText(activity);
        passwordField.setHint("密码");
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        fields.addView(usernameField);
        fields.addView(passwordField);
        dialog = new AlertDialog.Builder(activity).setTitle(title).setView(fields).setCancelable(cancelable)
                .setPositiveButton(login, null).setNeutralButton(register, null).setNegativeButton(cancel, null).create();
        dialog.show();
        // The builder gets null listeners, and the real ones are set only after dialog.show().
        // getButton returns null before the dialog is shown, and a builder listener would close
        // the dialog on every press, even a refused one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("login");
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("reg");
            }
        });
    }

    private void send(final String act) {
        // Both fields are trimmed, so a password of only spaces counts as empty and no request is
        // made.
        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(activity, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request runs on its own thread to keep network work off the UI thread. Any exception
        // becomes an empty JSONObject, which done treats as a failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = new ApiClient().request(act, "username", username, "password", password);
                } catch (Exception e) {
                    answer = new JSONObject();
                }
                final JSONObject result = answer;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done(result);
                    }
                });
            }
        }).start();
    }

    private void done(JSONObject answer) {
        // An empty answer has neither status nor msg, so the toast falls back to the fixed
        // network-error text.
        if (!"success".equals(answer.optString("status"))) {
            Toast.makeText(activity, answer.optString("msg", "网络错误"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The answer is stored first because UiUpdater reads the account back from userinfo, not
        // from the answer.
        StateThread.storeAccount(MainActivity.getUserInfo(activity), answer);
        new UiUpdater(activity).run();
        dialog.dismiss();
        Toast.makeText(activity, "登陆成功", Toast.LENGTH_SHORT).show();
    }
}
