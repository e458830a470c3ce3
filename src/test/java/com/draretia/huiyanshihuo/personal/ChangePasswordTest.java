/*
 * Covers the three-screen password change reached from settings. ModifyPwdActivity takes the
 * current password, ModifyPwdTwiceActivity takes the new one twice, and ModifyPwdFinishActivity
 * ends the chain and leads to login. One test walks the whole path and then proves that the old
 * password fails and the new one logs in. The other feeds each step invalid input, checks the
 * toast for each, and confirms that the password stored on the server is untouched.
 */
package com.draretia.huiyanshihuo.personal;

import android.content.Intent;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.LoginActivity;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.personal.view.ModifyPwdActivity;
import com.draretia.huiyanshihuo.personal.view.ModifyPwdFinishActivity;
import com.draretia.huiyanshihuo.personal.view.ModifyPwdTwiceActivity;
import com.draretia.huiyanshihuo.personal.view.PCSettingsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChangePasswordTest extends SettingsCase {

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        String user = account(30);
        PCSettingsActivity settings = settings(user);
        Ui.click(settings, R.id.modify_password);
        ModifyPwdActivity first = Ui.follow(ModifyPwdActivity.class);
        Ui.type(first, R.id.et_password, PASSWORD);
        Ui.click(first, R.id.tv_nextStep);
        ModifyPwdTwiceActivity twice = Ui.await(ModifyPwdTwiceActivity.class);
        Ui.type(twice, R.id.et_firstPd, "new456");
        Ui.type(twice, R.id.et_secondPd, "new456");
        Ui.click(twice, R.id.tv_confirmPd_submit);
        ModifyPwdFinishActivity finish = Ui.await(ModifyPwdFinishActivity.class);
        // Once the finish screen shows, the settings screen and both earlier steps must all be
        // finishing together.
        assertTrue(twice.isFinishing() && first.isFinishing() && settings.isFinishing());
        Ui.click(finish, R.id.loginRightNow);
        Ui.follow(LoginActivity.class);
        // Going to the login from the finish screen must also clear the app's login status.
        assertFalse(MyApp.getInstance().getLoginStatus());

        LoginActivity login = Ui.launch(LoginActivity.class, null);
        Ui.type(login, R.id.accountEdt, user);
        Ui.type(login, R.id.pwdEdt, PASSWORD);
        Ui.click(login, R.id.login_btn);
        Ui.awaitToast("用户名或密码错误");
        assertNull(Ui.next());
        assertEquals(MainActivity.class.getName(), logIn(user, "new456").getComponent().getClassName());
    }

    @Test
    public void eachStepRefusesWhatItChecks() {
        PCSettingsActivity settings = settings(account(30));
        Ui.click(settings, R.id.modify_password);
        ModifyPwdActivity first = Ui.follow(ModifyPwdActivity.class);
        Ui.click(first, R.id.tv_nextStep);
        assertEquals("请输入原始密码", Ui.toast());
        Ui.type(first, R.id.et_password, "wrong1");
        Ui.click(first, R.id.tv_nextStep);
        Ui.awaitToast("原密码错误");
        assertNull(Ui.next());

        // The second step is launched directly with origPwd holding the current password, so its
        // checks can be tried without passing the first step again. The same-as-original case
        // depends on this extra.
        ModifyPwdTwiceActivity twice = Ui.launch(ModifyPwdTwiceActivity.class,
                new Intent(first, ModifyPwdTwiceActivity.class).putExtra("origPwd", PASSWORD));
        // Each row holds the first field, the second field and the expected toast, tried in order
        // on one screen. For example, PASSWORD typed twice must be refused as equal to the
        // original, and 123456 typed twice as too simple.
        String[][] cases = {{"", "", "请输入新密码"}, {"new456", "", "请输入确认密码"},
                {"new456", "new457", "两次输入的密码不一致"}, {PASSWORD, PASSWORD, "与原始密码相同，请输入不一样的密码"},
                {"123456", "123456", "您的密码过于简单，请重新输入！"}};
        for (String[] c : cases) {
            Ui.type(twice, R.id.et_firstPd, c[0]);
            Ui.type(twice, R.id.et_secondPd, c[1]);
            Ui.click(twice, R.id.tv_confirmPd_submit);
            assertEquals(c[2], Ui.toast());
        }
        assertFalse(twice.isFinishing());
        // The account is looked up by the username the app saved in MyApp.sp, which is the user
        // who logged in.
        assertEquals(PASSWORD, api.account(MyApp.sp.getString("username", "")).password);
    }
}
