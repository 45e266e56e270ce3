/*
 * Robolectric tests that set up a two-field form with LzxValidator. The name field is required and
 * limited to 4 characters. The phone field is required, must match the full pattern to be valid,
 * and rejects typed text that does not match the prefix pattern. The result listener enables or
 * disables the next button, and the tests check the value check returns, the latest toast and
 * which edits the fields accept.
 */
package com.midalor.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The form rules the real-name and bank-card screens rest on, as those screens set them up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LzxValidatorTest {

    private LzxValidator validator;
    private EditText name;
    private EditText phone;
    private Button next;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        name = new EditText(app);
        phone = new EditText(app);
        next = new Button(app);
        validator = new LzxValidator();
        validator.setOnValidateResultChanged(new LzxValidator.OnValidateResultChanged() {
            @Override
            public void validateResultChanged(LzxValidateResult vr) {
                vr.setViewEnabled(next);
            }
        });
        LzxValidateField nameField = validator.addEditText(name);
        nameField.required("姓名不能为空");
        nameField.maxLength(4, "姓名太长");
        LzxValidateField phoneField = validator.addEditText(phone);
        phoneField.required("手机号码不能为空");
        phoneField.regex("^1[0-9]{10}$", "^1[0-9]{0,10}$", false, "手机号码格式错误");
        // The first check runs with both fields empty, so the button starts disabled, as the
        // empty-field test asserts.
        validator.check();
    }

    @Test
    public void validFormPasses() {
        name.setText("张三");
        phone.setText("13800138000");
        assertEquals(LzxValidateResult.VALID, validator.check(RuntimeEnvironment.getApplication()));
        assertTrue(next.isEnabled());
    }

    @Test
    public void emptyRequiredFieldFailsWithItsMessage() {
        assertFalse(next.isEnabled());
        phone.setText("13800138000");
        // Only the name is empty here, so the result is INVALID and the toast shows the name's
        // required message.
        assertEquals(LzxValidateResult.INVALID, validator.check(RuntimeEnvironment.getApplication()));
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooLongEntryIsRefused() {
        name.setText("张三");
        // "张三" plus "李四王" would make 5 characters, over the limit of 4, so the whole append is
        // refused and the text is unchanged.
        name.append("李四王");
        assertEquals("张三", name.getText().toString());
    }

    @Test
    public void regexTellsValidRefusedAndNotYetValidApart() {
        name.setText("张三");
        // "2" fails the prefix pattern ^1[0-9]{0,10}$ and is refused. "138" passes the prefix
        // pattern but not the full one, so it is kept, yet check fails with the format message.
        phone.setText("2");
        assertEquals("", phone.getText().toString());
        phone.setText("138");
        assertEquals("138", phone.getText().toString());
        assertEquals(LzxValidateResult.INVALID, validator.check(RuntimeEnvironment.getApplication()));
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        assertFalse(next.isEnabled());
        // "138" plus "00138000" gives "13800138000": 11 digits starting with 1, which matches the
        // full pattern.
        phone.append("00138000");
        assertEquals(LzxValidateResult.VALID, validator.check(RuntimeEnvironment.getApplication()));
        assertTrue(next.isEnabled());
    }
}
