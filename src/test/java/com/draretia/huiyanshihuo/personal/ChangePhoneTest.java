/*
 * Covers changing the phone number from settings in two steps, each checked by an SMS code.
 * ModifyPhoneFirstActivity confirms the current number, ModifyPhoneSecondActivity takes the new
 * number with its own code, and ModifyPhoneFinishActivity ends the flow. Codes are read back
 * through api.lastSmsCode, so each code request has to come before the code is typed. The second
 * test checks the first step's validation toasts, and checks that a wrong code keeps the user
 * there with the server's number unchanged.
 */
package com.draretia.huiyanshihuo.personal;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.personal.view.ModifyPhoneFinishActivity;
import com.draretia.huiyanshihuo.personal.view.ModifyPhoneFirstActivity;
import com.draretia.huiyanshihuo.personal.view.ModifyPhoneSecondActivity;
import com.draretia.huiyanshihuo.personal.view.PCSettingsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChangePhoneTest extends SettingsCase {

    @Test
    public void theNewNumberIsTheOneTheServerKeeps() throws Exception {
        String user = account(30);
        String old = api.account(user).mobile;
        // Keeps everything after the old number's first three digits and puts 137 in front, so the
        // new number has the same length. For example, 13812345678 would become 13712345678.
        String number = "137" + old.substring(3);
        PCSettingsActivity settings = settings(user);
        Ui.click(settings, R.id.modifyPhone);
        ModifyPhoneFirstActivity first = Ui.follow(ModifyPhoneFirstActivity.class);
        Ui.type(first, R.id.et_oriPhone, old);
        Ui.click(first, R.id.tv_getcode);
        Ui.awaitToast("验证码已发送");
        Ui.type(first, R.id.et_getCode, api.lastSmsCode(old));
        Ui.click(first, R.id.tv_nextStep);
        ModifyPhoneSecondActivity second = Ui.await(ModifyPhoneSecondActivity.class);
        // Each step must be finishing once the next one has opened.
        assertTrue(first.isFinishing());
        Ui.type(second, R.id.et_newPhone, number);
        Ui.click(second, R.id.tv_getcode);
        Ui.awaitToast("验证码已发送");
        Ui.type(second, R.id.et_getCode, api.lastSmsCode(number));
        Ui.click(second, R.id.tv_nextStep);
        ModifyPhoneFinishActivity finish = Ui.await(ModifyPhoneFinishActivity.class);
        assertTrue(second.isFinishing());
        // The server must already hold the new number before the finish button is pressed.
        assertEquals(number, api.account(user).mobile);
        Ui.click(finish, R.id.btn_finish);
        assertTrue(finish.isFinishing());
    }

    @Test
    public void theStepsRefuseEmptyFieldsShortNumbersAndAWrongCode() {
        String user = account(30);
        String old = api.account(user).mobile;
        PCSettingsActivity settings = settings(user);
        Ui.click(settings, R.id.modifyPhone);
        ModifyPhoneFirstActivity first = Ui.follow(ModifyPhoneFirstActivity.class);
        Ui.click(first, R.id.tv_getcode);
        assertEquals("请输入电话号码", Ui.toast());
        Ui.type(first, R.id.et_oriPhone, old.substring(1));
        Ui.click(first, R.id.tv_getcode);
        assertEquals("请输入11位手机号码", Ui.toast());
        Ui.type(first, R.id.et_oriPhone, "");
        Ui.click(first, R.id.tv_nextStep);
        assertEquals("请输入手机号码", Ui.toast());
        Ui.type(first, R.id.et_oriPhone, old);
        Ui.click(first, R.id.tv_nextStep);
        assertEquals("请输入验证码", Ui.toast());

        Ui.click(first, R.id.tv_getcode);
        Ui.awaitToast("验证码已发送");
        String code = api.lastSmsCode(old);
        // Chooses whichever of 000000 and 111111 is not the sent code, so the code is wrong for
        // certain.
        Ui.type(first, R.id.et_getCode, code.equals("000000") ? "111111" : "000000");
        Ui.click(first, R.id.tv_nextStep);
        Ui.awaitToast("验证码错误");
        assertNull(Ui.next());
        assertFalse(first.isFinishing());
        // A wrong code must leave the first step open and the server's number as it was.
        assertEquals(old, api.account(user).mobile);
    }
}
