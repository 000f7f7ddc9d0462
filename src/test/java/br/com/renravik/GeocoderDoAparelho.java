package br.com.renravik;

import android.location.Address;
import android.location.Geocoder;

import br.com.renravik.location.JTPLocationBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// The device's Geocoder in the runs and tests (robolectric.properties): a device with Google's services, whose Geocoder
// finds a place with Google's geocoding web service (JTPLocationBean's lookup, through the JVM's proxy); reverse
// lookups find nothing. Robolectric's own forward geocoding waits 15 s and then fails.
@Implements(Geocoder.class)
public class GeocoderDoAparelho {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        // Reverse lookups always find nothing.
        return new ArrayList<>();
    }

    @Implementation
    protected List<Address> getFromLocationName(String nome, int max) throws IOException {
        List<Address> achados = new ArrayList<>();
        JTPLocationBean google = new JTPLocationBean();
        try {
            // Only the name is passed; district and city go empty.
            if (google.AchaLatitudeLongitudePeloEnderecoGoogle(nome, "", "")) {
                Address achado = new Address(Locale.getDefault());
                achado.setLatitude(Double.parseDouble(google.getLatitude()));
                achado.setLongitude(Double.parseDouble(google.getLongitude()));
                // At most one address, whatever max asks for.
                achados.add(achado);
            }
        } catch (Exception e) {
            // Any failure surfaces as an IOException, the exception the Geocoder method declares.
            throw new IOException(e);
        }
        return achados;
    }
}
