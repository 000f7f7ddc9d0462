package br.com.renravik;

import android.location.Address;
import android.location.Geocoder;

import br.com.renravik.location.JTPLocationBean;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// The device's Geocoder in the runs and tests (robolectric.properties): a device with Google's services, whose Geocoder
// finds a place with Google's geocoding web service (reached through the JVM's proxy, as the app reaches it); reverse
// lookups find nothing. Robolectric's own forward geocoding waits 15 s and then fails.
@Implements(Geocoder.class)
public class GeocoderDoAparelho {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<Address> getFromLocationName(String nome, int max) throws IOException {
        List<Address> achados = new ArrayList<>();
        try {
            JSONArray resultados = new JSONObject(JTPLocationBean.ConsultaGoogle("http://maps.googleapis.com/maps/api/geocode/json?address="
                    + URLEncoder.encode(nome, "UTF-8"))).getJSONArray("results");
            if (resultados.length() > 0) {
                JSONObject local = resultados.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                Address achado = new Address(Locale.getDefault());
                achado.setLatitude(local.getDouble("lat"));
                achado.setLongitude(local.getDouble("lng"));
                achados.add(achado);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return achados;
    }
}
