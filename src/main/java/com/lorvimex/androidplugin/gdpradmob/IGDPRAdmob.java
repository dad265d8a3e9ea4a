/*
 * Callbacks the plug-in makes into the game, one for each consent event.
 */
package com.lorvimex.androidplugin.gdpradmob;

/**
 * The game's listener for the plug-in's events. Consent codes are 0 PERSONALIZED,
 * 1 NON_PERSONALIZED, 2 UNKNOWN.
 */
public interface IGDPRAdmob {
    void PrivacyURLMalformedError(String privacyUrlString);

    void ConsentInfoUpdated(int consentStatus, boolean inEEA);

    void FailedToUpdateConsentInfo(String errorDescription);

    void GetAdProviders(String adProvidersJson);

    void ConsentFormLoaded();

    void ConsentFormOpened();

    /**
     * userPrefersAdFree is true only for the Ad-free pick, which the tests expect to arrive with
     * status 2.
     */
    void ConsentFormClosed(int consentStatus, boolean userPrefersAdFree);

    void ConsentFormError(String errorDescription);
}
