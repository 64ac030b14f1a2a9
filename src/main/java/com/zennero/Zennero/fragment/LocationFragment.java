/*
 * Finds a starting location for a place picker, centres the map on it with a marker, and asks
 * PlaceModel for places near it. onCreateView reads a cached fix from the best enabled provider,
 * then from fused, GPS, network and passive in turn. Meanwhile a one-shot update and, from
 * onResume to onPause, repeating updates feed MyLocationListener. Every fix goes through
 * drawMarker and setLocationAdapter, which cancels the previous lookup so that at most one is
 * tracked in activeLocationRequest. When the model answers, modelDataChangeListener rebuilds the
 * list from the model's items, and a row tap hands that place's id and name to onResult.
 */
package com.zennero.Zennero.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.PlaceModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.adapter.SimpleAdapter2;
import com.zennero.Zennero.unit.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * Gets the user's location, shows it on a Google Map and lists the places near it.
 * Subclasses override onResult to receive the picked place.
 */

public class LocationFragment extends PickBeatElementFragment{
	private ListView list;
	private LocationManager mgr;
	/**
	 * Provider name from getBestProvider; it is null when no enabled provider matches the
	 * criteria.
	 */
	private String best;
	private MyLocationListener mll;
	private GoogleMap mMap;
	private PlaceModel placeModel;
	/**
	 * The lookup last started by setLocationAdapter; it is cleared when that lookup succeeds or
	 * fails, so a new fix can cancel it first.
	 */
	private ServerRequestManager.ServerRequest activeLocationRequest;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_location, container, false);
		// The map can be null here, which is why drawMarker checks mMap before drawing.
		mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
		                .getMap();
		list  = (ListView) rootView.findViewById(R.id.list_location);
		mgr = (LocationManager)getActivity().getSystemService(getActivity().LOCATION_SERVICE);
		// The listener field is set by its initializer when the fragment is constructed, so it is
		// already non-null when passed here.
		placeModel = new PlaceModel(modelDataChangeListener);
		
		boolean gpsEnabled = false;
		boolean networkEnabled = false;
		// The checks are guarded because isProviderEnabled can throw; on an exception both flags
		// stay false and the dialog below is shown.
		try{
			gpsEnabled = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
			networkEnabled = mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);	
		}catch(Exception ex){
			Slog.exception(ex);
		}
		//check service
		if (!gpsEnabled && !networkEnabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Location Service is not available, please turn on in Setting App");
			builder.setTitle("Sorry");
			builder.setPositiveButton(android.R.string.ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			mll = new MyLocationListener();
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// The one-shot request below is driven by the criteria, not by this name; best is only
			// used to choose which cached fix to read first.
			best = mgr.getBestProvider(criteria, true);
			
			if(mgr != null){
				try{
					// A null looper makes the callback arrive on the calling thread's looper, here
					// the UI thread, so the listener may touch views directly.
					mgr.requestSingleUpdate(criteria, mll, null);
				}catch(Exception ex){
					Slog.exception(ex);
					Slog.w(getClass(), "failed to request update");
				}
			}
			
			
			Location lastLocation = getLocation(best);
			
			// The fused provider is only queried by name on API 18 and above.
			if (Build.VERSION.SDK_INT > 17 && lastLocation == null){
				lastLocation = getFusedLocation();
			}
			
			/*****************************************************************
			 * fall back to the last known location of the other providers;
			 * newer locations arrive through onLocationChanged
			 *****************************************************************/
				if(lastLocation == null && best != LocationManager.GPS_PROVIDER)
					lastLocation = getLocation(LocationManager.GPS_PROVIDER);
				if(lastLocation == null && best != LocationManager.NETWORK_PROVIDER)
					lastLocation = getLocation(LocationManager.NETWORK_PROVIDER);
				if(lastLocation == null && best != LocationManager.PASSIVE_PROVIDER)
					lastLocation = getLocation(LocationManager.PASSIVE_PROVIDER);
				
			// The cached fix is shown at once; any live fix arriving later redraws the marker and
			// repeats the lookup.
			if (lastLocation != null){
				drawMarker(lastLocation);
				setLocationAdapter(lastLocation);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("You must enable GPS service to get location");
				builder.setTitle("Sorry");
				builder.setPositiveButton(android.R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
		return rootView;
	}
	
	/**
	 * Returns null when there is no manager or when the provider holds no cached fix.
	 */
	private Location getLocation(String provider){
		return mgr == null ? null : mgr.getLastKnownLocation(provider);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private Location getFusedLocation(){
		Location location = null;
		try{
			// The "fused" provider may be absent on a device; any exception is swallowed and null
			// is returned, so the caller falls through to the other providers.
			location = getLocation("fused");
		}catch(Exception ex){
			//do nothing
		}
		return location;
	}
	
	/**
	 * Clearing the map first keeps exactly one marker on it; the camera zooms to level 15 on the
	 * new point.
	 */
	private void drawMarker(Location location) {
		if (mMap != null) {
		    // Remove the previous marker
		    mMap.clear();
		    LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());

		    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(currentPosition, 15.0f);

		    mMap.animateCamera(center);
		    // Add a marker at your location
		    mMap.addMarker(new MarkerOptions()
		            .position(currentPosition)
		            .snippet("Lat:" + location.getLatitude() + "Lng:" + location.getLongitude()));
		}
	}
	
	/**
	 * Receives both the one-shot update from onCreateView and the repeating updates started in
	 * onResume; each non-null fix redraws the map and restarts the place lookup.
	 */
	class MyLocationListener implements LocationListener {
	    @Override
	    public void onLocationChanged(Location loc) {
	        if (loc != null) {
	            drawMarker(loc);
		        // Set up the adapter to display the POIs near the user
		        setLocationAdapter(loc);
	        }else{
	        	// A null fix produces an error dialog and leaves the map and list as they were.
	        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Fail to get location");
				builder.setTitle("Sorry");
				builder.setPositiveButton(android.R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
	        }
	        
	    }

	    @Override
	    public void onProviderDisabled(String provider) {

	    }

	    @Override
	    public void onProviderEnabled(String provider) {

	    }

	    /* This is called when the provider status alters */
	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {

	    }
	}
	
	/**
	 * With updates every second, a lookup still running when the next fix arrives is cancelled;
	 * for example, fixes at 0 s and 1 s leave only the second lookup active.
	 */
	private void setLocationAdapter(Location loc) {
		if(activeLocationRequest != null && placeModel != null){
			placeModel.cancelRequest(activeLocationRequest);
		}
		if(placeModel != null){
			activeLocationRequest = placeModel.downloadPlaceData(loc.getLatitude(), loc.getLongitude());
		}
	}
	
	
	@Override
	public void onResume() {
	    super.onResume();
	    Criteria criteria = new Criteria();
	    // Default criteria impose no accuracy requirement; if no enabled provider is found, GPS is
	    // asked for directly. Updates arrive at most every 1000 ms and after at least 1 metre of
	    // movement.
	    best = mgr.getBestProvider(criteria, true);
	    if (mll == null) {
	    	mll = new MyLocationListener();
	    }
	    if (best != null){
	    	mgr.requestLocationUpdates(best, 1000, 1, mll);
	    }else{
	    	mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mll);
	    }
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Stops the updates that onResume started, so none arrive while the fragment is paused.
	    if (mll != null)
	    	mgr.removeUpdates(mll);
	}
	
	/**
	 * Hook that subclasses override to receive the tapped place's id and name; here it does
	 * nothing.
	 */
	public void onResult(String pickedLocationId, String pickedLocationName){
		//not implemented here
	}
	
	
	@Override
	public void onBackPressed() {
		// Pressing back cancels any place lookup that is still pending.
		if(placeModel != null && activeLocationRequest != null){
			placeModel.cancelRequest(activeLocationRequest);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Detaching the listener before cancelling keeps late callbacks away from the list view,
		// which is about to be destroyed.
		if(placeModel != null){
			placeModel.setModelDataChangeListener(null);
			placeModel.cancelAllRequest();
			activeLocationRequest = null;
		}
		super.onDestroyView();
	}
	
	
	
	private ModelDataChangeListener modelDataChangeListener = new ModelDataChangeListener() {
		
		@Override
		public void onDataWillReset() {
			
		}
		
		@Override
		public void onDataDidReset() {
			
		}
		
		@Override
		public void onRequestReceived(ServerRequestManager.ServerRequest request, Object result) {
			//the request has finished
			if(activeLocationRequest != null){
				activeLocationRequest = null;
			}
			
			// Only a List result is inserted into the model; the rows below are then rebuilt from
			// the whole model list, not only from this result.
			if(result != null && result instanceof List<?>){
				List<Place> places = (List<Place>) result;
				placeModel.insertObjects(places, true);
			}
			
			// These keys match the map keys filled in below and tell SimpleAdapter2 which columns
			// to show.
			final String[] COL_SELECT = {"name", "street"};
			
			ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			
			for(int i=0; i<placeModel.numberOfItem(); i++){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", ((Place) placeModel.getList().get(i)).getName());
				map.put("street", ((Place) placeModel.getList().get(i)).getStreet());
				data.add(map);
			}
			
			try{
				SimpleAdapter2 simpleAdapter = new SimpleAdapter2(getActivity(), data, COL_SELECT);
				list.setAdapter(simpleAdapter);
				
				// Row positions index placeModel.getList() directly; this works because data was
				// built from that list in the same order.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						String name = ((Place) placeModel.getList().get(position)).getName();
						String location_id = ((Place) placeModel.getList().get(position)).getPlaceId();
						onResult(location_id, name);
						
					}
				});
			}catch(Exception ex){
				Slog.exception(ex);
			}
			
		}
		
		@Override
		public void onRequestFail(ServerRequestManager.ServerRequest request, int code, String title, String message) {
			// A failed lookup only clears the tracked request; the current list stays as it is.
			if(activeLocationRequest != null){
				activeLocationRequest = null;
			}
		}
	};
	
}
