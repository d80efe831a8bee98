// Stand-in for the Baidu map SDK's camera change: a new centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(target != null ? target : current.target,
                clamp(zoom != null ? zoom : current.zoom));
    }

    private static float clamp(float z) {
        return Math.max(3f, Math.min(21f, z));
    }
}
