/*
 * Shows a screen with a toolbar and a vertical list, and keeps a Google API client for the Places
 * geo data and place detection APIs. The client connects in onStart and disconnects in onStop.
 * Once its connection callback fires, it asks for the current place, but only if fine location
 * permission is already granted. A QuoteAdapter subclass drives the list and fills title rows from
 * the string items it holds.
 */
package kr.tordania.android.quotesfix.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class MyLocationActivity extends BaseActivity implements
    GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks
{
	/**
	 * Built once in onCreate and reused across start/stop cycles; this activity is registered as
	 * both its connection listener and its failure listener.
	 */
	private GoogleApiClient googleApiClient;
	
	private Toolbar toolbar;
	private TextView titleView;
	
	private RecyclerView recyclerView;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_location);
		
		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		
		toolbar = (Toolbar) findViewById(R.id.include_toolbar);
		titleView = (TextView) findViewById(R.id.include_toolbar_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.activity_my_location_recyclerView);
		
		// Initialization of Toolbar
		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar.inflateMenu(R.menu.blank_menu);
		
		titleView.setText(getString(R.string.activity_my_location_toolbar_title));
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		recyclerView.setLayoutManager(linearLayoutManager);
		// placeAdapter is assigned by its field initializer during construction, so it is already
		// non-null here even though it is declared further down.
		recyclerView.setAdapter(placeAdapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		googleApiClient.connect();
	}
	
	@Override
	protected void onStop() {
		// Disconnecting before super.onStop mirrors connecting after super.onStart, so the client
		// is connected only while the activity is started.
		googleApiClient.disconnect();
		super.onStop();
	}
	
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	
	}
	
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// No permission request is made here; without ACCESS_FINE_LOCATION the connection
		// completes and nothing is asked of the Places API.
		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
			== PackageManager.PERMISSION_GRANTED) {
			Places.PlaceDetectionApi.getCurrentPlace(googleApiClient, null);
		}
	}
	
	@Override
	public void onConnectionSuspended(int i) {
	
	}
	
	private QuoteAdapter placeAdapter = new QuoteAdapter(this) {
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			
			switch (getItemViewType(position)) {
			
				// View type 0 holds a String item; an empty or null string leaves the holder's
				// existing text untouched.
				case 0:
					TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
					String title = (String) placeAdapter.getItems().get(position);
					if(!TextUtils.isEmpty(title)) {
						titleViewHolder.titleText.setText(title);
					}
					break;
					
					
				case 1:
					SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
					ServiceItemType serviceItemType = (ServiceItemType) placeAdapter.getItems().get(position);
					
					break;
			}
		}
	};
}
