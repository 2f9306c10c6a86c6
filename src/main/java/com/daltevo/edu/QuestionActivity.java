/*
 * Lets the user pick a course category from a spinner and type a question, then posts both to the
 * server off the UI thread. init loads the category list from HttpUtil.getVidoTypes and closes the
 * screen at once if that returns null. Otherwise the spinner listener keeps mType in step with the
 * selection. sendQuestion checks for a category, non-empty text and a connection, then hands type
 * and content to SendTask, whose result code picks a success or failure toast.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltevo.edu.adpter.CoustomSpinnerAdapter;
import com.daltevo.edu.util.Constant;
import com.daltevo.edu.util.CourseGroup;
import com.daltevo.edu.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends Activity {
	private Button mBackBtn, mSendBtn;
	private TextView mCustomTitle;
	private EditText mContentText;
	private Spinner mTypeSpinner;
	/**
	 * Replaced in init by the list from HttpUtil.getVidoTypes, which may be null.
	 */
	private List<CourseGroup> mGroups = new ArrayList<CourseGroup>();
	private CoustomSpinnerAdapter mAdapter;
	/**
	 * Set only by the spinner listener; while it is null or empty, sendQuestion treats it as no
	 * category chosen.
	 */
	private String mType;
	private String mContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_note);
		init();
	}

	private void init() {
		mBackBtn = (Button) findViewById(R.id.custom_left_btn);
		mBackBtn.setOnClickListener(mOnClickListener);
		mCustomTitle = (TextView) findViewById(R.id.custom_title);
		mCustomTitle.setText(R.string.btn_quiz_text);
		mSendBtn = (Button) findViewById(R.id.btn_send);
		mSendBtn.setOnClickListener(mOnClickListener);
		mTypeSpinner = (Spinner) findViewById(R.id.group_spinner);
		mGroups = HttpUtil.getVidoTypes();
		// With no groups there is nothing to choose from, so the screen finishes before the
		// adapter and content field are set up.
		if (mGroups==null) {
			exit();
		}else{
			mAdapter = new CoustomSpinnerAdapter(QuestionActivity.this, mGroups);
			mTypeSpinner.setAdapter(mAdapter);
			mTypeSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
			
			//init EditText
			mContentText = (EditText) findViewById(R.id.question_content);
		}
	}
	
	private OnItemSelectedListener mOnItemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Takes the name from the adapter's item, so the value sent is the group's name rather
			// than its position.
			CourseGroup g = (CourseGroup) parent.getAdapter().getItem(position);
			mType = g.getName(); 
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	};

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_left_btn:
				exit();
				break;
			case R.id.btn_send:
				sendQuestion();
				break;
			default:
				break;
			}
		}
	};
	
	protected void exit() {
		// the content field is not set up when the group list could not be loaded
		if (mContentText != null) {
			mContentText.setText("");
		}
		mTypeSpinner.setSelection(0);
		finish();
	}
	
	protected void sendQuestion() {
		if (TextUtils.isEmpty(mType)) {
			showMessage("分类选择不能为空！");
			return;
		}else {
			mContent = mContentText.getText().toString();
			// Only a truly empty string is rejected; text of just spaces passes and is sent.
			if (TextUtils.equals(mContent, "")) {
				showMessage("请输入你所要提出的问题！");
				return;
			}else {
				// When offline nothing is sent and the typed question stays in the field.
				if (Constant.isConnected(getApplicationContext())) {
					SendTask sendTask = new SendTask();
					sendTask.execute(mType,mContent);
				}else{
					showMessage(getResources().getString(R.string.msg_notice_no_content));
				}
				System.out.println(mType + ':' + mContent + ':' + System.currentTimeMillis());
			}
		}
	}
	
	private void showMessage(String msg) {
		HttpUtil.showToast(QuestionActivity.this, msg);
	}
	
	private class SendTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// The body carries the route under "r" plus the params in the order sendQuestion
			// passed them: index 0 is the type, index 1 the content.
			JSONObject json = new JSONObject();
			try {
				json.put("r", "mobile/AddQuestion");
				json.put("type", params[0]);
				json.put("content", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The Integer returned here reaches onPostExecute on the UI thread.
			return StartActivity.getResult(json);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Only 0 counts as success; null is checked first so unboxing in the comparison cannot
			// throw.
			if (result != null && result==0) {
				showMessage("Success!");
			} else {
				showMessage("Fail!");
			}
		}
	}
}
