/*
 * Exercises sign-in and registration against CourseServer's account map. fill types texts into
 * fields and clicks a button; logIn and register build on it, and register always adds the mail
 * field. CourseServer answers result 0 for success and 1 otherwise, and the screens show these as
 * Success! and Fail! toasts.
 */
package com.daltevo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserLoginTest extends AppCase {

	private static String field(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/**
	 * idsAndTexts alternates an Integer view id and its String text, so its length must be even;
	 * with an odd count the last pair reads past the end.
	 */
	private static void fill(Activity activity, int button, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
		activity.findViewById(button).performClick();
	}

	private static void logIn(Activity login, String name, String password) {
		fill(login, R.id.user_login_ok, R.id.user_name, name, R.id.user_password, password);
	}

	private static void register(Activity register, String name, String password, String again) {
		fill(register, R.id.register_ok, R.id.register_name, name, R.id.register_password, password,
				R.id.register_password_1, again, R.id.register_mail, "ana@example.org");
	}

	@Test
	public void registeredAccountLogsInAndOthersFail() throws Exception {
		Activity login = Robolectric.buildActivity(UserLogin.class).setup().get();
		login.findViewById(R.id.user_register_btn).performClick();
		Activity register = open(UserRegister.class);
		((CheckBox) register.findViewById(R.id.register_access_mail)).setChecked(true);
		register(register, "ana", "secret", "secret");
		waitFor(() -> toasted("Success!"));
		// The server stores the password as sent, and the logins below check against it.
		assertEquals("secret", server.accounts.get("ana"));

		logIn(login, "ana", "wrong");
		waitFor(() -> toasted("Fail!"));
		// Toasts are reset between steps so each waitFor sees only the toast of the step just
		// taken.
		ShadowToast.reset();
		// CourseServer looks names up exactly, so accepting spaces around the name means the login
		// screen trims it before sending.
		logIn(login, " ana ", "secret");
		waitFor(() -> toasted("Success!"));
		ShadowToast.reset();
		// Registering a name that already exists is refused by CourseServer, and the first
		// password stays.
		register(register, "ana", "other", "other");
		waitFor(() -> toasted("Fail!"));
		assertEquals("secret", server.accounts.get("ana"));
	}

	@Test
	public void loginRefusesAnEmptyFieldAndNoNetwork() throws Exception {
		Activity login = Robolectric.buildActivity(UserLogin.class).setup().get();
		// A blank password is refused with the wrong-credentials message, and both fields are
		// cleared.
		logIn(login, "ana", " ");
		assertTrue(toasted("输入的邮箱或密码错误，请重新登录"));
		assertEquals("", field(login, R.id.user_name));
		assertEquals("", field(login, R.id.user_password));
		network(-1);
		logIn(login, "ana", "secret");
		assertTrue(toasted(string(R.string.msg_notice_no_content)));
	}

	@Test
	public void registerRefusesAnEmptyFieldOrDifferentPasswords() throws Exception {
		Activity register = Robolectric.buildActivity(UserRegister.class).setup().get();
		// Leaving out the mail field brings the empty-field refusal, and mismatched passwords
		// bring their own message; neither reaches the server.
		fill(register, R.id.register_ok, R.id.register_name, "ana", R.id.register_password, "a",
				R.id.register_password_1, "a");
		assertTrue(toasted("填写的内容不能为空！"));
		register(register, "ana", "a", "b");
		assertTrue(toasted("密码不一致！"));
		assertTrue(server.accounts.isEmpty());
	}
}
