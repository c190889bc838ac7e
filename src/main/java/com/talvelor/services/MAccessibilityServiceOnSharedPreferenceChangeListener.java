/*
 * Registered by MAccessibilityService on the default SharedPreferences; hands every change to the
 * service's own onSharedPreferenceChanged, which dispatches on the key.
 */
package com.talvelor.services;

import android.content.SharedPreferences;

public class MAccessibilityServiceOnSharedPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final MAccessibilityService service;

    public MAccessibilityServiceOnSharedPreferenceChangeListener(MAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // From API 30 a clear() reports a null key; the service compares keys with equals.
        if (key == null) return;
        service.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
