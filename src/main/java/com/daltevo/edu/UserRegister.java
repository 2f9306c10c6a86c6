/*
 * Runs a registration screen: the four text fields must all be non-empty after trimming and the
 * two passwords must match before RegisterTask runs. RegisterTask sends name, password, mail and
 * the checkbox state as JSON with route "mobile/Register" through StartActivity.getResult on a
 * background thread, then shows a success or failure toast. The back button finishes the activity.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daltevo.edu.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister extends Activity {
	private Button mBackBtn, mRegisterBtn;
	private TextView mTitleView;
	private EditText mUserName, mPassword, mPassword1, mUserMail;
	private CheckBox mIsAccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register_layout);
		init();
	}

	private void init() {
		mBackBtn = (Button) findViewById(R.id.custom_left_btn);
		mBackBtn.setOnClickListener(mOnClickListener);
		mTitleView = (TextView) findViewById(R.id.custom_title);
		mTitleView.setText(R.string.user_register_title);
		mUserName = (EditText) findViewById(R.id.register_name);
		mPassword = (EditText) findViewById(R.id.register_password);
		mPassword1 = (EditText) findViewById(R.id.register_password_1);
		mUserMail = (EditText) findViewById(R.id.register_mail);
		mIsAccess = (CheckBox) findViewById(R.id.register_access_mail);
		mRegisterBtn = (Button) findViewById(R.id.register_ok);
		mRegisterBtn.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_left_btn:
				finish();
				break;
			case R.id.register_ok:
				String name = mUserName.getText().toString().trim();
				String pswd = mPassword.getText().toString().trim();
				String pswd1 = mPassword1.getText().toString().trim();
				String mail = mUserMail.getText().toString().trim();
				// Every field is tested before the passwords are compared, so a blank field shows
				// the empty-field toast even when the passwords differ.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pswd)
						|| TextUtils.isEmpty(pswd1) || TextUtils.isEmpty(mail)) {
					HttpUtil.showToast(getApplicationContext(), "填写的内容不能为空！");
				} else {
					// Compares the trimmed strings, so "abc " and "abc" count as the same
					// password.
					if (TextUtils.equals(pswd, pswd1)) {
						RegisterTask registerTask = new RegisterTask();
						// The checkbox state is boxed into the Object varargs; the order name,
						// password, mail, access must match the indices read in doInBackground.
						registerTask.execute(name, pswd, mail,
								mIsAccess.isChecked());
					} else {
						HttpUtil.showToast(getApplicationContext(), "密码不一致！");
					}
				}

				break;

			default:
				break;
			}
		}
	};

	private class RegisterTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("r", "mobile/Register");
				json.put("name", params[0]);
				json.put("password", params[1]);
				json.put("mail", params[2]);
				// The boxed Boolean goes into the JSON as true or false.
				json.put("access", params[3]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs off the main thread; whatever code getResult returns, null included, reaches
			// onPostExecute.
			return StartActivity.getResult(json);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Checking null before comparing keeps the unboxing from throwing; only 0 counts as
			// success.
			HttpUtil.showToast(getApplicationContext(), result != null && result == 0 ? "Success!" : "Fail!");
		}
	}
}
