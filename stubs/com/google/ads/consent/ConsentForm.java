// Stand-in for the consent SDK's ConsentForm: Google's consent SDK is an ad service's client that no
// registry reached here serves. It shows the options the builder was given in an AlertDialog that names
// the providers of the last consent check and the privacy URL, and stores the user's pick.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final List<String> labels = new ArrayList<>();
    private final List<ConsentStatus> statuses = new ArrayList<>();
    private boolean loaded = false;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        addOption(builder.personalized, "Personalized", ConsentStatus.PERSONALIZED);
        addOption(builder.nonPersonalized, "Non-personalized", ConsentStatus.NON_PERSONALIZED);
        // Ad-free is the one option stored as UNKNOWN.
        addOption(builder.adFree, "Ad-free", ConsentStatus.UNKNOWN);
    }

    private void addOption(boolean given, String label, ConsentStatus status) {
        if (given) {
            labels.add(label);
            statuses.add(status);
        }
    }

    /**
     * Nothing is fetched here, unlike the SDK, which loads its form as web content. The only
     * requirement is a stored consent check with at least one provider.
     */
    public void load() {
        if (ConsentInformation.getInstance(context).getAdProviders().isEmpty()) {
            listener.onConsentFormError("No consent information: check consent before loading the form");
            return;
        }
        loaded = true;
        listener.onConsentFormLoaded();
    }

    /**
     * This shows a plain AlertDialog list instead of the SDK's web form. The chosen item is stored
     * and reported directly from the click.
     */
    public void show() {
        if (!loaded) {
            listener.onConsentFormError("Consent form is not loaded");
            return;
        }
        StringBuilder text = new StringBuilder("Our ad partners:");
        for (AdProvider provider : ConsentInformation.getInstance(context).getAdProviders()) {
            text.append('\n').append(provider.name);
        }
        text.append("\nPrivacy policy: ").append(privacyUrl);
        TextView title = new TextView(context);
        title.setText(text);
        title.setPadding(48, 48, 48, 16);
        new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    ConsentStatus status = statuses.get(which);
                    ConsentInformation.getInstance(context).setConsentStatus(status);
                    dialog.dismiss();
                    listener.onConsentFormClosed(status, status == ConsentStatus.UNKNOWN);
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
