// Stand-in for the consent SDK's type, which no registry reached here serves; see ConsentInformation.
package com.google.ads.consent;

/**
 * This class has no public getters, unlike the SDK's AdProvider, so only code in this package can
 * read its fields.
 */
public class AdProvider {
    final String id;
    final String name;
    final String privacyPolicyUrlString;

    AdProvider(String id, String name, String privacyPolicyUrlString) {
        this.id = id;
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }
}
