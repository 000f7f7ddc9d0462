package br.com.renravik;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// The device's Geocoder in the tests (robolectric.properties): finds the addresses a test gives it, keyed by a part of
// the text the app asks for, and nothing else. Robolectric's own forward geocoding waits 15 s and then fails.
@Implements(Geocoder.class)
public class GeocoderDoAparelho {

    static final Map<String, Address> enderecos = new ConcurrentHashMap<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<Address> getFromLocationName(String nome, int max) {
        List<Address> achados = new ArrayList<>();
        for (Map.Entry<String, Address> e : enderecos.entrySet()) {
            if (nome.contains(e.getKey())) {
                achados.add(e.getValue());
            }
        }
        return achados;
    }
}
