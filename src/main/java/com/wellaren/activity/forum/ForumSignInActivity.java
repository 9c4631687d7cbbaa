/*
 * Reads a user name and password and hands them to ForumManager.signIn on the app's serial task
 * thread. It then acts on the forum's answer back on the main thread. The session is looked up
 * only to key the stored credentials by its module.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.petrol.station.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.remote.ForumRepository;
import com.wellaren.util.AppTask;

/**
 * Signs in on the forum and, once the forum accepts, stores the credentials that the account
 * screen's load signs in with again, and returns RESULT_OK. A refusal shows the forum's message.
 */
public final class ForumSignInActivity extends BaseActivity {

	private ApplicationContext appContext;
	private ForumSession session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		// Without ARG_MODULE_ID the module is 0, so credentials would be stored under module 0.
		session = appContext.forumManager.getForumSession(getIntent().getLongExtra("ARG_MODULE_ID", 0));

		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click reads the fields at that moment and starts a new task; repeated
				// clicks queue further tasks that run one after another.
				new SignInTask(((EditText) findViewById(R.id.user_name)).getText().toString(),
						((EditText) findViewById(R.id.password)).getText().toString()).execute(new Void[0]);
			}
		});
	}

	private final class SignInTask extends AppTask {

		private final String userName;
		private final String password;

		SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected Object doInBackground() {
			// An exception is logged and becomes null, which onPostExecute treats as neither
			// acceptance nor refusal, so the screen stays open without a message.
			try {
				return appContext.forumManager.signIn(userName, password);
			} catch (Exception e) {
				ErrorLogger.log(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			ForumRepository.ServiceResult<?> serviceResult = (ForumRepository.ServiceResult<?>) result;
			if (serviceResult != null && serviceResult.success) {
				// Credentials are stored only after the forum accepted them and before the result
				// is set, so MainActivity's rebuild on RESULT_OK already finds them.
				appContext.credentialStore.setUserName(session, userName);
				appContext.credentialStore.setPassword(session, password);
				setResult(RESULT_OK);
				finish();
			} else if (serviceResult != null) {
				Toast.makeText(ForumSignInActivity.this, serviceResult.message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
