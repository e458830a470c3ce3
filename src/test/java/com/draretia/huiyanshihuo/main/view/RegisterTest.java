/*
 * Walks the registration screen opened from login. One test captures the SMS code from standard
 * output and registers. The other checks each refusal in order, from phone number to email, then a
 * wrong code, and verifies nothing was created.
 */
package com.draretia.huiyanshihuo.main.view;


import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.draretia.huiyanshihuo.Ui.tapUntilToast;
import static com.draretia.huiyanshihuo.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppCase {

    @Test
    public void aNewUserRegistersWithTheCodeFromTheSmsGatewayAndIsBackAtLogin() {
        LoginActivity login = Ui.launch(LoginActivity.class, null);
        Ui.click(login, R.id.btn_register);
        RegisterActivity register = Ui.follow(RegisterActivity.class);
        type(register, R.id.et_phone, "13800000001");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The SMS gateway prints each code to standard output, so output is captured while the
        // code is requested and restored in finally even if the wait fails.
        System.setOut(new PrintStream(printed, true));
        try {
            tapUntilToast(register, R.id.identifyCode, "验证码已发送");
        } finally {
            System.setOut(out);
        }
        // Pulls the code digits out of the printed "SMS <mobile> <code>" line.
        Matcher sms = Pattern.compile("SMS 13800000001 (\\d+)").matcher(printed.toString());
        assertTrue(printed.toString(), sms.find());
        android.widget.TextView countdown = (android.widget.TextView) register.findViewById(R.id.identifyCode);
        // The button counts down; its text must read 110 to 129 followed by 秒.
        Ui.until("the countdown", () -> countdown.getText().toString().matches("1[12]\\d秒"));
        type(register, R.id.et_identifyCode, sms.group(1));
        type(register, R.id.et_username, "newseller");
        type(register, R.id.et_pwd, "abc123");
        type(register, R.id.et_confirmPwd, "abc123");
        // Success finishes the registration screen and goes back to login.
        tapUntilToast(register, R.id.btn_register, "注册成功，请登录");
        assertTrue(register.isFinishing());
        Ui.follow(LoginActivity.class);
        assertEquals("13800000001", api.account("newseller").mobile);
        // The new account has no membership, so logging in lands on the membership screen.
        assertEquals(VipActivity.class.getName(), logIn("newseller", "abc123").getComponent().getClassName());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSentAndAWrongCodeIsRefused() {
        RegisterActivity register = Ui.launch(RegisterActivity.class, null);
        tapUntilToast(register, R.id.identifyCode, "请输入电话号码");
        type(register, R.id.et_phone, "1380000000");
        // A ten-digit number is refused both when asking for a code and when registering.
        tapUntilToast(register, R.id.identifyCode, "请输入11位手机号码");
        tapUntilToast(register, R.id.btn_register, "请输入11位手机号码");
        // A fresh 11-digit number: 137 plus nanoTime modulo 10^8, zero-padded to 8 digits. A value
        // of 12345 gives 13700012345. This makes both the number and the username u+mobile
        // unlikely to exist already.
        String mobile = String.format("137%08d", System.nanoTime() % 100000000);
        type(register, R.id.et_phone, mobile);
        tapUntilToast(register, R.id.btn_register, "请输入验证码");
        // A code typed before any was sent gets past the empty-code check.
        type(register, R.id.et_identifyCode, "000000");
        tapUntilToast(register, R.id.btn_register, "请输入用户名");
        type(register, R.id.et_username, "u" + mobile);
        tapUntilToast(register, R.id.btn_register, "请输入密码");
        type(register, R.id.et_pwd, "abc123");
        tapUntilToast(register, R.id.btn_register, "请输入确认密码");
        type(register, R.id.et_confirmPwd, "abc124");
        tapUntilToast(register, R.id.btn_register, "密码输入不一致，请重新输入");
        type(register, R.id.et_pwd, "123456");
        type(register, R.id.et_confirmPwd, "123456");
        // 123456 is refused as too simple, while abc123 passes.
        tapUntilToast(register, R.id.btn_register, "您的密码过于简单，请重新输入！");
        type(register, R.id.et_pwd, "abc123");
        type(register, R.id.et_confirmPwd, "abc123");
        type(register, R.id.et_email, "seller@shop");
        // An email without a dot in its domain is refused; an empty email passes on to the code
        // check.
        tapUntilToast(register, R.id.btn_register, "请输入正确格式的邮箱");
        type(register, R.id.et_email, "");
        tapUntilToast(register, R.id.identifyCode, "验证码已发送");
        String code = api.lastSmsCode(mobile);
        // Types whichever of 000000 and 111111 differs from the code actually sent, so the code is
        // always wrong.
        type(register, R.id.et_identifyCode, code.equals("000000") ? "111111" : "000000");
        tapUntilToast(register, R.id.btn_register, "验证码错误");
        assertFalse(register.isFinishing());
        // No account is created and no screen is started.
        assertNull(api.account("u" + mobile));
        assertNull(Ui.next());
    }
}
