// Stand-in for the consent SDK's type, which no registry reached here serves; see ConsentInformation.
package com.google.ads.consent;

/**
 * This enum lacks the SDK's DEBUG_GEOGRAPHY_DISABLED value.
 */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
