/*
 * Wraps the Google consent SDK for an Android host. It asks the SDK for the user's consent status,
 * builds, loads and shows a consent form, and lets callers set the status, a test device, the
 * debug geography and the under-age tag. Results reach the caller only through the IGDPRAdmob
 * listener, with consent statuses turned into the integer codes 0 personalized, 1 non-personalized
 * and 2 unknown. The form path runs createConsentForm and then loadConsentForm; the form listener
 * shows the form once it has loaded, and the shared consentForm field carries the form between
 * these steps.
 */
package com.lorvimex.androidplugin.gdpradmob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.gson.GsonBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Represents a controller to execute native GDPR functionalities
 *
 */
public class GDPRAdmobController {
    private static final String TAG = "GDPRAdmobController";

    /**
     * Gates only toastMessage; the Log calls run whatever its value.
     */
    private boolean isDebug = false;
    /**
     * Obtained once in the constructor from the activity context; the null checks in later methods
     * guard this reference.
     */
    private ConsentInformation consentInformation;
    /**
     * Holds the last form built by createConsentForm, or null if the privacy URL was rejected, in
     * which case loadConsentForm and showConsentForm do nothing.
     */
    private ConsentForm consentForm = null;

    private Activity activity;
    private Context context;

    public GDPRAdmobController(Activity activity) {
        this.activity = activity;
        // The activity doubles as the Context for the SDK, the toasts and the form builder.
        this.context = this.activity;
        Log.i(TAG, "context" + context);
        consentInformation = ConsentInformation.getInstance(context);
    }

    /**
     * Build the consentform. When removeFreeOption is true the ad-free option is left out.
     * @param privacyUrlString http or https URL of the privacy policy
     * @param removeFreeOption whether to remove the ad-free option
     * @return the built form, or null if the URL is invalid
     */
    private ConsentForm buildConsentForm(String privacyUrlString, boolean removeFreeOption)
    {
        Log.i(TAG, "buildConsentForm privacyUrlString " + privacyUrlString);
        Log.i(TAG, "buildConsentForm removeFreeOption " + removeFreeOption);

        URL privacyUrl = null;

        // Only http or https strings pass this check; any other scheme, such as ftp, goes to the
        // else branch, reports PrivacyURLMalformedError and leaves privacyUrl null.
        if(URLUtil.isHttpUrl(privacyUrlString) || URLUtil.isHttpsUrl(privacyUrlString))
        {
            try {
                toastMessage("privacyUrlString " + privacyUrlString);
                // A string with an http prefix can still fail URL parsing; the catch reports it
                // through the same listener callback, so the caller sees one error type for both
                // failure paths.
                privacyUrl = new URL(privacyUrlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                toastMessage(" MalformedURLException privacy url!");

                if (iGDPRAdmob != null) {
                    iGDPRAdmob.PrivacyURLMalformedError(privacyUrlString);
                }
            }
        }
        else
        {
            if (iGDPRAdmob != null) {
                iGDPRAdmob.PrivacyURLMalformedError(privacyUrlString);
            }
        }

        ConsentForm form = null;

        // A null privacyUrl means a failure was already reported above, and the method returns
        // null without building anything.
        if (privacyUrl != null) {

            // Both branches register consentFormListener and offer personalized and
            // non-personalized ads; removeFreeOption true leaves out withAdFreeOption, so the form
            // offers two choices instead of three.
            if(removeFreeOption) {
                form = new ConsentForm.Builder(context, privacyUrl)
                        .withListener(consentFormListener)
                        .withPersonalizedAdsOption()
                        .withNonPersonalizedAdsOption()
                        .build();
            } else {
                form = new ConsentForm.Builder(context, privacyUrl)
                        .withListener(consentFormListener)
                        .withPersonalizedAdsOption()
                        .withNonPersonalizedAdsOption()
                        .withAdFreeOption()
                        .build();
            }
        }

        return form;
    }

    /**
     * Shows a short toast only in debug mode, so call sites can toast without checking isDebug
     * themselves.
     */
    private void toastMessage( final String msg)
    {
        if(isDebug) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the SDK to refresh consent for the given publisher IDs; the answer arrives later
     * through the anonymous listener, not as a return value. publisherIds must be non-null, since
     * the logging loop iterates it before any check.
     */
    public void checkConsent(final String[] publisherIds)
    {
        for( String val: publisherIds)
        {
            Log.i(TAG, "publisherIds:  " + val);
        }

        if(consentInformation != null) {
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    Log.i(TAG, "User's consent status successfully updated");
                    Log.i(TAG, "consentStatus: " + consentStatus.toString());

                    toastMessage("User's consent status successfully updated");

                    // An unknown request location also counts as true here.
                    boolean inEEA = consentInformation.isRequestLocationInEeaOrUnknown();

                    Log.i(TAG, "isInEU " + inEEA);
                    toastMessage("isInEU " + inEEA);

                    // Maps the SDK enum to the integer code shared with setConsentStatus and the
                    // form-closed callback: PERSONALIZED 0, NON_PERSONALIZED 1, UNKNOWN 2. For
                    // example, a NON_PERSONALIZED update reaches the listener as
                    // ConsentInfoUpdated(1, inEEA).
                    int consentVal = 0;
                    if(consentStatus == ConsentStatus.PERSONALIZED)
                    {
                        consentVal =0;
                        Log.i(TAG, "ConsentStatus: PERSONALIZED");
                        toastMessage("ConsentStatus: PERSONALIZED");
                    }
                    else if(consentStatus == ConsentStatus.NON_PERSONALIZED)
                    {
                        consentVal =1;
                        Log.i(TAG, "ConsentStatus: NON_PERSONALIZED");
                        toastMessage("ConsentStatus: NON_PERSONALIZED");
                    }
                    else if(consentStatus == ConsentStatus.UNKNOWN)
                    {
                        consentVal =2;
                        Log.i(TAG, "ConsentStatus: UNKNOWN");
                        toastMessage("ConsentStatus: UNKNOWN");
                    }

                    if(iGDPRAdmob != null)
                    {
                        iGDPRAdmob.ConsentInfoUpdated(consentVal, inEEA);
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // The SDK's error text is forwarded unchanged to the listener before it is
                    // logged.
                    if(iGDPRAdmob != null)
                    {
                        iGDPRAdmob.FailedToUpdateConsentInfo(errorDescription);
                    }
                    Log.i(TAG, "User's consent status failed to update" +
                            " errorDescription "+ errorDescription);

                    toastMessage("User's consent status failed to update" +
                            " errorDescription "+ errorDescription);
                }
            });
        }
    }

