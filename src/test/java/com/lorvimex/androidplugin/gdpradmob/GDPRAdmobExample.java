/*
 * Runs the whole consent flow once under Robolectric, the way the game would, and prints every
 * listener callback. It sets a built activity into UnityPlayer, constructs the plug-in and
 * installs a printing proxy listener. It then configures the plug-in, checks consent, asks for
 * providers, and creates and loads the form. Next it taps the dialog item that matches the pick
 * property, and a second check reports the stored pick. System properties choose the publishers,
 * the URL, removeFreeOption, EU and the pick.
 */
package com.lorvimex.androidplugin.gdpradmob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start's example: does the Unity game's part under Robolectric and prints each callback.
 * Run it with: mvn -q test -Dtest=GDPRAdmobExample, optionally with -Dpublishers=ID,ID -DprivacyUrl=URL
 * -DremoveFreeOption=true|false -Deu=true|false -Dpick=Personalized|Non-personalized|Ad-free
 */
@RunWith(RobolectricTestRunner.class)
public class GDPRAdmobExample {
    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new GDPRAdmobPlugin();
        // The IDs are split on commas with no trimming. Any ID outside the known table fails the
        // whole check, so -Dpublishers=pub-9 prints FailedToUpdateConsentInfo(Unknown publisher
        // id: pub-9).
        String[] publisherIds = System.getProperty("publishers", "pub-1111111111111111,pub-2222222222222222").split(",");

        GDPRAdmobPlugin.setDebug(1);
        GDPRAdmobPlugin.setGDPRAdmobListener((IGDPRAdmob) Proxy.newProxyInstance(IGDPRAdmob.class.getClassLoader(),
                new Class<?>[]{IGDPRAdmob.class}, (proxy, method, args) -> {
                    String arguments = args == null ? "" : Arrays.toString(args);
                    // Arrays.toString gives "[2, true]" and the regex strips the outer brackets,
                    // so this prints ConsentInfoUpdated(2, true). Calls with no arguments get a
                    // null args and print as ConsentFormLoaded().
                    System.out.println(method.getName() + "(" + arguments.replaceAll("^\\[|\\]$", "") + ")");
                    return null;
                }));
        GDPRAdmobPlugin.setTestDevice("EXAMPLE-TEST-DEVICE");
        GDPRAdmobPlugin.setToEU(Boolean.parseBoolean(System.getProperty("eu", "true")));
        GDPRAdmobPlugin.setUnderAge(false);
        // This check must come before loadConsentForm, since the form only loads after a
        // successful check.
        GDPRAdmobPlugin.checkConsent(publisherIds);
        GDPRAdmobPlugin.getAdProviders();
        GDPRAdmobPlugin.createConsentForm(System.getProperty("privacyUrl", "https://www.example.com/privacy"),
                Boolean.parseBoolean(System.getProperty("removeFreeOption", "false")));
        // Loading also opens the dialog: the tests see ConsentFormLoaded and then
        // ConsentFormOpened without any showConsentForm call.
        GDPRAdmobPlugin.loadConsentForm();

        // The player's tap on the shown form.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            String pick = System.getProperty("pick", "Personalized");
            CharSequence[] items = shadowOf(dialog).getItems();
            System.out.println("The form shows " + Arrays.toString(items) + "; the player picks " + pick);
            // The match ignores case. If no label matches, for example Ad-free with
            // removeFreeOption=true, nothing is clicked and the form stays open.
            for (int i = 0; i < items.length; i++) {
                if (items[i].toString().equalsIgnoreCase(pick)) {
                    shadowOf(dialog).clickOnItem(i);
                }
            }
        }
        // This check reports the pick just stored; for example, Non-personalized prints
        // ConsentInfoUpdated(1, true).
        GDPRAdmobPlugin.checkConsent(publisherIds);
    }
}
