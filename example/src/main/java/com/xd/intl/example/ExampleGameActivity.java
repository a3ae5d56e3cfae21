/*
 * Example game screen that shows a text log, starts the SDK and opens the sign-in screen with
 * Guest and TapTap entries once init reports success. Every init and login outcome goes through
 * print, which writes to standard output and appends to the on-screen TextView. printed returns
 * that text so a test can wait for a result and check it.
 */
package com.xd.intl.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGInitCallback;

/**
 * The example game: declares itself in its manifest (with the account module's meta-data), ships
 * assets/XDConfig.json, calls XDGSDK.init and, once that succeeds, opens the sign-in screen.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Created in onCreate; print and printed both read it, so neither may run before onCreate.
     */
    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = new TextView(this);
        setContentView(log);
        XDGSDK.init(this, new XDGInitCallback() {
            @Override
            public void initCallback(boolean isSuccess, String message) {
                print("init: " + (isSuccess ? "success" : "failed") + " (" + message + ")");
                if (isSuccess) {
                    // Sign-in opens only after a successful init; a failed init leaves only the
                    // printed message.
                    login();
                }
            }
        });
    }

    private void login() {
        // Entries show in the order added, Guest first, then TapTap, so Guest is child 0 of the
        // entry layout.
        LoginEntriesConfig entries = new LoginEntriesConfig.Builder()
                .addLoginEntry(LoginEntryType.GUEST)
                .addLoginEntry(LoginEntryType.TAP_TAP)
                .build();
        XDGAccount.login(entries, new Callback<XDGUser>() {
            @Override
            public void onCallback(XDGUser user, XDGError error) {
                // A null error is taken as success, so user is assumed non-null on that branch.
                print(error == null ? "login: user " + user.getId() + " (" + user.getName() + ")"
                        : "login: failed (" + error.getMessage() + ")");
            }
        });
    }

    void print(String line) {
        System.out.println("[example game] " + line);
        log.append(line + "\n");
    }

    CharSequence printed() {
        return log.getText();
    }
}
