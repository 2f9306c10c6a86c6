/*
 * Runs a login screen: name and password are checked for blanks, connectivity is checked through
 * Constant.isConnected, and only then does LoginTask send the request off the main thread.
 * LoginTask builds a JSON object with route "mobile/Login" and both credentials, passes it to
 * StartActivity.getResult, and turns the result into a toast. The register button opens
 * UserRegister.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltevo.edu.util.Constant;
import com.daltevo.edu.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin extends Activity {
	private Button mBackBtn,mRegisterBtn,mLoginBtn;
	private TextView mTitleView;
	private EditText mUserName,mPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login_layout);
		init();
	}
	
	private void init() {
		mBackBtn = (Button) findViewById(R.id.custom_left_btn);
		mBackBtn.setOnClickListener(mOnClickListener);
		mTitleView = (TextView) findViewById(R.id.custom_title);
		mTitleView.setText(R.string.user_login_title);
		mRegisterBtn = (Button) findViewById(R.id.user_register_btn);
		mRegisterBtn.setOnClickListener(mOnClickListener);
		mUserName = (EditText) findViewById(R.id.user_name);
		mPassword = (EditText) findViewById(R.id.user_password);
		mLoginBtn = (Button) findViewById(R.id.user_login_ok);
		mLoginBtn.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * A single listener for the three buttons, dispatched on the clicked view's id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_left_btn:
				finish();
				break;
			case R.id.user_login_ok:
				String name = mUserName.getText().toString().trim();
				String pwsd = mPassword.getText().toString().trim();
				// Both values are trimmed first, so input of only spaces counts as empty; either
				// blank clears both fields.
				if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pwsd)){
					HttpUtil.showToast(getApplicationContext(), "输入的邮箱或密码错误，请重新登录");
					mUserName.setText("");
					mPassword.setText("");
				}else{
					if(Constant.isConnected(getApplicationContext())){
						LoginTask loginTask = new LoginTask();
						loginTask.execute(name,pwsd);
					}else{
						HttpUtil.showToast(getApplicationContext(), getResources().getString(R.string.msg_notice_no_content));
					}
				}
				
				break;
			case R.id.user_register_btn:
				Intent intent = new Intent(UserLogin.this,UserRegister.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	
	private class LoginTask extends AsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				// "r" carries the route name; the server call itself happens inside
				// StartActivity.getResult.
				json.put("r", "mobile/Login");
				json.put("name", params[0]);
				json.put("password", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on the background thread; the returned code is handed to onPostExecute on the
			// main thread.
			return StartActivity.getResult(json);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The null test comes before the comparison so unboxing cannot throw; 0 shows Success,
			// and null or any other code shows Fail.
			HttpUtil.showToast(getApplicationContext(), result != null && result == 0 ? "Success!" : "Fail!");
		}
		
	}
}
