// Stand-in for Google Maps' GoogleMap: keeps its markers and camera and shows them as text (no map tiles are drawn).
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera;
    private TextView view;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        show();
    }

    /** A text map has one look only. */
    public void setMapType(int type) {
    }

    /** A text map does not show the device's own position. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    void show(TextView view) {
        this.view = view;
        show();
    }

    private void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append(marker.getTitle() != null ? marker.getTitle() : "Marker")
                    .append(String.format(Locale.US, " (%.6f, %.6f)", marker.getPosition().latitude, marker.getPosition().longitude));
            if (marker.getSnippet() != null && !marker.getSnippet().isEmpty()) {
                text.append(" ").append(marker.getSnippet());
            }
            text.append("\n");
        }
        if (camera != null) {
            text.append(String.format(Locale.US, "Centre (%.6f, %.6f), zoom %.0f",
                    camera.target.latitude, camera.target.longitude, camera.zoom));
        }
        view.setText(text);
    }
}
