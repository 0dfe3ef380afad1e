// Stand-in for the Places SDK's AutocompleteActivityMode: how the autocomplete screen is shown
// (full screen or as an overlay); the stand-in's screen looks the same in both.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
