/*
 * Checks each static entry point of the plug-in against the consent classes and against
 * Robolectric's dialog and toast shadows. Before every test, start() builds a fresh activity, sets
 * it into UnityPlayer, constructs the plug-in and installs a proxy listener. That listener records
 * each callback as its name plus its argument list, so the expected values are strings such as
 * "ConsentInfoUpdated[2, true]". Robolectric resets the app's preferences between tests, so each
 * test begins with status 2 (UNKNOWN) and no prior check. Most tests run checkConsent first,
 * because the form and the provider list both depend on the last successful check.
 */
package com.lorvimex.androidplugin.gdpradmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the plug-in as the game does: the activity in UnityPlayer, the constructor, a listener, the statics. */
@RunWith(RobolectricTestRunner.class)
public class GDPRAdmobPluginTest {
    /**
     * Both IDs are in the known table, and together they cover providers 1, 2 and 3.
     */
    private static final String[] PUBLISHERS = {"pub-1111111111111111", "pub-2222222222222222"};
    private static final String URL = "https://www.example.com/privacy";
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new GDPRAdmobPlugin();
        GDPRAdmobPlugin.setGDPRAdmobListener((IGDPRAdmob) Proxy.newProxyInstance(IGDPRAdmob.class.getClassLoader(),
                new Class<?>[]{IGDPRAdmob.class}, (proxy, method, args) -> {
                    // Arrays.asList prints as "[2, true]"; a callback with no arguments is
                    // recorded as its bare name.
                    events.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
                    return null;
                }));
    }

    /**
     * This is null until some form has been shown.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Loading after a successful check also opens the form, so dialog() is showing once this
     * returns.
     */
    private void loadForm(boolean removeFreeOption) {
        GDPRAdmobPlugin.checkConsent(PUBLISHERS);
        GDPRAdmobPlugin.createConsentForm(URL, removeFreeOption);
        GDPRAdmobPlugin.loadConsentForm();
    }

    @Test
    public void checkConsentReachesTheListenerWithTheStoredStatus() {
        GDPRAdmobPlugin.checkConsent(PUBLISHERS);
        // The 2 is the default UNKNOWN status; true is reported because nothing has set the
        // geography to outside the EU.
        assertEquals(List.of("ConsentInfoUpdated[2, true]"), events);
    }

    @Test
    public void setDebugTurnsBothClassesToastsOffAndOn() {
        GDPRAdmobPlugin.setDebug(0);
        // The reset discards earlier toasts, so the count that follows covers only setTestDevice.
        ShadowToast.reset();
        GDPRAdmobPlugin.setTestDevice("DEVICE");
        assertEquals(0, ShadowToast.shownToastCount());
        GDPRAdmobPlugin.setDebug(1);
        GDPRAdmobPlugin.setTestDevice("DEVICE");
        assertTrue(ShadowToast.showedToast("GDPRAdmobPlugin setTestDevice "));
        // The second toast joins "addTestDevice" to the ID with no space between them.
        assertTrue(ShadowToast.showedToast("addTestDeviceDEVICE"));
    }

    @Test
    public void setTestDeviceReachesTheConsentSdk() {
        GDPRAdmobPlugin.setTestDevice("DEVICE");
        // List.copyOf turns the returned set into a list for comparison; with one element, the
        // set's order cannot matter.
        assertEquals(List.of("DEVICE"), List.copyOf(ConsentInformation.getInstance(activity).getTestDevices()));
    }

    @Test
    public void setUnderAgeReachesTheConsentSdk() {
        GDPRAdmobPlugin.setUnderAge(true);
        assertTrue(ConsentInformation.getInstance(activity).isTaggedForUnderAgeOfConsent());
    }

    @Test
    public void setToEUDecidesInEEAOfTheNextCheck() {
        GDPRAdmobPlugin.setToEU(false);
        GDPRAdmobPlugin.checkConsent(PUBLISHERS);
        // The in-EEA flag follows the setToEU value in force when each check runs.
        GDPRAdmobPlugin.setToEU(true);
        GDPRAdmobPlugin.checkConsent(PUBLISHERS);
        assertEquals(List.of("ConsentInfoUpdated[2, false]", "ConsentInfoUpdated[2, true]"), events);
    }

    @Test
    public void setConsentStatusStoresZeroToTwoAndIgnoresOtherValues() {
        // Traced: 0 stores 0, 1 stores 1, 7 is ignored and leaves 1, 2 stores 2, and -1 is ignored
        // and leaves 2.
        for (int value : new int[]{0, 1, 7, 2, -1}) {
            GDPRAdmobPlugin.setConsentStatus(value);
            GDPRAdmobPlugin.checkConsent(PUBLISHERS);
        }
        assertEquals(List.of("ConsentInfoUpdated[0, true]", "ConsentInfoUpdated[1, true]", "ConsentInfoUpdated[1, true]",
                "ConsentInfoUpdated[2, true]", "ConsentInfoUpdated[2, true]"), events);
    }

    @Test
    public void loadedFormShowsReportsThePickAndShowsAgain() {
        loadForm(false);
        assertEquals(List.of("Personalized", "Non-personalized", "Ad-free"),
                Arrays.asList(shadowOf(dialog()).getItems()).stream().map(Object::toString).toList());
        // Index 1 is Non-personalized. The click dismisses the dialog and reports [1, false], and
        // the next check reports the stored 1.
        shadowOf(dialog()).clickOnItem(1);
        assertFalse(dialog().isShowing());
        GDPRAdmobPlugin.checkConsent(PUBLISHERS);
        assertEquals(List.of("ConsentInfoUpdated[2, true]", "ConsentFormLoaded", "ConsentFormOpened",
                "ConsentFormClosed[1, false]", "ConsentInfoUpdated[1, true]"), events.subList(0, 5));

        // The form stays loaded after a pick, so showing it again opens a new dialog without
        // another load.
        GDPRAdmobPlugin.showConsentForm();
        assertTrue(dialog().isShowing());
        // Index 2 is Ad-free, which reports status 2 with userPrefersAdFree set to true.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals(List.of("ConsentFormOpened", "ConsentFormClosed[2, true]"), events.subList(5, 7));
    }

    @Test
    public void removeFreeOptionLeavesTheAdFreeItemOut() {
        loadForm(true);
        assertEquals(2, shadowOf(dialog()).getItems().length);
    }

    @Test
    public void getAdProvidersGivesEachProviderOfTheLastCheckOnce() {
        GDPRAdmobPlugin.checkConsent(PUBLISHERS);
        GDPRAdmobPlugin.getAdProviders();
        // events.get(0) is the ConsentInfoUpdated from the check, so index 1 is GetAdProviders.
        // The regex strips the method name and the outer list brackets, leaving the JSON array.
        String json = events.get(1).replaceAll("^GetAdProviders\\[|\\]$", "");
        List<?> providers = new Gson().fromJson(json, List.class);
        // Provider 2 belongs to both publishers but appears once. The order 1, 2, 3 follows
        // publisher order and then each publisher's provider order.
        assertEquals(List.of("1", "2", "3"), providers.stream().map(p -> ((Map<?, ?>) p).get("id")).toList());
    }

    @Test
    public void malformedPrivacyUrlIsReportedAndLeavesNoForm() {
        GDPRAdmobPlugin.checkConsent(PUBLISHERS);
        // The two URLs are rejected for different reasons: one has a scheme other than http, the
        // other has a port that is not a number.
        for (String url : new String[]{"ftp://example.com/privacy", "http://example.com:port/privacy"}) {
            GDPRAdmobPlugin.createConsentForm(URL, false);
            GDPRAdmobPlugin.createConsentForm(url, false);
            // This load adds no event, so the malformed create must have replaced the valid form
            // made just before it with no form at all.
            GDPRAdmobPlugin.loadConsentForm();
            assertEquals("PrivacyURLMalformedError[" + url + "]", events.get(events.size() - 1));
        }
        // The three events are the first check plus one PrivacyURLMalformedError for each URL.
        assertEquals(3, events.size());
    }

    @Test
    public void unknownPublisherIdFailsTheCheck() {
        // A single unknown ID fails the check, and the error message names that ID.
        GDPRAdmobPlugin.checkConsent(new String[]{"pub-9"});
        assertEquals(List.of("FailedToUpdateConsentInfo[Unknown publisher id: pub-9]"), events);
    }

    @Test
    public void showBeforeALoadGivesConsentFormError() {
        GDPRAdmobPlugin.createConsentForm(URL, false);
        // No check is needed here: showing a form that was never loaded fails before anything
        // else.
        GDPRAdmobPlugin.showConsentForm();
        assertEquals(List.of("ConsentFormError[Consent form is not loaded]"), events);
    }

    @Test
    public void eventsWithoutAListenerOnlyLog() {
        // A new instance drops the listener set in start(), so none of the calls below reach
        // events.
        new GDPRAdmobPlugin();
        GDPRAdmobPlugin.createConsentForm(URL, false);
        GDPRAdmobPlugin.showConsentForm();
        GDPRAdmobPlugin.loadConsentForm();
        GDPRAdmobPlugin.createConsentForm("ftp://x", false);
        loadForm(false);
        // Even a full load and a Personalized pick produce no recorded events.
        shadowOf(dialog()).clickOnItem(0);
        GDPRAdmobPlugin.checkConsent(new String[]{"pub-9"});
        GDPRAdmobPlugin.getAdProviders();
        assertEquals(List.of(), events);
    }
}
