// Stand-in for the consent SDK's type, which no registry reached here serves; see ConsentInformation.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
