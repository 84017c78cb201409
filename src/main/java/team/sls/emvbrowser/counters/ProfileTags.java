/*
 * Declares labelled tag codes, most of them in contact and contactless pairs, and collects every
 * constant into a read-only list in declaration order. Each constant is a final Tag2 made once at
 * class initialisation. Many codes repeat ones from CardConfigTags and CoreTags under other
 * labels, such as 0xC6, labelled PIN Try Limit here and Counters there, or 0x94, which is
 * CoreTags.afl. A code alone therefore does not fix the label: callers get the label of whichever
 * class they read. The list is private, so only this class can reach it.
 */
package team.sls.emvbrowser.counters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProfileTags extends EmvTags {

    /**
     * 0xDF3B is a two-byte tag. Its first byte 0xDF has the low five bits set (0xDF & 0x1F =
     * 0x1F), so in BER-TLV a second byte follows, and its top bits 0xC0 mark the private class.
     * The int keeps both bytes big-endian: 0xDF3B >> 8 gives 0xDF and 0xDF3B & 0xFF gives 0x3B.
     */
    public static final Tag2 accumulator1Amount = new Tag2(0xDF3B, "Accumulator 1 Amount");
    public static final Tag2 accumulator1ControlContact = new Tag2(0xDF11, "Accumulator 1 Control (Contact)");
    public static final Tag2 accumulator1ControlContactless = new Tag2(0xDF12, "Accumulator 1 Control (Contactless)");
    /**
     * Accumulator 1 mixes one-byte codes (0xC9, 0xD1, 0xCA, 0xCB) with two-byte ones, while
     * accumulator 2 uses only 0xDF codes, so byte length cannot be inferred from the accumulator
     * number. CardConfigTags labels 0xC9 and 0xD1 as CRM Currency Code and Currency Conversion
     * Table.
     */
    public static final Tag2 accumulator1CurrencyCode = new Tag2(0xC9, "Accumulator 1 Currency Code");
    public static final Tag2 accumulator1CurrencyConversionTable = new Tag2(0xD1, "Accumulator 1 Currency Conversion Table");
    public static final Tag2 accumulator1CvrDependencyDataContact = new Tag2(0xDF28, "Accumulator 1 CVR Dependency Data (Contact)");
    public static final Tag2 accumulator1CvrDependencyDataContactless = new Tag2(0xDF29, "Accumulator 1 CVR Dependency Data (Contactless)");
    /**
     * CardConfigTags labels 0xCA and 0xCB as Lower COTA and Upper COTA.
     */
    public static final Tag2 accumulator1LowerLimit = new Tag2(0xCA, "Accumulator 1 Lower Limit");
    public static final Tag2 accumulator1UpperLimit = new Tag2(0xCB, "Accumulator 1 Upper Limit");
    /**
     * Unlike 0xDF3B for accumulator 1, this amount code directly precedes its 0xDF14 and 0xDF15
     * control codes, so codes follow no single pattern across accumulators.
     */
    public static final Tag2 accumulator2Amount = new Tag2(0xDF13, "Accumulator 2 Amount");
    public static final Tag2 accumulator2ControlContact = new Tag2(0xDF14, "Accumulator 2 Control (Contact)");
    public static final Tag2 accumulator2ControlContactless = new Tag2(0xDF15, "Accumulator 2 Control (Contactless)");
    public static final Tag2 accumulator2CurrencyCode = new Tag2(0xDF16, "Accumulator 2 Currency Code");
    public static final Tag2 accumulator2CurrencyConversionTable = new Tag2(0xDF17, "Accumulator 2 Currency Conversion Table");
    public static final Tag2 accumulator2CvrDependencyDataContact = new Tag2(0xDF2A, "Accumulator 2 CVR Dependency Data (Contact)");
    public static final Tag2 accumulator2CvrDependencyDataContactless = new Tag2(0xDF2B, "Accumulator 2 CVR Dependency Data (Contactless)");
    public static final Tag2 accumulator2LowerLimit = new Tag2(0xDF18, "Accumulator 2 Lower Limit");
    public static final Tag2 accumulator2UpperLimit = new Tag2(0xDF19, "Accumulator 2 Upper Limit");
    public static final Tag2 additionalCheckTable = new Tag2(0xD3, "Additional Check Table");
    /**
     * The contact variant shares 0xD5 with CardConfigTags.applicationControl, and the contactless
     * 0xD7 is the code CardConfigTags labels as the PayPass variant.
     */
    public static final Tag2 applicationControlContact = new Tag2(0xD5, "Application Control (Contact)");
    public static final Tag2 applicationControlContactless = new Tag2(0xD7, "Application Control (Contactless)");
    /**
     * The contact AFL and AIP reuse the CoreTags codes 0x94 and 0x82, while their contactless
     * counterparts move to the private-class codes 0xD9 and 0xD8.
     */
    public static final Tag2 applicationFileLocatorContact = new Tag2(0x94, "Application File Locator (Contact)");
    public static final Tag2 applicationFileLocatorContactless = new Tag2(0xD9, "Application File Locator (Contactless)");
    public static final Tag2 applicationInterchangeProfileContact = new Tag2(0x82, "Application Interchange Profile (Contact)");
    public static final Tag2 applicationInterchangeProfileContactless = new Tag2(0xD8, "Application Interchange Profile (Contactless)");
    public static final Tag2 applicationLifeCycleData = new Tag2(0x9F7E, "Application Life Cycle Data");
    /**
     * Contact codes run decline 0xC3, default 0xC4, online 0xC5, while contactless codes run
     * decline 0xCF, default 0xCD, online 0xCE; neither order nor offset carries across, so each
     * code must be copied, not computed. The en dash in these labels is non-ASCII, so the source
     * must be compiled as UTF-8 to keep it.
     */
    public static final Tag2 cardIssuerActionCodeContactDecline = new Tag2(0xC3, "Card Issuer Action Code (Contact) – Decline");
    public static final Tag2 cardIssuerActionCodeContactDefault = new Tag2(0xC4, "Card Issuer Action Code (Contact) – Default");
    public static final Tag2 cardIssuerActionCodeContactOnline = new Tag2(0xC5, "Card Issuer Action Code (Contact) – Online");
    public static final Tag2 cardIssuerActionCodeContactlessDecline = new Tag2(0xCF, "Card Issuer Action Code (Contactless) – Decline");
    public static final Tag2 cardIssuerActionCodeContactlessDefault = new Tag2(0xCD, "Card Issuer Action Code (Contactless) – Default");
    public static final Tag2 cardIssuerActionCodeContactlessOnline = new Tag2(0xCE, "Card Issuer Action Code (Contactless) – Online");
    public static final Tag2 cdol1RelatedDataLength = new Tag2(0xC7, "CDOL1 Related Data Length");
    public static final Tag2 counter1ControlContact = new Tag2(0xDF1A, "Counter 1 Control (Contact)");
    public static final Tag2 counter1ControlContactless = new Tag2(0xDF1B, "Counter 1 Control (Contactless)");
    public static final Tag2 counter1CvrDependencyDataContact = new Tag2(0xDF2C, "Counter 1 CVR Dependency Data (Contact)");
    public static final Tag2 counter1CvrDependencyDataContactless = new Tag2(0xDF2D, "Counter 1 CVR Dependency Data (Contactless)");
    /**
     * Counter 1 limits use 0x9F14 and 0x9F23, the codes CardConfigTags labels as lower and upper
     * consecutive offline limits, while counter 2 limits use 0xDF1F and 0xDF21.
     */
    public static final Tag2 counter1LowerLimit = new Tag2(0x9F14, "Counter 1 Lower Limit");
    public static final Tag2 counter1Number = new Tag2(0xDF1C, "Counter 1 Number");
    public static final Tag2 counter1UpperLimit = new Tag2(0x9F23, "Counter 1 Upper Limit");
    public static final Tag2 counter2ControlContact = new Tag2(0xDF1D, "Counter 2 Control (Contact)");
    public static final Tag2 counter2ControlContactless = new Tag2(0xDF1E, "Counter 2 Control (Contactless)");
    public static final Tag2 counter2CvrDependencyDataContact = new Tag2(0xDF2E, "Counter 2 CVR Dependency Data (Contact)");
    public static final Tag2 counter2CvrDependencyDataContactless = new Tag2(0xDF2F, "Counter 2 CVR Dependency Data (Contactless)");
    public static final Tag2 counter2LowerLimit = new Tag2(0xDF1F, "Counter 2 Lower Limit");
    public static final Tag2 counter2Number = new Tag2(0xDF20, "Counter 2 Number");
    public static final Tag2 counter2UpperLimit = new Tag2(0xDF21, "Counter 2 Upper Limit");
    public static final Tag2 crmCountryCode = new Tag2(0xC8, "CRM Country Code");
    public static final Tag2 cvrIssuerDiscretionaryDataContact = new Tag2(0xDF3C, "CVR Issuer Discretionary Data (Contact)");
    public static final Tag2 cvrIssuerDiscretionaryDataContactless = new Tag2(0xDF3D, "CVR Issuer Discretionary Data (Contactless)");
    public static final Tag2 defaultArpcResponseCode = new Tag2(0xD6, "Default ARPC Response Code");
    public static final Tag2 interfaceEnablingSwitch = new Tag2(0xDF30, "Interface Enabling Switch");
    public static final Tag2 linkedApplicationIndex = new Tag2(0xDF73, "Linked Application Index");
    /**
     * 0xDE, like every code from 0xC0 to 0xDF, has bit 0x20 clear (0xDE = 1101 1110), so BER-TLV
     * reads it as a primitive tag, not a constructed one.
     */
    public static final Tag2 logDataTable = new Tag2(0xDE, "Log Data Table");
    public static final Tag2 logFormat = new Tag2(0x9F4F, "Log Format");
    /**
     * The contact relay resistance times use 0xDF04 and 0xDF05, but the contactless ones use
     * 0xDF74 and 0xDF75, so a contactless code is not its contact code plus a fixed step.
     */
    public static final Tag2 maxTimeProcessingRelayResistanceApduContact = new Tag2(0xDF04, "Max Time For Processing Relay Resistance APDU (Contact)");
    public static final Tag2 maxTimeProcessingRelayResistanceApduContactless = new Tag2(0xDF74, "Max Time For Processing Relay Resistance APDU (Contactless)");
    public static final Tag2 minTimeProcessingRelayResistanceApduContact = new Tag2(0xDF05, "Min Time For Processing Relay Resistance APDU (Contact)");
    public static final Tag2 minTimeProcessingRelayResistanceApduContactless = new Tag2(0xDF75, "Min Time For Processing Relay Resistance APDU (Contactless)");
    public static final Tag2 mtaCurrencyCode = new Tag2(0xDF24, "MTA Currency Code");
    public static final Tag2 mtaCvmContact = new Tag2(0xDF22, "MTA CVM (Contact)");
    public static final Tag2 mtaCvmContactless = new Tag2(0xDF23, "MTA CVM (Contactless)");
    public static final Tag2 mtaNoCvmContact = new Tag2(0xDF25, "MTA NoCVM (Contact)");
    public static final Tag2 mtaNoCvmContactless = new Tag2(0xDF26, "MTA NoCVM (Contactless)");
    public static final Tag2 numberOfDaysOfflineLimit = new Tag2(0xDF27, "Number Of Days Off Line Limit");
    /**
     * CardConfigTags labels 0x9F50 as Offline Balance. The balance codes are out of numeric order:
     * counter balance 1 is 0x9F7A, but counter balance 2 is 0x9F59.
     */
    public static final Tag2 offlineAccumulatorBalance1 = new Tag2(0x9F50, "Offline Accumulator Balance 1");
    public static final Tag2 offlineAccumulatorBalance2 = new Tag2(0x9F58, "Offline Accumulator Balance 2");
    public static final Tag2 offlineCounterBalance1 = new Tag2(0x9F7A, "Offline Counter Balance 1");
    public static final Tag2 offlineCounterBalance2 = new Tag2(0x9F59, "Offline Counter Balance 2");
    public static final Tag2 pinTryCounter = new Tag2(0x9F17, "PIN Try Counter");
    /**
     * CardConfigTags labels 0xC6 as Counters. The 0x9F17 just above matches pinTryCounter in both
     * other classes, but as separate objects, and since Tag2 has no equals, compare codes instead.
     */
    public static final Tag2 pinTryLimit = new Tag2(0xC6, "PIN Try Limit");
    public static final Tag2 readRecordFilterContact = new Tag2(0xDF3F, "Read Record Filter (Contact)");
    public static final Tag2 readRecordFilterContactless = new Tag2(0xDF40, "Read Record Filter (Contactless)");
    /**
     * CardConfigTags labels 0xDF02 as Security Limits Status, with no suffix.
     */
    public static final Tag2 securityLimitsStatusContact = new Tag2(0xDF02, "Security Limits Status (Contact)");
    public static final Tag2 securityLimitsStatusContactless = new Tag2(0xDF35, "Security Limits Status (Contactless)");
    public static final Tag2 securityLimitsStatusCommon = new Tag2(0xDF37, "Security Limits Status Common");
    public static final Tag2 transmissionTimeRelayResistanceRApduContact = new Tag2(0xDF0B, "Transmission Time For Relay Resistance R-APDU (Contact)");
    public static final Tag2 transmissionTimeRelayResistanceRApduContactless = new Tag2(0xDF76, "Transmission Time For Relay Resistance R-APDU (Contactless)");
    public static final Tag2 dsManagementControl = new Tag2(0xDF41, "DS Management Control");
    /**
     * Envelope codes run from 0x9F70 to 0x9F79 with protected 1 to 5 first, so unprotected n is
     * protected n plus 5; for example, unprotected 1 is 0x9F70 + 5 = 0x9F75. The next code,
     * 0x9F7A, is offlineCounterBalance1.
     */
    public static final Tag2 protectedDataEnvelope1 = new Tag2(0x9F70, "Protected Data Envelope 1");
    public static final Tag2 protectedDataEnvelope2 = new Tag2(0x9F71, "Protected Data Envelope 2");
    public static final Tag2 protectedDataEnvelope3 = new Tag2(0x9F72, "Protected Data Envelope 3");
    public static final Tag2 protectedDataEnvelope4 = new Tag2(0x9F73, "Protected Data Envelope 4");
    public static final Tag2 protectedDataEnvelope5 = new Tag2(0x9F74, "Protected Data Envelope 5");
    public static final Tag2 unprotectedDataEnvelope1 = new Tag2(0x9F75, "Unprotected Data Envelope 1");
    public static final Tag2 unprotectedDataEnvelope2 = new Tag2(0x9F76, "Unprotected Data Envelope 2");
    public static final Tag2 unprotectedDataEnvelope3 = new Tag2(0x9F77, "Unprotected Data Envelope 3");
    public static final Tag2 unprotectedDataEnvelope4 = new Tag2(0x9F78, "Unprotected Data Envelope 4");
    public static final Tag2 unprotectedDataEnvelope5 = new Tag2(0x9F79, "Unprotected Data Envelope 5");

    /**
     * Lists every constant above in declaration order, not code order, so 0xDF3B comes before
     * 0xDF11, and a new constant must be added both as a field and here. The list must stay below
     * the fields it names, or the simple-name references become illegal forward references. The
     * wrapper makes add, remove and set throw UnsupportedOperationException.
     */
    private static final List<Tag2> allTags = Collections.unmodifiableList(Arrays.asList(
            accumulator1Amount, accumulator1ControlContact, accumulator1ControlContactless, accumulator1CurrencyCode, accumulator1CurrencyConversionTable,
            accumulator1CvrDependencyDataContact, accumulator1CvrDependencyDataContactless, accumulator1LowerLimit, accumulator1UpperLimit,

    accumulator2Amount, accumulator2ControlContact, accumulator2ControlContactless, accumulator2CurrencyCode, accumulator2CurrencyConversionTable,
    accumulator2CvrDependencyDataContact, accumulator2CvrDependencyDataContactless, accumulator2LowerLimit, accumulator2UpperLimit, additionalCheckTable,

    applicationControlContact, applicationControlContactless, applicationFileLocatorContact, applicationFileLocatorContactless,
    applicationInterchangeProfileContact, applicationInterchangeProfileContactless, applicationLifeCycleData,

    cardIssuerActionCodeContactDecline, cardIssuerActionCodeContactDefault, cardIssuerActionCodeContactOnline, cardIssuerActionCodeContactlessDecline,
    cardIssuerActionCodeContactlessDefault, cardIssuerActionCodeContactlessOnline, cdol1RelatedDataLength,

    counter1ControlContact, counter1ControlContactless, counter1CvrDependencyDataContact, counter1CvrDependencyDataContactless, counter1LowerLimit, counter1Number,
    counter1UpperLimit, counter2ControlContact, counter2ControlContactless, counter2CvrDependencyDataContact, counter2CvrDependencyDataContactless,
    counter2LowerLimit, counter2Number, counter2UpperLimit, crmCountryCode, cvrIssuerDiscretionaryDataContact, cvrIssuerDiscretionaryDataContactless,

    defaultArpcResponseCode, interfaceEnablingSwitch, linkedApplicationIndex, logDataTable, logFormat, maxTimeProcessingRelayResistanceApduContact,
    maxTimeProcessingRelayResistanceApduContactless, minTimeProcessingRelayResistanceApduContact, minTimeProcessingRelayResistanceApduContactless, mtaCurrencyCode,
    mtaCvmContact, mtaCvmContactless, mtaNoCvmContact, mtaNoCvmContactless, numberOfDaysOfflineLimit, offlineAccumulatorBalance1, offlineAccumulatorBalance2,
    offlineCounterBalance1, offlineCounterBalance2, pinTryCounter, pinTryLimit, readRecordFilterContact, readRecordFilterContactless,

    securityLimitsStatusContact, securityLimitsStatusContactless, securityLimitsStatusCommon, transmissionTimeRelayResistanceRApduContact, transmissionTimeRelayResistanceRApduContactless,
    dsManagementControl, protectedDataEnvelope1, protectedDataEnvelope2, protectedDataEnvelope3, protectedDataEnvelope4, protectedDataEnvelope5, unprotectedDataEnvelope1,
    unprotectedDataEnvelope2, unprotectedDataEnvelope3, unprotectedDataEnvelope4, unprotectedDataEnvelope5));
}
