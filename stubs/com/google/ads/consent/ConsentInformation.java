// Stand-in for the consent SDK's ConsentInformation: Google's consent SDK is an ad service's client that
// no registry reached here serves. It keeps its state in the app's SharedPreferences, so every instance
// sees the same state and it survives a restart, and it answers consent checks from a small table of
// known publishers in place of the ad server.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConsentInformation {
    private static final String PREFERENCES = "consent_information";
    private static final String STATUS = "consent_status";
    private static final String UNDER_AGE = "under_age_of_consent";
    private static final String TEST_DEVICES = "test_devices";
    private static final String DEBUG_GEOGRAPHY = "debug_geography";
    private static final String PUBLISHERS = "checked_publishers";
    private static final String IN_EEA_OR_UNKNOWN = "in_eea_or_unknown";

    /** The ad server's part: the known publishers and the providers each of them works with. */
    private static final Map<String, AdProvider[]> KNOWN_PUBLISHERS = new HashMap<>();
    static {
        AdProvider northwind = new AdProvider("1", "Northwind Ads", "https://northwind.example/privacy");
        AdProvider harbor = new AdProvider("2", "Harbor Metrics", "https://harbor.example/privacy");
        AdProvider summit = new AdProvider("3", "Summit Media", "https://summit.example/privacy");
        KNOWN_PUBLISHERS.put("pub-1111111111111111", new AdProvider[]{northwind, harbor});
        KNOWN_PUBLISHERS.put("pub-2222222222222222", new AdProvider[]{harbor, summit});
        KNOWN_PUBLISHERS.put("pub-3333333333333333", new AdProvider[]{summit});
    }

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new object instead of the SDK's single shared instance; state is shared
     * only through the preferences.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * The answer comes synchronously from the fixed table before this method returns, unlike the
     * SDK, which asks the ad server over the network and calls back later.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (publisherIds.length == 0) {
            listener.onFailedToUpdateConsentInfo("No publisher id given");
            return;
        }
        for (String publisherId : publisherIds) {
            if (!KNOWN_PUBLISHERS.containsKey(publisherId)) {
                listener.onFailedToUpdateConsentInfo("Unknown publisher id: " + publisherId);
                return;
            }
        }
        String geography = preferences.getString(DEBUG_GEOGRAPHY, null);
        preferences.edit()
                .putString(PUBLISHERS, String.join(",", publisherIds))
                .putBoolean(IN_EEA_OR_UNKNOWN, !DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA.name().equals(geography))
                .apply();
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return preferences.getBoolean(IN_EEA_OR_UNKNOWN, true);
    }

    /** The providers of the publishers of the last successful check, each once. */
    public List<AdProvider> getAdProviders() {
        List<AdProvider> providers = new ArrayList<>();
        for (String publisherId : preferences.getString(PUBLISHERS, "").split(",")) {
            for (AdProvider provider : KNOWN_PUBLISHERS.getOrDefault(publisherId, new AdProvider[0])) {
                if (!providers.contains(provider)) {
                    providers.add(provider);
                }
            }
        }
        return providers;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(STATUS, consentStatus.name()).apply();
    }

    /**
     * This is package-private here, unlike the SDK's public getter, so the plug-in cannot call it.
     */
    ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void addTestDevice(String deviceId) {
        Set<String> devices = new HashSet<>(getTestDevices());
        devices.add(deviceId);
        preferences.edit().putStringSet(TEST_DEVICES, devices).apply();
    }

    public Set<String> getTestDevices() {
        return preferences.getStringSet(TEST_DEVICES, new HashSet<>());
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        preferences.edit().putString(DEBUG_GEOGRAPHY, debugGeography.name()).apply();
    }

    public void setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
        preferences.edit().putBoolean(UNDER_AGE, underAgeOfConsent).apply();
    }

    public boolean isTaggedForUnderAgeOfConsent() {
        return preferences.getBoolean(UNDER_AGE, false);
    }
}
