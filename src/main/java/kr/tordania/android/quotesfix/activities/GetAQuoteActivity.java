/*
 * Builds a quote request screen: a list with a vehicle row, a location row and one row for each
 * service type fetched from the server. onCreate builds the Google API client and runs a
 * location-settings check, sets up the toolbar and list, and requests the service types. The
 * client is connected only after the types arrive; onConnected then asks for location permission
 * and fills the location row with the most likely current place, unless a place is already chosen.
 * Rows open other screens by request code: 99 for the vehicle picker, 98 for the place picker, and
 * a service type's id for ChooseServiceActivity. onActivityResult updates the matching row or, for
 * a service, posts to the event bus and finishes; onStop disconnects the client.
 */
package kr.tordania.android.quotesfix.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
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
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.ServiceType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.LocationType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class GetAQuoteActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	private Toolbar toolbar;
	private TextView toolbarTitle;
	private RecyclerView recyclerView;

	private GoogleApiClient apiClient;
	
	/**
	 * Static, so the chosen car position carries over to later instances of this screen in the
	 * same process. It indexes the session's car list and is sent to both the vehicle screen and
	 * the service screen.
	 */
	private static int selectedCarPosition = 0;
	/**
	 * Null until a place comes from the place picker or from current-place detection; the rows
	 * that lead onward require it.
	 */
	private LocationType selectedLocation;

	/**
	 * Positions of the vehicle row and the location row in the adapter list. loadServiceTypes sets
	 * them to 1 and 3 to match the order in which it adds items.
	 */
	private static int carItemIndex = 0;
	private static int locationItemIndex = 0;
	
	/**
	 * Binding is overridden here so the row click handlers can reach this activity's state and
	 * start screens for a result.
	 */
	private QuoteAdapter adapter = new QuoteAdapter(this) {
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			super.onBindViewHolder(holder, position);
			// Type 0 rows hold a String title and type 1 rows hold a ServiceItemType, matching the
			// mixed Object list built in loadServiceTypes.
			switch (getItemViewType(position)) {
				case 0:	// title row
					QuoteAdapter.TitleViewHolder titleHolder = (QuoteAdapter.TitleViewHolder) holder;
					final String title = (String) adapter.getItems().get(position);
					if (!TextUtils.isEmpty(title)) {
						titleHolder.titleText.setText(title);
					}
					break;				
					
				case 1:	// selectable item row
					QuoteAdapter.SelectViewHolder selectHolder = (QuoteAdapter.SelectViewHolder) holder;

					final ServiceItemType item = (ServiceItemType) adapter.getItems().get(position);
					if(item != null){
						// Hidden first so a reused view that showed the spinner for the location
						// row does not keep it on another row.
						selectHolder.progressBar.setVisibility(View.GONE);
						switch (item.getType()) {
							case 98:	// my location
								selectHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(GetAQuoteActivity.this, R.drawable.ic_list_map));

								// "" and "-" both mean no place yet. The location row is created
								// with "-", so the spinner shows until detection or the picker
								// supplies an address.
								if (item.getName().equals("") || item.getName().equals("-")) {
									selectHolder.progressBar.setVisibility(View.VISIBLE);	
								} else {
									selectHolder.progressBar.setVisibility(View.GONE);
								}
								
								selectHolder.button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
										try {
											// Request code 98 sends the picked place back to
											// onActivityResult. If Play services is missing or
											// needs repair, the exception is only printed and no
											// picker opens.
											startActivityForResult(builder.build(GetAQuoteActivity.this), 98);
										} catch (GooglePlayServicesNotAvailableException e) {
											e.printStackTrace();
										} catch (GooglePlayServicesRepairableException e) {
											e.printStackTrace();
										}
									}
								});
								break;
								
							case 99:	// vehicle
								selectHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(GetAQuoteActivity.this, R.drawable.ic_list_car));
								
								selectHolder.button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The vehicle can be changed only after a location is set;
										// otherwise a dialog is shown and nothing opens.
										if (isLocationSelected()) {
											Intent i = new Intent(GetAQuoteActivity.this, SelectVehicleActivity.class);
											// The current position is passed to the picker, and
											// the chosen position comes back under the same extra
											// key with request code 99.
											i.putExtra("EXTRA_KEY_SELECT_CARS_POSITION", selectedCarPosition);
											startActivityForResult(i, 99);											
										} else {
											showLocationRequiredDialog();
										}
									}
								});
								break;

							// Any other type is a service row from the server, whose id serves as
							// its type.
							default:
								selectHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(GetAQuoteActivity.this, R.drawable.ic_list_service));
								selectHolder.button.setBackground(ContextCompat.getDrawable(GetAQuoteActivity.this, R.drawable.btn_default));
								selectHolder.button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (isLocationSelected()) {
											Intent i = new Intent(GetAQuoteActivity.this, ChooseServiceActivity.class);
											i.putExtra("EXTRA_KEY_SELECT_CHOOSE_SERVICE_CAR_POSITION", selectedCarPosition);
											i.putExtra("EXTRA_KEY_SELECT_CHOOSE_SERVICE_LOCATION", selectedLocation);
											i.putExtra("EXTRA_KEY_SELECT_CHOOSE_SERVICE_TYPE", item.getType());
											i.putExtra("EXTRA_KEY_SELECT_CHOOSE_SERVICE_TITLE", item.getName());
											
											// The service type id doubles as the request code, so
											// this screen's result reaches the final else branch
											// of onActivityResult.
											startActivityForResult(i, item.getType());
										} else {
											showLocationRequiredDialog();
										}
									}
								});
								break;
						}

						selectHolder.rightIcon.setImageDrawable(ContextCompat.getDrawable(GetAQuoteActivity.this, R.drawable.ic_list_more));
						selectHolder.titleText.setText(item.getName());
						
						// A null or empty description hides the subtitle; otherwise the subtitle
						// is made visible again, because row views are reused.
						if (item.getDescription() == null || item.getDescription().equals("")) {
							selectHolder.subtitleText.setVisibility(View.GONE);
						} else {
							selectHolder.subtitleText.setVisibility(View.VISIBLE);
							selectHolder.subtitleText.setText(item.getDescription());					
						}						
					}
					break;
			}
		}

		// True only when a place object exists and the location row shows a real name rather than
		// "" or "-". The row is read at locationItemIndex, which exists only once the list is
		// loaded.
		private boolean isLocationSelected() {
			ServiceItemType item = (ServiceItemType) adapter.getItems().get(locationItemIndex);
			return selectedLocation != null && !item.getName().equals("") && !item.getName().equals("-");
		}
		
		private void showLocationRequiredDialog() {
			new TintedAlertDialog.Builder(GetAQuoteActivity.this).setMessage("Select your location for next step.").setPositiveListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
			).setPositiveText("TRY AGAIN").setPositiveColor(ContextCompat.getColor(GetAQuoteActivity.this, R.color.greenBlue)).show();
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_get_a_quotes);

		checkLocationSettings();
		setupToolbar();
		
		loadServiceTypes();
	}
	
	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.include_toolbar);
		toolbarTitle = (TextView) findViewById(R.id.include_toolbar_title);
		recyclerView = (RecyclerView) findViewById(R.id.activity_get_a_quotes_recyclerView);

		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		toolbar.inflateMenu(R.menu.blank_menu);
		
		toolbarTitle.setText(getString(R.string.activity_get_a_quotes_toolbar_title));
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
	}
	
	private void checkLocationSettings() {
		
		// The client is built here but not connected. loadServiceTypes connects it once the rows
		// exist, so that onConnected can write into the location row.
		apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();

		// This request asks for high accuracy with a 30 s interval and a 5 s fastest interval. It
		// is used only to ask whether the device settings allow such updates.
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30000L);	// long interval
		locationRequest.setFastestInterval(5 * 1000L);	// short interval
		
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		
		builder.setAlwaysShow(true); 
		
		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult settingsResult) {
				final Status status = settingsResult.getStatus();
				final LocationSettingsStates states = settingsResult.getLocationSettingsStates();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						Logger.error("GetAQuoteActivity", "SUCCESS");
						break;
						
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						Logger.error("GetAQuoteActivity", "RESOLUTION_REQUIRED");
						try {
							// When the user can fix the settings, a system dialog is launched with
							// request code 100; a failure to send it is silently ignored.
							status.startResolutionForResult(GetAQuoteActivity.this, 100);
						} catch (IntentSender.SendIntentException e) {
						}
						break;
					
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						Logger.error("GetAQuoteActivity", "SETTINGS_CHANGE_UNAVAILABLE");
						break;
				}
				
			}
		});
	}

	private void loadServiceTypes() {
		apiService.getServiceTypes().enqueue(new BaseCallback<QnfApi.ServiceTypesResponse>() {
			@Override
			protected void onSuccess(QnfApi.ServiceTypesResponse response) {
				List<ServiceType> serviceTypes = response.serviceTypes;
				
				ArrayList<Object> objects = new ArrayList<Object>();
				
				// List order: 0 vehicle title, 1 vehicle row (type 99), 2 location title, 3
				// location row (type 98, "-" until known), 4 service title, then one row for each
				// service type from position 5 on.
				objects.add(getString(R.string.activity_get_a_quotes_select_vehicle_title));
				// Shows the title of the session car at selectedCarPosition, so the session needs
				// at least selectedCarPosition + 1 cars, for example at least one car for position
				// 0.
				objects.add(
					createServiceItem(
						99,
						app.getUserSession().getCars().get(selectedCarPosition).getTitle(),
						null
					)
				);
		
				carItemIndex = 1;
				
				objects.add(getString(R.string.activity_get_a_quotes_my_location_title));
				objects.add(
					createServiceItem(
						98,
						"-",
						null
					)
				);
		
				locationItemIndex = 3;
				
				objects.add(getString(R.string.activity_get_a_quotes_choose_type_service_title));
				for(int i = 0;i < serviceTypes.size();i++){
					ServiceItemType serviceItem = new ServiceItemType();
					// The server id is cast to int because it serves both as the row type and,
					// later, as the request code.
					serviceItem.setType((int)serviceTypes.get(i).Id);
					serviceItem.setName(serviceTypes.get(i).Name);
					serviceItem.setDescription(serviceTypes.get(i).MainDesc);
					
					objects.add(serviceItem);
				}
				
				adapter.setItems(objects);
				
				// Connecting only at this point means the current-place lookup in onConnected runs
				// after the location row exists.
				if (apiClient != null) {
					apiClient.connect();
				}
			}
		});
	}
	
	private ServiceItemType createServiceItem(int type, String title, String description) {
		ServiceItemType item = new ServiceItemType();
		item.setType(type);
		item.setName(title);
		item.setDescription(description);
		
		return item;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Logger.error("GetAQuoteActivity", "requestCode = " + requestCode);
		Logger.error("GetAQuoteActivity", "resultCode = " + resultCode);


		// Only successful results are handled, so a cancelled picker leaves the rows and the
		// selection unchanged.
		if (resultCode == RESULT_OK) {
			// Code 100 is the settings resolution started in checkLocationSettings, and its result
			// is only logged.
			if (requestCode == 100) {
				switch (resultCode) {
					case RESULT_OK:
						Logger.error("GetAQuoteActivity", "REQUEST_CHECK_SETTINGS RESULT_OK");
						break;
						
					case RESULT_CANCELED:
						Logger.error("GetAQuoteActivity", "REQUEST_CHECK_SETTINGS RESULT_CANCELED");
						checkLocationSettings();
						break;
					default:
						break;
				}
			} else if (requestCode == 99) {
				
				// my vehicle position				
				selectedCarPosition = data.getIntExtra("EXTRA_KEY_SELECT_CARS_POSITION", 0);
				// The vehicle row is renamed to the chosen car's title; for example, position 2
				// shows the title of the third session car.
				if (adapter != null && adapter.getItemCount() != 0) {
					((ServiceItemType) adapter.getItems().get(carItemIndex)).setName(app.getUserSession().getCars().get(selectedCarPosition).getTitle());
					adapter.notifyDataSetChanged();
				}
				
			} else if (requestCode == 98) {
				
				Place place = PlacePicker.getPlace(this, data);
				Logger.error("GetAQuoteActivity", "place = " + place);
				
				// A picked place may lack an address. In that case it is looked up again by id
				// through GeoDataApi and the first result is used, with an empty address if there
				// is still none.
				if (adapter.getItemCount() != 0) {
					if (place.getAddress() == null || place.getAddress().equals("")) {
						if (apiClient != null) {
							apiClient.connect();	
						}
						
						Places.GeoDataApi.getPlaceById(apiClient, place.getId()).setResultCallback(new ResultCallback<PlaceBuffer>() {
							@Override
							public void onResult(@NonNull PlaceBuffer places) {
								if (places.getStatus().isSuccess()) {
									final Place place = places.get(0);
									
									if (selectedLocation == null) {
										selectedLocation = new LocationType();
									}
									
									selectedLocation.setName(place.getName().toString());
									selectedLocation.setAddress(place.getAddress() != null ? place.getAddress().toString() : "");
									selectedLocation.setLatLng(place.getLatLng());
									selectedLocation.setPlaceId(place.getId());
									
									((ServiceItemType) adapter.getItems().get(locationItemIndex)).setName(
											selectedLocation.getAddress().toString());
									
									adapter.notifyDataSetChanged();
								}
								
								// The buffer is released whether the lookup succeeded or not; a
								// failed status changes nothing.
								places.release();
							}
						});
						
					} else {
						// When the address is present, the place is used directly: its name,
						// address, coordinates and id are kept, and the location row shows the
						// address.
						if (selectedLocation == null) {
							selectedLocation = new LocationType();
						}
						
						selectedLocation.setName(place.getName().toString());
						selectedLocation.setAddress(place.getAddress().toString());
						selectedLocation.setLatLng(place.getLatLng());
						selectedLocation.setPlaceId(place.getId());
						
						((ServiceItemType) adapter.getItems().get(locationItemIndex)).setName(
								selectedLocation.getAddress().toString());
						
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				// Any other successful request code comes from a service screen. Two values go on
				// the event bus, the int 1 and the user car id from "PAGE_CHANGE_USER_CAR_ID" (0
				// if absent), and then this screen finishes.
				eventBus.post(new DialogModels.IntValue(1));
				eventBus.post(new DialogModels.LongValue(data.getLongExtra("PAGE_CHANGE_USER_CAR_ID", 0L)));

				finish();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Disconnects on every stop. Within this class the client is connected again only by
		// loadServiceTypes or by the place-picker branch.
		if (apiClient != null) {
			Logger.error("GetAQuoteActivity", "onStop disconnect");
			apiClient.disconnect();
		}
		
		super.onStop();
	}
	
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Logger.error("GetAQuoteActivity", "connectionResult = " + connectionResult);
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Logger.error("GetAQuoteActivity", "onConnected");
		
		// The lookup runs only from onGranted; a denial leaves the location row at "-".
		requestLocationPermission(new PermissionCallback() {
			@Override
			public void onGranted() {
				// Permission is checked again before getCurrentPlace, and if it is still missing
				// the code only logs.
				if (ActivityCompat.checkSelfPermission(GetAQuoteActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Logger.error("GetAQuoteActivity", "??");
				} else {
					
					// Passing a null filter asks for likely places of any kind.
					Places.PlaceDetectionApi
							.getCurrentPlace(apiClient, null)
							.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
								@Override
								public void onResult(PlaceLikelihoodBuffer likelyPlaces) {
									Logger.error("GetAQuoteActivity", "likelyPlaces = " + likelyPlaces);
									if (likelyPlaces.getStatus().isSuccess()) {
										
										// A place the user picked by hand is kept, and an empty
										// answer changes nothing.
										if (adapter.getItemCount() != 0 && selectedLocation == null && likelyPlaces.getCount() > 0) {
											// Takes the most likely place.
											Place place = likelyPlaces.get(0).getPlace();
		
											selectedLocation = new LocationType();
											selectedLocation.setName(place.getName().toString());
											selectedLocation.setAddress(place.getAddress().toString());
											selectedLocation.setLatLng(place.getLatLng());
											selectedLocation.setPlaceId(place.getId());
											
											((ServiceItemType) adapter.getItems().get(locationItemIndex)).setName(
													selectedLocation.getAddress().toString());
											
											adapter.notifyDataSetChanged();
										}
										
									} else {
										Logger.error("GetAQuoteActivity", "getStatus = " + likelyPlaces.getStatus().getStatus());
										Logger.error("GetAQuoteActivity", "getStatusCode = " + likelyPlaces.getStatus().getStatusCode());
										Logger.error("GetAQuoteActivity", "getStatusMessage = " + likelyPlaces.getStatus().getStatusMessage());
									}
									
									// The buffer is released on every path, whether the status
									// succeeded or failed.
									likelyPlaces.release();
								}
							});
				}
			}
			
			@Override
			public void onDenied() {
			}
		});
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is only logged, and nothing reconnects here.
		Logger.error("GetAQuoteActivity", "onConnectionSuspended = " + cause);
	}
}