    /**
     * Replaces any earlier form, with null as well when the URL is rejected, so a later
     * loadConsentForm does nothing until a valid URL is given.
     */
    public void createConsentForm(final String privacyUrlString, final boolean removeFreeOption)
    {
        consentForm = buildConsentForm(privacyUrlString, removeFreeOption);
        if(consentForm != null) {
            Log.i(TAG, "buildConsentForm form " + consentForm);
        }
        else
        {
            Log.i(TAG, "buildConsentForm form is null");
        }
    }

    /**
     * Serializes the SDK's ad provider list as pretty-printed JSON with Gson and hands that string
     * to the listener; nothing is returned. consentInformation is not null-checked here; it is set
     * in the constructor.
     */
    public void getAdProviders()
    {
        List<AdProvider> adProviders = consentInformation.getAdProviders();

        String json = new GsonBuilder().setPrettyPrinting().create().toJson(adProviders);
        System.out.println(json);
        Log.i(TAG, "adProviders json: " + json);
        Log.i(TAG, "adProviders" + adProviders);
        toastMessage("adProviders" + adProviders);

        if(iGDPRAdmob != null) {
            iGDPRAdmob.GetAdProviders(json);
        }
    }

    /**
     * Starts loading the stored form; when loading finishes, onConsentFormLoaded calls
     * showConsentForm, so the form appears without a separate show call.
     */
    public void loadConsentForm()
    {
        if(consentForm != null) {
            consentForm.load();
            Log.i(TAG, "loadConsentForm");
        }
    }

    // 0 is PERSONALISED,  1 is NON_PERSONALISED, 2 is UNKNOWN
    public void setConsentStatus(int value)
    {
        if(consentInformation != null) {
            Log.i(TAG, "setConsentStatus: " + value);

            // Values other than 0, 1 or 2 match no branch and leave the SDK's status unchanged.
            if(value == 0)
            {
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                toastMessage("setConsentStatus PERSONALIZED");
                Log.i(TAG, "setConsentStatus PERSONALIZED ");
            }
            else if(value == 1)
            {
                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                toastMessage("setConsentStatus NON_PERSONALIZED");
                Log.i(TAG, "setConsentStatus NON_PERSONALIZED ");
            }
            else if(value == 2)
            {
                consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
                toastMessage("setConsentStatus UNKNOWN");
                Log.i(TAG, "setConsentStatus UNKNOWN ");
            }
        }
    }

