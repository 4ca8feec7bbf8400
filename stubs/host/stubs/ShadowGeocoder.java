/*
 * Stand-in for the device's geocoder: a Robolectric shadow of android.location.Geocoder, applied
 * to every run by src/test/resources/robolectric.properties. It answers from the list of places
 * in places.txt beside it: a place's name gives its coordinates, coordinates give the address of
 * the nearest place. Only the calls the app makes. See README, "Stand-ins".
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoder {

	private static List<Address> places;

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : places()) {
			if (found.size() < maxResults && !locationName.trim().isEmpty()
					&& (place.getFeatureName().contains(locationName.trim())
							|| locationName.contains(place.getFeatureName()))) {
				found.add(place);
			}
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address nearest = null;
		double best = Double.MAX_VALUE;
		for (Address place : places()) {
			double dLat = place.getLatitude() - latitude;
			double dLon = place.getLongitude() - longitude;
			if (dLat * dLat + dLon * dLon < best) {
				best = dLat * dLat + dLon * dLon;
				nearest = place;
			}
		}
		List<Address> found = new ArrayList<Address>();
		if (nearest != null && maxResults > 0) {
			found.add(nearest);
		}
		return found;
	}

	// places.txt: one place a line, "name|latitude|longitude|address line|address line...".
	private static synchronized List<Address> places() {
		if (places == null) {
			places = new ArrayList<Address>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					ShadowGeocoder.class.getResourceAsStream("places.txt"),
					StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					if (line.trim().isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] fields = line.split("\\|");
					Address address = new Address(Locale.CHINA);
					address.setFeatureName(fields[0]);
					address.setLatitude(Double.parseDouble(fields[1]));
					address.setLongitude(Double.parseDouble(fields[2]));
					for (int i = 3; i < fields.length; i++) {
						address.setAddressLine(i - 3, fields[i]);
					}
					places.add(address);
				}
			} catch (Exception ex) {
				throw new IllegalStateException("places.txt unreadable", ex);
			}
		}
		return places;
	}
}
