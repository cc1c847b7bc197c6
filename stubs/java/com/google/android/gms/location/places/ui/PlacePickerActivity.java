// Stand-in for Google Play services' place picker screen: a plain screen built in code where the
// user types a place's name, address, latitude and longitude; OK returns them to the caller, Back
// cancels.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Nothing is looked up: the typed name and address are returned as given and never checked against
 * the coordinates, unlike the library's picker, where the user chooses a place on a map.
 */
public class PlacePickerActivity extends Activity {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameText = addField(EXTRA_NAME, InputType.TYPE_CLASS_TEXT);
        final EditText addressText = addField(EXTRA_ADDRESS, InputType.TYPE_CLASS_TEXT);
        int numberType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        final EditText latitudeText = addField(EXTRA_LATITUDE, numberType);
        final EditText longitudeText = addField(EXTRA_LONGITUDE, numberType);
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setTag("ok");
        layout.addView(okButton);
        setContentView(layout);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double latitude = parseCoordinate(latitudeText, 90);
                Double longitude = parseCoordinate(longitudeText, 180);
                if (latitude == null || longitude == null) {
                    return;
                }
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_NAME, nameText.getText().toString().trim())
                        .putExtra(EXTRA_ADDRESS, addressText.getText().toString().trim())
                        .putExtra(EXTRA_LATITUDE, latitude.doubleValue())
                        .putExtra(EXTRA_LONGITUDE, longitude.doubleValue()));
                finish();
            }
        });
    }

    private EditText addField(String name, int inputType) {
        EditText field = new EditText(this);
        field.setHint(name);
        field.setTag(name);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    /** A place lies on the globe: a coordinate out of range or not a number is marked and refused. */
    private static Double parseCoordinate(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            if (Math.abs(value) <= limit) {
                return value;
            }
        } catch (NumberFormatException e) {
        }
        field.setError(String.valueOf(field.getHint()));
        return null;
    }
}
