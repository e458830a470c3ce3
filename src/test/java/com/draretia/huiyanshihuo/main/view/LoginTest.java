/*
 * Logs in through AppCase's logIn, which returns the intent for the screen that follows. The tests
 * check where a member and a non-member land, what the preferences keep for each, and the login
 * screen's refusals.
 */
package com.draretia.huiyanshihuo.main.view;

import android.content.Intent;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.network.MyApp;

import org.junit.Test;

import static com.draretia.huiyanshihuo.Ui.tapUntilToast;
import static com.draretia.huiyanshihuo.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppCase {

    @Test
    public void aNewAccountLogsInToTheMembershipScreenAndAMemberToTheMainScreen() {
        String user = account(0);
        Intent next = logIn(user, PASSWORD);
        // An account with membership 0 lands on the membership screen.
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MyApp.sp.getBoolean("login_status", false));
        assertEquals(api.account(user).memberId, MyApp.sp.getString("memberId", ""));
        // The empty default means this passes whether the password is stored empty or not at all.
        assertEquals("", MyApp.sp.getString("password", ""));

        String member = account(30);
        next = logIn(member, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(member, MyApp.sp.getString("username", ""));
        // A member's username and password are kept for later automatic logins.
        assertEquals(PASSWORD, MyApp.sp.getString("password", ""));
    }

    @Test
    public void emptyFieldsAreAskedForAndAWrongPasswordShowsTheServersMessage() {
        String user = account(30);
        LoginActivity login = Ui.launch(LoginActivity.class, null);
        tapUntilToast(login, R.id.login_btn, "请输入账号");
        // An account wrapped in spaces still passes the empty check; the next refusal asks for the
        // password.
        type(login, R.id.accountEdt, "  " + user + " ");
        tapUntilToast(login, R.id.login_btn, "请输入密码");
        type(login, R.id.pwdEdt, PASSWORD + "x");
        tapUntilToast(login, R.id.login_btn, "用户名或密码错误");
        // No screen is started, and the stored status must be false because its default here is
        // true.
        assertNull(Ui.next());
        assertFalse(MyApp.sp.getBoolean("login_status", true));
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
    }
}
