/*
 * Lets the signed-in user set a new password. The save button checks the two password fields with
 * InputValidator. Only when that check passes does it send the new password through
 * apiService.changePassword. On a successful response, the callback writes the password into the
 * stored session user and shows a done dialog for one second. It then closes the dialog and
 * finishes the activity, which returns the user to the previous screen.
 */
package kr.tordania.android.quotesfix.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.UserVO;
import kr.tordania.android.quotesfix.utils.InputValidator;

public class ChangePasswordActivity extends BaseActivity {
	private Toolbar toolbar;
	private TextView toolbarTitle;
	private EditText newPassEdit;
	private EditText confirmPassEdit;
	private TextView saveButton;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passwd);

		toolbar = (Toolbar) findViewById(R.id.include_toolbar);
		toolbarTitle = (TextView) findViewById(R.id.include_toolbar_title);
		
		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		toolbar.inflateMenu(R.menu.blank_menu);
		
		// The title is set in code, and the toolbar gets an empty menu and a back arrow that just
		// finishes the activity.
		toolbarTitle.setText("CHANGE PASSWORD");
		
        newPassEdit = (EditText)findViewById(R.id.activity_change_pass_newPassEditText);
        newPassEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        confirmPassEdit = (EditText)findViewById(R.id.activity_change_pass_confirmNewPassEditText);
        
        saveButton = (TextView)findViewById(R.id.activity_change_pass_saveButton);
        saveButton.setOnClickListener(
        	new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
        			// The validator gets both the views and their text, and its result alone
        			// decides whether the request is sent; when it returns false, nothing else
        			// happens here.
        			boolean bResult = InputValidator.isValidPassword(newPassEdit, confirmPassEdit, newPassEdit.getText().toString(), confirmPassEdit.getText().toString());
        			if(bResult){
        				// Captured as a final local so the callback stores the value that was
        				// sent, even if the field is edited while the request is pending.
        				final String newPass = newPassEdit.getText().toString();
        				apiService.changePassword(newPassEdit.getText().toString()).enqueue(
        					new BaseCallback<QnfApi.PasswordResponse>() {
								@Override
								protected void onSuccess(QnfApi.PasswordResponse body) {
									// The session keeps the password that was sent. The session copy
									// changes only on server success.
									UserVO user = app.getUserSession().getUser();
									user.setPass(newPass);
									app.getUserSession().setUser(user);
						        	
						        	final UploadDialog uploadDialog = new UploadDialog(ChangePasswordActivity.this);
									uploadDialog.showDone();
									// Waits 1000 ms so the done state stays visible before the
									// dialog is closed and the screen finishes.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											uploadDialog.close();
											finish();
										}
									}, 1000);
								}
							}
        				);
        			}
    			}
        	});
    }
}
