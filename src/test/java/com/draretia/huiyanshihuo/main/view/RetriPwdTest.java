/*
 * Drives the password-reset screen RetriPwdActivity through its whole form against the api object.
 * Each test makes an account and reaches the screen from the login screen's forgotten-password
 * link or by launching it directly. It then requests an SMS code, reads that same code back with
 * api.lastSmsCode and submits the form. The result is judged by logging in or by reading the
 * stored password through api.account. Because each field is filled and each toast matched in the
 * order the screen checks them, a change to that order or to a toast's wording fails these tests.
 */
package com.draretia.huiyanshihuo.main.view;

import android.content.Intent;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;

import org.junit.Test;

import static com.draretia.huiyanshihuo.Ui.tapUntilToast;
import static com.draretia.huiyanshihuo.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RetriPwdTest extends AppCase {

    @Test
    public void aNewCodeSetsANewPasswordThatTheNextLoginTakesAndTheOldOneNoLonger() {
        String user = account(30);
        String mobile = api.account(user).mobile;
        // The login screen is kept in login because the same instance is typed into again once the
        // reset screen has closed.
        LoginActivity login = Ui.launch(LoginActivity.class, null);
        Ui.click(login, R.id.tv_forgetPwd);
        RetriPwdActivity retri = Ui.follow(RetriPwdActivity.class);
        type(retri, R.id.et_phone, mobile);
        // The code must be requested before et_code is filled, since lastSmsCode returns the code
        // this request produced for the number.
        tapUntilToast(retri, R.id.tv_getcode, "验证码已发送");
        type(retri, R.id.et_code, api.lastSmsCode(mobile));
        type(retri, R.id.et_pwd, "new456");
        type(retri, R.id.et_confirmPwd, "new456");
        tapUntilToast(retri, R.id.tv_finish, "密码已重置，请重新登录");
        // In this path the reset screen closes itself after the success toast, going back to the
        // login screen it was opened from.
        assertTrue(retri.isFinishing());

        type(login, R.id.accountEdt, user);
        type(login, R.id.pwdEdt, PASSWORD);
        // The old PASSWORD must now be refused with the wrong-credentials toast, while logIn with
        // the new password must resolve to MainActivity.
        tapUntilToast(login, R.id.login_btn, "用户名或密码错误");
        assertEquals(MainActivity.class.getName(), logIn(user, "new456").getComponent().getClassName());
    }

    @Test
    public void aForcedChangeTakesTheNumberInItsLockedFieldAndEndsAtTheLogin() {
        String user = account(30);
        String mobile = api.account(user).mobile;
        // The mustChangePwd extra puts the screen in its forced mode, in which et_phone is
        // disabled.
        RetriPwdActivity retri = Ui.launch(RetriPwdActivity.class, new Intent().putExtra("mustChangePwd", true));
        assertFalse(retri.findViewById(R.id.et_phone).isEnabled());
        type(retri, R.id.et_phone, mobile); // the locked field's number is the one used
        tapUntilToast(retri, R.id.tv_getcode, "验证码已发送");
        type(retri, R.id.et_code, api.lastSmsCode(mobile));
        type(retri, R.id.et_pwd, "new456");
        type(retri, R.id.et_confirmPwd, "new456");
        tapUntilToast(retri, R.id.tv_finish, "密码已重置，请重新登录");
        // Unlike the forgotten-password path, the forced mode ends by starting LoginActivity, and
        // the new password is checked on the server side.
        Ui.follow(LoginActivity.class);
        assertEquals("new456", api.account(user).password);
    }

    @Test
    public void theFormIsCheckedAndAWrongCodeLeavesThePasswordAsItWas() {
        String user = account(30);
        String mobile = api.account(user).mobile;
        RetriPwdActivity retri = Ui.launch(RetriPwdActivity.class, null);
        // Each tap adds one field and expects the next check to fail. On the code button the phone
        // is checked for being empty and then for its length. On the finish button the checks run
        // in this order: phone, code, new password, confirmation, match, then strength.
        tapUntilToast(retri, R.id.tv_getcode, "请输入电话号码");
        // Dropping the first digit leaves a number one digit shorter than the account's, which the
        // code request refuses with the 11-digit toast.
        type(retri, R.id.et_phone, mobile.substring(1));
        tapUntilToast(retri, R.id.tv_getcode, "请输入11位手机号码");
        type(retri, R.id.et_phone, "");
        tapUntilToast(retri, R.id.tv_finish, "请输入手机号码");
        type(retri, R.id.et_phone, mobile);
        tapUntilToast(retri, R.id.tv_finish, "请输入验证码");
        // At this point no code has been requested; 000000 only fills the field so that the checks
        // after it can be reached.
        type(retri, R.id.et_code, "000000");
        tapUntilToast(retri, R.id.tv_finish, "请输入新密码");
        type(retri, R.id.et_pwd, "new456");
        tapUntilToast(retri, R.id.tv_finish, "请输入确认密码");
        type(retri, R.id.et_confirmPwd, "new457");
        tapUntilToast(retri, R.id.tv_finish, "两次输入的密码不一致");
        // abcdef is typed twice so that both fields match, which leaves only the strength check to
        // refuse it.
        type(retri, R.id.et_pwd, "abcdef");
        type(retri, R.id.et_confirmPwd, "abcdef");
        tapUntilToast(retri, R.id.tv_finish, "您的密码过于简单，请重新输入！");
        type(retri, R.id.et_pwd, "new456");
        type(retri, R.id.et_confirmPwd, "new456");
        tapUntilToast(retri, R.id.tv_getcode, "验证码已发送");
        // Picks whichever of 000000 and 111111 differs from the code that was really sent, so the
        // typed code is wrong for certain. For example, a sent code of 000000 makes the test type
        // 111111.
        type(retri, R.id.et_code, api.lastSmsCode(mobile).equals("000000") ? "111111" : "000000");
        tapUntilToast(retri, R.id.tv_finish, "验证码错误");
        // A wrong code must keep the screen open with tv_finish enabled again, and must leave the
        // stored password as PASSWORD.
        assertFalse(retri.isFinishing());
        assertTrue(retri.findViewById(R.id.tv_finish).isEnabled());
        assertEquals(PASSWORD, api.account(user).password);
    }
}
