/*
 * Collects a vehicle's make, model, year and trim through a chain of pickers, plus a VIN and a
 * contact number, and registers the vehicle for the signed-in user. Tapping the make opens
 * SelectVehicleMakerActivity, and the make text is filled in by the Otto @Subscribe handler
 * onSelectMake. Model, year and trim each open a WheelPickerDialog whose rows come from an
 * apiService lookup keyed by the fields above it. Choosing a field clears the fields below it, so
 * a lower choice is never left over from an earlier upper one. The trim picker's index listener
 * stores the matching Car in selectedCar, whose Id the add request sends. On success the new car
 * is added to the user session and the activity finishes with RESULT_OK after a one-second pause.
 */
package kr.tordania.android.quotesfix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.dialogs.WheelPickerDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Car;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CarVO;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.Logger;

public class AddVehicleActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleView;

    private TextView makeTitle;
    private TextView makeChooseView;
    private TextView modelTitle;
    private TextView modelChooseView;
    private TextView yearTitle;
    private TextView yearChooseView;
    private TextView trimTitle;
    private TextView trimChooseView;
    private TextView vinNumberTitle;
    private EditText vinNumberEditText;
    private TextView contactNumberTitle;
    private EditText contactNumberEditText;
    private View addButton;

    /**
     * Cars from the latest trim lookup, in the same order as the trim picker rows, so a picker
     * index maps straight to an entry; null until the first trim lookup succeeds.
     */
    private List<Car> carList;
    /**
     * Set only by the trim picker's index listener, and read as selectedCar.Id when the add
     * request is built.
     */
    private Car selectedCar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);

        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        titleView = (TextView) findViewById(R.id.include_toolbar_title);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.blank_menu);
        titleView.setText(getString(R.string.activity_add_vehicle_toolbar_title));


        makeTitle = (TextView) findViewById(R.id.activity_add_vehicle_makeTitle);
        makeChooseView = (TextView) findViewById(R.id.activity_add_vehicle_makeChooseView);
        // The model, year and trim were all looked up for the previous make, so they are cleared
        // before a new make is chosen; the make view's error marking is reset at the same time.
        makeChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markValid(makeTitle, makeChooseView);
                modelChooseView.setText(null);
                yearChooseView.setText(null);
                trimChooseView.setText(null);
                Intent intent = new Intent(AddVehicleActivity.this, SelectVehicleMakerActivity.class);
                startActivity(intent);
            }
        });
        modelTitle = (TextView) findViewById(R.id.activity_add_vehicle_modelTitle);
        modelChooseView = (TextView) findViewById(R.id.activity_add_vehicle_modelChooseView);
        modelChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Models are looked up by make, so with no make chosen the tap does nothing.
                if (TextUtils.isEmpty(makeChooseView.getText().toString()))
                    return;
                // The tapped view and the dialog are final so that the selection listener and the
                // asynchronous callback below can use them after onClick returns.
                final TextView clickedView = (TextView) view;
                final WheelPickerDialog dialog = new WheelPickerDialog(AddVehicleActivity.this);
                dialog.setTitle(getString(R.string.activity_add_vehicle_model_dialog_title));
                dialog.setButtonText("OK");
                dialog.setValueListener(new WheelPickerDialog.OnValueSelectedListener() {
                    @Override
                    public void onSelected(String value) {
                        clickedView.setText(value);
                        markValid(modelTitle, modelChooseView);
                        yearChooseView.setText(null);
                        trimChooseView.setText(null);
                    }
                });
                // The dialog is shown only from onSuccess, so no picker opens until the model
                // names have arrived.
                apiService.getModelNames(makeChooseView.getText().toString())
                        .enqueue(new BaseCallback<QnfApi.ModelNamesResponse>() {
                            @Override
                            protected void onSuccess(QnfApi.ModelNamesResponse response) {
                                dialog.setItems(response.modelNames, clickedView.getText().toString());
                                dialog.show();
                            }
                        });
            }
        });
        yearTitle = (TextView) findViewById(R.id.activity_add_vehicle_yearTitle);
        yearChooseView = (TextView) findViewById(R.id.activity_add_vehicle_yearChooseView);
        yearChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Years are looked up by make and model, so the tap is ignored until a model is
                // chosen.
                if (TextUtils.isEmpty(modelChooseView.getText().toString()))
                    return;
                final TextView clickedView = (TextView) view;
                final WheelPickerDialog dialog = new WheelPickerDialog(AddVehicleActivity.this);
                dialog.setTitle(getString(R.string.activity_add_vehicle_year_dialog_title));
                dialog.setButtonText("OK");
                dialog.setValueListener(new WheelPickerDialog.OnValueSelectedListener() {
                    @Override
                    public void onSelected(String value) {
                        clickedView.setText(value);
                        markValid(yearTitle, yearChooseView);
                        trimChooseView.setText(null);
                    }
                });

                // Years arrive as integers and become picker strings; for example, 2015 is added
                // as "2015".
                apiService.getCarYears(makeChooseView.getText().toString(),
                        modelChooseView.getText().toString())
                        .enqueue(new BaseCallback<QnfApi.CarYearsResponse>() {
                            @Override
                            protected void onSuccess(QnfApi.CarYearsResponse response) {
                                List<Integer> years = response.years;
                                List<String> results = new ArrayList<>();
                                for (Integer integer : years) {
                                    results.add(String.valueOf(integer.intValue()));
                                }
                                dialog.setItems(results, clickedView.getText().toString());
                                dialog.show();
                            }
                        });
            }
        });
        trimTitle = (TextView) findViewById(R.id.activity_add_vehicle_trimTitle);
        trimChooseView = (TextView) findViewById(R.id.activity_add_vehicle_trimChooseView);
        trimChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trims need make, model and year, so the tap is ignored until a year is chosen.
                if (TextUtils.isEmpty(yearChooseView.getText().toString()))
                    return;
                final TextView clickedView = (TextView) view;
                final WheelPickerDialog dialog = new WheelPickerDialog(AddVehicleActivity.this);
                dialog.setTitle(getString(R.string.activity_add_vehicle_trim_dialog_title));
                dialog.setButtonText("OK");
                dialog.setValueListener(new WheelPickerDialog.OnValueSelectedListener() {
                    @Override
                    public void onSelected(String value) {
                        clickedView.setText(value);
                        markValid(trimTitle, trimChooseView);
                    }
                });
                // The picker reports the chosen row's index separately from its text. The guard
                // covers the single "-" row, which has no Car behind it, and a lookup that has not
                // returned yet.
                dialog.setIndexListener(new WheelPickerDialog.OnIndexSelectedListener() {
                    @Override
                    public void onSelected(int index) {
                        if (carList == null || carList.size() == 0)
                            return;
                        selectedCar = carList.get(index);
                    }
                });
                // Trims are looked up with all three chosen values, and the response replaces
                // carList, so later index picks refer to this list.
                apiService.getTrims(makeChooseView.getText().toString(),
                        modelChooseView.getText().toString(),
                        yearChooseView.getText().toString())
                        .enqueue(new BaseCallback<QnfApi.CarsResponse>() {
                            @Override
                            protected void onSuccess(QnfApi.CarsResponse response) {
                                carList = response.cars;
                                List<String> results = new ArrayList<>();
                                // With no cars, a single "-" row keeps the picker non-empty.
                                // markMissingFields() rejects "-" as a trim, so this row can
                                // never be added.
                                if (carList.size() == 0) {
                                    results.add("-");
                                } else {
                                    for (int i = 0; i < carList.size(); i++) {
                                        // One row per car in carList order, so row i names the
                                        // trim of carList.get(i).
                                        results.add(carList.get(i).Trim);
                                    }
                                }
                                dialog.setItems(results, clickedView.getText().toString());
                                dialog.show();
                            }
                        });
            }
        });
        vinNumberTitle = (TextView) findViewById(R.id.activity_add_vehicle_vinNumberTitle);
        vinNumberEditText = (EditText) findViewById(R.id.activity_add_vehicle_vinNumberEditText);
        contactNumberTitle = (TextView) findViewById(R.id.activity_add_vehicle_contactNumberTitle);
        contactNumberEditText = (EditText) findViewById(R.id.activity_add_vehicle_contactNumberEditText);
        addButton = findViewById(R.id.activity_add_vehicle_addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This call marks the missing fields, and the check below calls it again. Both
                // calls apply the same markings, so the screen looks the same after either one.
                markMissingFields();

                // markMissingFields() returns true when a required field is missing, so only a
                // fully filled form is sent.
                if (!markMissingFields()) {
                    // The dialog stays up for the whole request. The success path and the error
                    // path each close it.
                    final UploadDialog dialog = new UploadDialog(AddVehicleActivity.this);
                    dialog.showMessage("Waiting...");
                    // The VIN is sent as typed. markMissingFields() does not check it, so it may
                    // be empty.
                    apiService.addCar(
                            app.getUserSession().getUser().getId(),
                            selectedCar.Id,
                            vinNumberEditText.getText().toString(),
                            contactNumberEditText.getText().toString()
                    ).enqueue(new BaseCallback<QnfApi.UserCarResponse>() {
                        @Override
                        protected void onSuccess(QnfApi.UserCarResponse response) {
                            Logger.warning("AddVehicleActivity", "차량등록완료");
                            dialog.showDone();
                            // The server's userCar is wrapped in a CarVO and added to the session,
                            // so screens that read the session's cars can include it.
                            CarVO userCarVO = new CarVO(response.userCar);
                            app.getUserSession().addUserCar(userCarVO);
                            // The 1000 ms delay keeps the done state visible before the dialog
                            // closes and the activity finishes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.close();
                                        }
                                    });
                                    // RESULT_OK tells the caller that a car was added. Leaving
                                    // through the toolbar's back arrow calls finish() without a
                                    // result, so the caller sees RESULT_CANCELED.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }, 1000);
                        }
                    }.setErrorListener(new BaseCallback.ErrorListener() {
                        @Override
                        public void onError(QnfApi.QnfError qnfError) {
                            Logger.warning("AddVehicleActivity", "onFail?");
                            // Closes the waiting dialog, then shows the failure message.
                            dialog.close();

                            showRegistrationError();
                        }
                    }));
                }
            }
        });

    }

    // Shows the registration failure message.
    private void showRegistrationError() {
        showErrorDialog("Can’t register your vehicle. Please try again.");
    }

    // Marks missing required fields; returns true when any of them is missing.
    private boolean markMissingFields() {
        // Each check runs even after an earlier one fails, so every missing field is marked at
        // once, not just the first.
        boolean hasError = false;

        if (TextUtils.isEmpty(makeChooseView.getText().toString())) {
            markInvalid(makeTitle, makeChooseView);
            hasError = true;
        }
        if (TextUtils.isEmpty(modelChooseView.getText().toString())) {
            markInvalid(modelTitle, modelChooseView);
            hasError = true;
        }
        if (TextUtils.isEmpty(yearChooseView.getText().toString())) {
            markInvalid(yearTitle, yearChooseView);
            hasError = true;
        }
        if (TextUtils.isEmpty(trimChooseView.getText().toString())) {
            markInvalid(trimTitle, trimChooseView);
            hasError = true;
        }

        if (trimChooseView.getText().toString().equals("-")) {
            markInvalid(trimTitle, trimChooseView);
            hasError = true;
        }
        // The contact number is required, but any non-empty text passes; its format is not
        // checked.
        if (TextUtils.isEmpty(contactNumberEditText.getText().toString())) {
            markInvalid(contactNumberTitle, contactNumberEditText);
            hasError = true;
        }

        return hasError;
    }

    /**
     * Colours the title red and swaps the field's background for the error drawable. markValid
     * reverses both and runs when a make is tapped or a model, year or trim is picked.
     */
    private void markInvalid(TextView titleView, View bodyView) {
        titleView.setTextColor(ContextCompat.getColor(AddVehicleActivity.this, R.color.lightish_red));
        bodyView.setBackgroundResource(R.drawable.btn_input_edit_error_bg);
    }

    private void markValid(TextView titleView, View bodyView) {
        titleView.setTextColor(ContextCompat.getColor(AddVehicleActivity.this, R.color.slate_grey));
        bodyView.setBackgroundResource(R.drawable.btn_input_edit_bg);
    }


    /**
     * Only the make text is set here. Model, year and trim were already cleared when the make view
     * was tapped.
     */
    @Subscribe
    public void onSelectMake(DialogModels.TextValue v) {
        Logger.error("AddVehicleActivity", "EventBus onQuotesFragmentRefresh");
        makeChooseView.setText(v.text);
    }

}
