// Stand-in for Google Maps' UiSettings: keeps whether the map's gestures are on (all on at first).
package com.google.android.gms.maps;

public class UiSettings {

    private boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    /**
     * Answers with the one flag set by setAllGesturesEnabled.
     */
    public boolean isScrollGesturesEnabled() {
        return gesturesEnabled;
    }
}
