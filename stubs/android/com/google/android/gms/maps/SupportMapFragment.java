// Stand-in for Google Maps' SupportMapFragment: shows its map's markers and camera as text.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setPadding(16, 16, 16, 16);
        map.show(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        map.show(null);
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once on the caller's thread; Google Maps uses the main thread.
        callback.onMapReady(map);
    }
}
