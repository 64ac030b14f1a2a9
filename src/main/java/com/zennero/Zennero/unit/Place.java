/*
 * Reads a place from JSON whose name and id sit at the top level and whose street, latitude and
 * longitude sit in a nested "location" object. newPlace does the reading. PlaceDeserializer gives
 * Gson the same logic, so readers that register it, such as ZenneroActivity's, fill Place fields
 * this way. The static key getters expose the key names to other code.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class Place {
	private String name;
	private String placeId;
	private String street;
	private double latitude;
	private double longitude;
	
	private static final String nameKey = "name";
	private static final String placeIdKey = "id";
	private static final String streetKey = "street";
	private static final String latitudeKey = "latitude";
	private static final String longitudeKey = "longitude";
	private static final String innerClassKey = "location";
	
	public Place() {
	}
	
	public static Place newPlace(JsonElement container) {
		if(container == null || !container.isJsonObject()) return null;
		
		Place place = new Place();
		JsonObject obj = container.getAsJsonObject();
		JsonElement jsonObj = null;
		
		jsonObj = obj.get(nameKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			place.setName(jsonObj.getAsString());
		}
		
		jsonObj = obj.get(placeIdKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			place.setPlaceId(jsonObj.getAsString());
		}
		
		// Without a "location" object, street stays null and both coordinates stay 0.0, which
		// cannot be told apart from a real point at 0.0.
		jsonObj = obj.get(innerClassKey);
		if(jsonObj != null && jsonObj.isJsonObject()) {
			JsonObject innerObj = jsonObj.getAsJsonObject();
			
			jsonObj = innerObj.get(streetKey);
			if(jsonObj != null && jsonObj.isJsonPrimitive()) {
				place.setStreet(jsonObj.getAsString());
			}
			
			jsonObj = innerObj.get(latitudeKey);
			if(jsonObj != null && jsonObj.isJsonPrimitive()) {
				// getAsDouble also accepts a numeric string primitive such as "48.2", since Gson
				// parses string primitives as numbers here.
				place.setLatitude(jsonObj.getAsDouble());
			}
			
			jsonObj = innerObj.get(longitudeKey);
			if(jsonObj != null && jsonObj.isJsonPrimitive()) {
				place.setLongitude(jsonObj.getAsDouble());
			}
		}
		
		return place;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * The key getters return the literal JSON key names. Street, latitude and longitude are found
	 * under getInnerClassKey, not at the top level.
	 */
	public static String getNameKey() {
		return nameKey;
	}
	
	public static String getPlaceIdKey() {
		return placeIdKey;
	}
	
	public static String getStreetKey() {
		return streetKey;
	}
	
	public static String getLatitudeKey() {
		return latitudeKey;
	}
	
	public static String getLongitudeKey() {
		return longitudeKey;
	}
	
	public static String getInnerClassKey() {
		return innerClassKey;
	}
	
	public static class PlaceDeserializer implements JsonDeserializer<Place> {

		@Override
		public Place deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// A non-object element gives null, so Gson leaves the Place field null instead of
			// holding an empty Place.
			return newPlace(json);
		}
		
	}
}
