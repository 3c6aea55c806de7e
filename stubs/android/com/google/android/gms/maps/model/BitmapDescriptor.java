// Stand-in for Google Maps' BitmapDescriptor: a marker's look (a text map draws none).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
