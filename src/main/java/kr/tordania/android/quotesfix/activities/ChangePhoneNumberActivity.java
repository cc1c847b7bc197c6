/*
 * Lets the user change the phone number tied to one of their cars, which arrives as the
 * "EXTRA_CAR" parcelable. The save button sends the user id, the car's userCarId and the typed
 * number through apiService.updatePhone. On success, the callback finds the same car in the
 * session's car list by userCarId and sets its number there, so other screens that read the
 * session see the new number without a reload. A done dialog then shows for 1000 ms before the
 * activity finishes.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CarVO;

public class ChangePhoneNumberActivity extends BaseActivity {
	private Toolbar toolbar;
	private TextView toolbarTitle;
	private EditText phoneNumberEdit;
	private TextView saveButton;
	
	private CarVO car;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_number);
		
		Intent intent = getIntent();
		// The car extra must be present, because its title is read just below for the toolbar and
		// its userCarId is used on save.
		car = intent.getParcelableExtra("EXTRA_CAR");
		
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
		
		toolbarTitle.setText(car.getTitle());
		
        phoneNumberEdit = (EditText)findViewById(R.id.activity_change_phone_number_numEditText);
        phoneNumberEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        saveButton = (TextView)findViewById(R.id.activity_change_phone_number_saveButton);
        saveButton.setOnClickListener(
        	new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
    				// An empty field sends nothing and marks the field with an error instead; any
    				// non-empty text is sent exactly as typed, with no format check.
    				if (phoneNumberEdit.getText().toString().length() != 0) {	    				
    					// Kept final so the session copy receives the text that was sent, not any
    					// later edit.
    					final String phoneNumber = phoneNumberEdit.getText().toString();
    					apiService.updatePhone(
    						app.getUserSession().getUser().getId(),
    						car.getUserCarId(),
    						phoneNumberEdit.getText().toString()
	    				).enqueue(new BaseCallback<QnfApi.PhoneUpdateResponse>() {
						
							@Override
							protected void onSuccess(QnfApi.PhoneUpdateResponse body) {
						        List<CarVO> cars = app.getUserSession().getCars();
						        // The loop variable shadows the field, so
						        // ChangePhoneNumberActivity.this.car names the car being edited.
						        // Only the first car with a matching id is updated, and if none
						        // matches the session is left unchanged.
						        for (CarVO car : cars) {
						        	if (car.getUserCarId() == ChangePhoneNumberActivity.this.car.getUserCarId()) {
						        		car.setPhoneNumber(phoneNumber);
						        		break;
						        	}		        	
						        }
						        
						        final UploadDialog uploadDialog = new UploadDialog(ChangePhoneNumberActivity.this);
								uploadDialog.showDone();
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										uploadDialog.close();
										finish();
									}
								}, 1000);
							}
						});	    					
	    			} else {
	    				phoneNumberEdit.setError("Create your number");
	    			}
    			}
        	});
    }
}
