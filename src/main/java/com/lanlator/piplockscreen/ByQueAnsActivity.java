package com.lanlator.piplockscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Passcode recovery by a security question. With no answer saved yet the user picks a question
 * and saves an answer when LockSettingsActivity's row opens it (EXTRA_SET); opened from the lock,
 * it says that no question is set and shows the lock again. Otherwise the saved question is
 * asked: the right answer clears the saved passcode (the lock then asks to choose a new one) and
 * shows the lock again; a wrong or empty answer is refused.
 */
public class ByQueAnsActivity extends Activity implements View.OnClickListener {
	static final String KEY_QUESTION = "security_question";
	static final String KEY_ANSWER = "security_answer";
	static final String EXTRA_SET = "set_question";

	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	Spinner spinner;
	TextView title, question;
	EditText answer;
	Button submit;
	String savedAnswer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_by_que_ans);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		edit = prefs.edit();
		title = (TextView) findViewById(R.id.bqa_title);
		spinner = (Spinner) findViewById(R.id.bqa_spinner);
		question = (TextView) findViewById(R.id.bqa_question);
		answer = (EditText) findViewById(R.id.bqa_answer);
		submit = (Button) findViewById(R.id.bqa_submit);
		submit.setOnClickListener(this);

		String[] questions = getResources().getStringArray(R.array.security_questions);
		savedAnswer = prefs.getString(KEY_ANSWER, "");
		if (savedAnswer.length() == 0 && !getIntent().getBooleanExtra(EXTRA_SET, false)) {
			Toast.makeText(this, R.string.bqa_none, Toast.LENGTH_LONG).show();
			backToLock();
		} else if (savedAnswer.length() == 0) {
			title.setText(R.string.bqa_title_set);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, questions);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setVisibility(View.VISIBLE);
			question.setVisibility(View.GONE);
			submit.setText(R.string.bqa_save);
		} else {
			int index = prefs.getInt(KEY_QUESTION, 0);
			if (index < 0 || index >= questions.length) {
				index = 0;
			}
			title.setText(R.string.bqa_title_ask);
			question.setText(questions[index]);
			question.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
			submit.setText(R.string.bqa_submit);
		}
	}

	public void onClick(View v) {
		String given = answer.getText().toString().trim();
		if (given.length() == 0) {
			Toast.makeText(this, R.string.bqa_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (savedAnswer.length() == 0) {
			edit.putInt(KEY_QUESTION, spinner.getSelectedItemPosition());
			edit.putString(KEY_ANSWER, given);
			edit.commit();
			Toast.makeText(this, R.string.bqa_saved, Toast.LENGTH_SHORT).show();
			finish();
		} else if (given.equalsIgnoreCase(savedAnswer.trim())) {
			edit.remove("password");
			edit.commit();
			Toast.makeText(this, R.string.bqa_right, Toast.LENGTH_LONG).show();
			backToLock();
		} else {
			answer.setText("");
			Toast.makeText(this, R.string.bqa_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	/** Shows the lock again when it is on, and closes. */
	void backToLock() {
		if (prefs.getBoolean("chap", false)) {
			Intent it = new Intent(getApplicationContext(), HUD.class);
			startService(it);
		}
		finish();
	}
}