    public void setDebug(boolean val)
    {
        isDebug =val;
    }

    /**
     * Receives every result and error; each callback site checks it for null, so the controller
     * runs without reporting anything when no listener is set.
     */
    private IGDPRAdmob iGDPRAdmob = null;
    public void setGDPRAdmobListener(IGDPRAdmob listener)
    {
        iGDPRAdmob = listener;
    }

    /**
     * Adds the given ID to the SDK's test devices.
     */
    public void setTestDevice(String val)
    {
        if(consentInformation != null) {
            consentInformation.addTestDevice(val);
            toastMessage("addTestDevice"+ val);
            Log.i(TAG, "addTestDevice " + val);
        }
    }

    /**
     * true sets the SDK's debug geography to EEA, and false sets it to outside the EEA.
     */
    public void setToEU(boolean val)
    {
        if(consentInformation != null) {
            if(val) {
                consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
                toastMessage("setDebugGeography to EU");
                Log.i(TAG, "setDebugGeography to EU");
            } else {
                consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
                toastMessage("setDebugGeography to Non EU");
                Log.i(TAG, "setDebugGeography to Non EU");
            }
        }
    }

    public void setUnderAge(boolean val)
    {
        if(consentInformation != null) {
            // Passes the flag straight to the SDK's under-age-of-consent tag.
            consentInformation.setTagForUnderAgeOfConsent(val);
        }
    }

    /**
     * Also called from onConsentFormLoaded, so it shows whatever consentForm holds at that moment,
     * which is the last form createConsentForm stored.
     */
    public void showConsentForm()
    {
        if(consentForm != null) {
            consentForm.show();
            toastMessage("show consent form'");
            Log.i(TAG, "showConsentForm");
        }
    }

    /**
     * Shared by every form that buildConsentForm creates; it reports form events to IGDPRAdmob and
     * performs the show step after loading.
     */
    ConsentFormListener consentFormListener = new ConsentFormListener() {
        @Override
        public void onConsentFormLoaded() {
            Log.i(TAG, "Consent form loaded successfully");

            toastMessage("Consent form loaded successfully");

            if(iGDPRAdmob != null) {
                iGDPRAdmob.ConsentFormLoaded();
            }

            // This call is what makes loadConsentForm end in a visible form.
            showConsentForm();
        }

        @Override
        public void onConsentFormOpened() {
            Log.i(TAG, "Consent form was displayed.");

            toastMessage("Consent form was displayed.");

            if(iGDPRAdmob != null) {
                iGDPRAdmob.ConsentFormOpened();
            }
        }

        @Override
        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
            Log.i(TAG, "Consent form was closed. consentStatus " + consentStatus);
            Log.i(TAG, "Consent form was closed. userPrefersAdFree " + userPrefersAdFree);

            // Uses the same 0, 1, 2 codes as checkConsent; a status outside those three sends no
            // ConsentFormClosed callback. userPrefersAdFree is passed through as the boxed Boolean
            // the SDK supplies.
            if(consentStatus == ConsentStatus.PERSONALIZED)
            {
                toastMessage("onConsentFormClosed ConsentStatus.PERSONALIZED userPrefersAdFree "+ userPrefersAdFree );

                if(iGDPRAdmob != null) {
                    iGDPRAdmob.ConsentFormClosed(0, userPrefersAdFree);
                }
            }
            else if(consentStatus == ConsentStatus.NON_PERSONALIZED)
            {
                toastMessage("onConsentFormClosed ConsentStatus.NON_PERSONALIZED userPrefersAdFree "+ userPrefersAdFree );

                if(iGDPRAdmob != null) {
                    iGDPRAdmob.ConsentFormClosed(1, userPrefersAdFree);
                }
            }
            else if(consentStatus == ConsentStatus.UNKNOWN)
            {
                toastMessage("onConsentFormClosed ConsentStatus.UNKNOWN userPrefersAdFree "+ userPrefersAdFree );

                if(iGDPRAdmob != null) {
                    iGDPRAdmob.ConsentFormClosed(2, userPrefersAdFree);
                }
            }
        }

        @Override
        public void onConsentFormError(String errorDescription) {
            Log.i(TAG, "Consent form error. " + errorDescription);

            toastMessage("Consent form error. " + errorDescription);

            if(iGDPRAdmob != null) {
                iGDPRAdmob.ConsentFormError(errorDescription);
            }
        }
    };
}
