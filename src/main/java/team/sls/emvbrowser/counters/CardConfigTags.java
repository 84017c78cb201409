/*
 * Declares fixed EMV tag constants, each pairing an int tag code with a display label, and gathers
 * all of them into a read-only list. Tag2 fields are final and each constant is created once when
 * the class initialises. Several codes reappear in CoreTags and ProfileTags under other labels, so
 * the label a caller sees depends on which class it reads.
 */
package team.sls.emvbrowser.counters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CardConfigTags extends EmvTags {

    /**
     * new Tag2 compiles here because this class shares Tag2's package; the constructor is
     * protected, so moving this class to another package would break every such line.
     */
    public static final Tag2 additionalCheckTable = new Tag2(0xD3, "Additional Check Table");
    public static final Tag2 applicationControl = new Tag2(0xD5, "Application Control");
    public static final Tag2 applicationLifeCycleData = new Tag2(0x9F7E, "Application Life Cycle Data");
    public static final Tag2 cardIssuerActionCodeDecline = new Tag2(0xC3, "Card Issuer Action Code Decline");
    public static final Tag2 cardIssuerActionCodeDefault = new Tag2(0xC4, "Card Issuer Action Code Default");
    public static final Tag2 cardIssuerActionCodeOnline = new Tag2(0xC5, "Card Issuer Action Code Online");
    public static final Tag2 cdol1RelatedDataLength = new Tag2(0xC7, "CDOL1 Related Data Length");
    /**
     * ProfileTags labels this same code 0xC6 as PIN Try Limit, so a lookup by code alone cannot
     * choose between the two labels.
     */
    public static final Tag2 counters = new Tag2(0xC6, "Counters");
    public static final Tag2 crmCountryCode = new Tag2(0xC8, "CRM Country Code");
    public static final Tag2 crmCurrencyCode = new Tag2(0xC9, "CRM Currency Code");
    public static final Tag2 currencyConversionTable = new Tag2(0xD1, "Currency Conversion Table");
    public static final Tag2 defaultArpcResponseCode = new Tag2(0xD6, "Default ARPC Response Code");
    public static final Tag2 logFormat = new Tag2(0x9F4F, "Log Format");
    public static final Tag2 lowerConsecutiveOfflineLimit = new Tag2(0x9F14, "Lower Consecutive Offline Limit");
    public static final Tag2 lowerCota = new Tag2(0xCA, "Lower COTA");
    public static final Tag2 offlineBalance = new Tag2(0x9F50, "Offline Balance");
    public static final Tag2 pinTryCounter = new Tag2(0x9F17, "PIN Try Counter");
    public static final Tag2 securityLimitsStatus = new Tag2(0xDF02, "Security Limits Status");
    public static final Tag2 upperConsecutiveOfflineLimit = new Tag2(0x9F23, "Upper Consecutive Offline Limit");
    public static final Tag2 upperCota = new Tag2(0xCB, "Upper COTA");
    public static final Tag2 applicationControlPayPass = new Tag2(0xD7, "Application Control (PayPass)");
    /**
     * The PayPass codes run default 0xCD, online 0xCE, decline 0xCF, while the plain ones run
     * decline 0xC3, default 0xC4, online 0xC5, so one set cannot be computed from the other by a
     * fixed offset.
     */
    public static final Tag2 cardIssuerActionCodePayPassDecline = new Tag2(0xCF, "Card Issuer Action Code (PayPass) – Decline");
    public static final Tag2 cardIssuerActionCodePayPassOnline = new Tag2(0xCE, "Card Issuer Action Code (PayPass) – Online");
    public static final Tag2 cardIssuerActionCodePayPassDefault = new Tag2(0xCD, "Card Issuer Action Code (PayPass) – Default");

    /**
     * Lists every constant above in declaration order, so a new constant must be added both as a
     * field and here. The list must stay below the fields it names, or the simple-name references
     * become illegal forward references; the wrapper makes add, remove and set throw
     * UnsupportedOperationException.
     */
    private static final List<Tag2> allTags = Collections.unmodifiableList(
            Arrays.asList(
                    additionalCheckTable,
                    applicationControl,
                    applicationLifeCycleData,
                    cardIssuerActionCodeDecline,
                    cardIssuerActionCodeDefault,
                    cardIssuerActionCodeOnline,
                    cdol1RelatedDataLength,
                    counters,
                    crmCountryCode,
                    crmCurrencyCode,
                    currencyConversionTable,
                    defaultArpcResponseCode,
                    logFormat,
                    lowerConsecutiveOfflineLimit,
                    lowerCota,
                    offlineBalance,
                    pinTryCounter,
                    securityLimitsStatus,
                    upperConsecutiveOfflineLimit,
                    upperCota,
                    applicationControlPayPass,
                    cardIssuerActionCodePayPassDecline,
                    cardIssuerActionCodePayPassOnline,
                    cardIssuerActionCodePayPassDefault
            ));
}
