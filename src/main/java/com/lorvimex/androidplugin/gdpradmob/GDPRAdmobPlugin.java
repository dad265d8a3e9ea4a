/*
 * Gives the host engine a static entry point to one GDPRAdmobController. The constructor captures
 * UnityPlayer's current activity and creates the controller into static fields, so it must run
 * before any static method; otherwise that method dereferences a null activity. Each static method
 * hands its work to the activity's UI thread with runOnUiThread, so results reach the caller only
 * through the IGDPRAdmob listener. With isDebug on, each call also shows a toast naming itself.
 */
package com.lorvimex.androidplugin.gdpradmob;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Static access to GDPRAdmobController, run on the UI thread
 *
 */

public class GDPRAdmobPlugin {

    private static final String TAG =  "GDPRAdmobPlugin";

    /**
     * Static and overwritten by each constructor call, so a newer instance redirects all static
     * calls to its own activity and controller.
     */
    private static Activity activity;
    private static GDPRAdmobController gdprAdmobController =null;
    /**
     * Starts true, unlike the controller's flag, so plugin toasts appear until setDebug(0), while
     * the controller's own toasts stay off until setDebug enables them.
     */
    private static boolean isDebug = true;

    public GDPRAdmobPlugin() {
        activity = UnityPlayer.currentActivity;
        gdprAdmobController = new GDPRAdmobController(activity);
    }

    public static void checkConsent(final String[] publisherIds)
    {
        // Work is handed to the UI thread in call order, so a sequence such as createConsentForm
        // then loadConsentForm runs in that order there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.checkConsent(publisherIds);
                if(isDebug) {
                    Toast.makeText(activity,"GDPRAdmobPlugin checkConsent "   , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void createConsentForm(final String privacyUrlString, final boolean removeFreeOption)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.createConsentForm(privacyUrlString, removeFreeOption);
                if(isDebug) {
                    Toast.makeText(activity,"GDPRAdmobPlugin createConsentForm "   , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void getAdProviders()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.getAdProviders();
                if(isDebug) {
                    Toast.makeText(activity,"GDPRAdmobPlugin getAdProviders "   , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The controller's form listener shows the form once it has loaded, so showConsentForm is not
     * needed after this.
     */
    public static void loadConsentForm()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.loadConsentForm();
                if(isDebug) {
                    Toast.makeText(activity,"GDPRAdmobPlugin loadConsentForm "   , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setConsentStatus(final int val)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.setConsentStatus(val);
                if(isDebug) {
                    Toast.makeText(activity,"GDPRAdmobPlugin setConsentStatus "   , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Takes an int rather than a boolean: 0 turns debug off in both the plugin and the controller,
     * and any other value turns it on and confirms with a toast, so setDebug(2) enables debug.
     */
    public static void setDebug(final int val)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(val == 0)
                {
                    isDebug = false;
                    gdprAdmobController.setDebug(isDebug);
                }
                else
                {
                    isDebug = true;
                    gdprAdmobController.setDebug(isDebug);
                    Toast.makeText(activity,"GDPRAdmobPlugin enable debug " + val  , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The listener is set on the UI thread, so calls such as checkConsent made after this one run
     * with it already set.
     */
    public static void setGDPRAdmobListener(final IGDPRAdmob iGDPRAdmob)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.setGDPRAdmobListener(iGDPRAdmob);
                if(isDebug) {
                    Toast.makeText(activity,"GDPRAdmobPlugin setGDPRAdmobListener "   , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setTestDevice(final String val)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.setTestDevice(val);
                if(isDebug) {
                    Toast.makeText(activity,"GDPRAdmobPlugin setTestDevice "   , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setToEU(final boolean val)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.setToEU(val);
                if(isDebug) {
                    Toast.makeText(activity,"GDPRAdmobPlugin setToEU "   , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setUnderAge(final boolean val)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.setUnderAge(val);
                if(isDebug) {
                    Toast.makeText(activity,"GDPRAdmobPlugin setUnderAge "   , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The controller ignores this call if no form was built.
     */
    public static void showConsentForm()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.showConsentForm();
                if(isDebug) {
                    Toast.makeText(activity,"GDPRAdmobPlugin showConsentForm "   , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
