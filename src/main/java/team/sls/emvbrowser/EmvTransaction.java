/*
 * Reads one EMV payment application from a card over a CardSession. It records the FCI, GET DATA
 * tag values and file records, and classifies the card scheme. execute is the only public entry
 * point: it clears earlier results, selects the AID, and tries the NSPC perform/complete path when
 * the FCI carries DF70. If that path does not succeed it falls back to GET PROCESSING OPTIONS,
 * then reads the AFL records. Only when failOnError is false does it also scan records outside the
 * AFL and read scheme-specific tags. Every private step uses the link, logger and failOnError set
 * by execute, and reads link.lastResponse straight after its own transceive call.
 */
package team.sls.emvbrowser;

import android.graphics.Color;

import apdu.ApduCommand;
import apdu.ApduCommands;
import apdu.CardSession;
import apdu.NullCardSession;
import apdu.emv.EmvCommands;
import apdu.emv.EmvDataBuilder;
import app.util.AppException;
import app.util.HexBytes;
import app.util.TextUtil;
import common.util.log.Logger;
import common.util.log.NullLogger;
import data.codec.BerTlv;
import data.codec.BerTlvList;
import team.sls.emvbrowser.counters.CardConfigTags;
import team.sls.emvbrowser.counters.CoreTags;
import team.sls.emvbrowser.counters.VisaTags;
import team.sls.emvbrowser.counters.NspcTags;
import team.sls.emvbrowser.counters.ProfileTags;
import team.sls.emvbrowser.counters.EmvTags.Tag2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EmvTransaction {
    /**
     * Colour for progress messages; handleError logs in a different colour.
     */
    private final int logColor = Color.GREEN;
    public boolean active = true;
    /**
     * Filled by appending the constructor argument into a fresh empty buffer; execute never clears
     * it, unlike fci.
     */
    public HexBytes aid = HexBytes.empty();
    public String label;
    public String initialScheme;
    /**
     * Stays empty until readTags sets it, so it remains empty whenever failOnError is true.
     */
    public String scheme = "";
    public HexBytes fci = HexBytes.empty();
    /**
     * Holds values fetched by GET DATA plus the AIP and AFL, in insertion order; a tag the card
     * refuses is simply absent.
     */
    public Map<Tag2, HexBytes> tagValues = new LinkedHashMap<>();
    /**
     * Flat map from integer tag number to value, built from the FCI and the NSPC responses plus
     * terminal-side values; it is the source used to fill the ODOL.
     */
    private Map<Integer, HexBytes> dataObjects = new LinkedHashMap<>();
    /**
     * storeRecord keeps this list sorted by SFI, and each group's records sorted by record number.
     */
    public List<SfiGroup> records = new ArrayList<>();

    /**
     * Placeholder session until execute supplies the real one.
     */
    private CardSession link = new NullCardSession();
    private Logger logger = new NullLogger();
    /**
     * True makes the first card error go to AppException.fail; false logs the error and also
     * enables the non-AFL record scan and tag reading.
     */
    private boolean failOnError = true;

    /**
     * initialScheme is derived from the AID prefix alone; readTags later uses it to override a
     * VISA result.
     */
    public EmvTransaction(HexBytes aid, String label) {
        this.aid.append(aid);
        this.label = label;
        this.initialScheme = CardScheme.fromAid(aid).toString();
    }

    enum CardScheme {
        MASTERCARD,
        MCHIP_SELECT,
        MCHIP_ADVANCE,
        NSPC,
        VISA,
        UNKNOWN;

        /**
         * Matches on the hex text of the AID: an AID whose hex begins A000000003 gives VISA, and
         * an unmatched prefix gives UNKNOWN. The MChip variants are never produced here.
         */
        public static CardScheme fromAid(HexBytes aid) {
            String aidString = aid.toHex();
            if (aidString.startsWith("A000000004")) {
                return MASTERCARD;
            } else if (aidString.startsWith("A000000658")) {
                return NSPC;
            } else if (aidString.startsWith("A000000003")) {
                return VISA;
            }
            return UNKNOWN;
        }

        /**
         * With an application control value, its byte length decides: 2 or 3 bytes give
         * MCHIP_SELECT, 6 give MCHIP_ADVANCE, any other length gives UNKNOWN. The non-PayPass tag
         * takes priority over the PayPass one. Without either tag, a CIAC records value means
         * NSPC, and a card lacking all three falls through to VISA.
         */
        public static CardScheme fromTags(Map<Tag2, HexBytes> tagValues) {
            HexBytes tag = tagValues.get(CardConfigTags.applicationControl);
            if (tag == null) {
                tag = tagValues.get(CardConfigTags.applicationControlPayPass);
            }
            if (tag != null) {
                switch (tag.length()) {
                    case 2:
                    case 3:
                        return MCHIP_SELECT;
                    case 6:
                        return MCHIP_ADVANCE;
                    default:
                        return UNKNOWN;
                }
            } else {
                HexBytes probe = tagValues.get(NspcTags.ciacRecords);
                if (probe != null) {
                    return NSPC;
                } else {
                    return VISA;
                }
            }
        }

        /**
         * These strings fill the public scheme fields, and readTags compares initialScheme against
         * NSPC's string. UNKNOWN and MASTERCARD-free cases map to the default branch only for
         * UNKNOWN, which gives an empty string.
         */
        @Override
        public String toString() {
            switch (this) {
                case VISA:
                    return "Visa";
                case MASTERCARD:
                    return "Mastercard";
                case MCHIP_SELECT:
                    return "MChip 4 Select";
                case MCHIP_ADVANCE:
                    return "MChip Advance";
                case NSPC:
                    return "NSPC";
                default:
                    return "";
            }
        }
    }

    /**
     * Groups the records read from one short file identifier.
     */
    public static class SfiGroup {
        public int sfi;
        public List<SfiRecord> records = new ArrayList<>();

        SfiGroup(int sfi, List<SfiRecord> records) {
            this.sfi = sfi;
            // Each passed record is rebuilt, so the group gets new SfiRecord objects and new data
            // buffers.
            for (SfiRecord r : records) {
                this.records.add(new SfiRecord(r.recordNumber, r.data));
            }
        }
    }

    public static class SfiRecord {
        public int recordNumber;
        public HexBytes data = HexBytes.empty();

        /**
         * data starts empty and the argument is appended into it, so later appends in storeRecord
         * grow this record's own buffer.
         */
        SfiRecord(int recordNumber, HexBytes data) {
            this.recordNumber = recordNumber;
            this.data.append(data);
        }
    }

    /**
     * CLA 80, INS AA, P1/P2 00, with Le 256.
     */
    private ApduCommand buildCompleteCommand(HexBytes data) {
        return new ApduCommand(0x80, 0xAA, 0x00, 0x00, data, 256, "{NSPC} COMPLETE TRANSACTION");
    }

    /**
     * The key's first byte is the SFI and its second is the record number, the same two-byte form
     * that parseAfl and readNonAflRecords produce. A missing group or record is created and its
     * list re-sorted. For example, storing key 02 03 when groups 1 and 4 exist adds group 2 and
     * sorts the list to 1, 2, 4.
     */
    private void storeRecord(HexBytes key, HexBytes data) {
        int sfi = key.byteAt(0);
        int recordNumber = key.byteAt(1);
        SfiGroup sg = null;
        for (SfiGroup i : records) {
            if (i.sfi == sfi) {
                sg = i;
                break;
            }
        }
        if (sg == null) {
            sg = new SfiGroup(sfi, new ArrayList<>());
            records.add(sg);
            Collections.sort(records, (o1, o2) -> o1.sfi - o2.sfi);
        }
        SfiRecord sr = null;
        for (SfiRecord i : sg.records) {
            if (i.recordNumber == recordNumber) {
                sr = i;
                break;
            }
        }
        if (sr == null) {
            sr = new SfiRecord(recordNumber, data);
            sg.records.add(sr);
            Collections.sort(sg.records, (o1, o2) -> o1.recordNumber - o2.recordNumber);
        } else {
            // A record already read, such as one listed in the AFL and met again, gets the new
            // bytes appended after its old ones.
            sr.data.append(data);
        }
    }

    /**
     * Sends GET DATA for the tag and, on success, stores the value of the single TLV in the
     * response. A success with no data stores an empty value. A failure leaves tagValues unchanged
     * and is not passed to handleError, so refused tags are silently skipped. A later read of the
     * same tag overwrites the earlier value.
     */
    private void readTag(Tag2 tag) {
        link.transceive(EmvCommands.getData(tag.code), 3);
        if (link.lastResponse.isSuccess()) {
            HexBytes value = HexBytes.empty();
            if (!link.lastResponse.data.isEmpty()) {
                value = new BerTlv(link.lastResponse.data).value;
            }
            tagValues.put(tag, value);
        }
    }

    /**
     * Sent with empty data; the flattened response goes into dataObjects so that
     * processApplicationInfo can then look up 9F26, 9F27 and 94.
     */
    private boolean completeTransaction() {
        logger.print(logColor, aid.toHex() + ": Complete Transaction... ");
        link.transceive(buildCompleteCommand(HexBytes.empty()), 3);
        if (!link.lastResponse.isSuccess()) {
            handleError();
            return false;
        }
        dataObjects.putAll(parseTags(link.lastResponse.data));
        logger.println(logColor, "OK");
        return true;
    }

    /**
     * CLA 80, INS A6, P1/P2 00, with Le 256.
     */
    private ApduCommand buildPerformCommand(HexBytes data) {
        return new ApduCommand(0x80, 0xA6, 0x00, 0x00, data, 256, "{NSPC} PERFORM TRANSACTION");
    }

    /**
     * Fills the card's PDOL with EmvDataBuilder, supplying only tag 9F66 as A1 00 00 00. On a
     * failed response it returns without storing an AIP or AFL, which makes readAflRecords skip
     * its work.
     */
    private void getProcessingOptions() {
        logger.print(logColor, aid.toHex() + ": Get Processing Options... ");

        // Walks from the FCI into its proprietary template and takes the PDOL value found there.
        HexBytes pdol = new BerTlv(fci)
                .getChild(CoreTags.fciProprietaryTemplate.code)
                .getChild(CoreTags.processingOptionsDataObjectList.code)
                .value;
        Map<Integer, HexBytes> commandMap = new LinkedHashMap<>();
        commandMap.put(0x9F66, HexBytes.fromHex("A1 00 00 00"));
        HexBytes gpo = EmvDataBuilder.build(pdol, commandMap);

        link.transceive(EmvCommands.getProcessingOptions(gpo), 3);
        if (!link.lastResponse.isSuccess()) {
            handleError();
            return;
        }
        HexBytes aip;
        HexBytes afl;
        // Format 2 (template 77) gives tagged AIP and AFL. Otherwise format 1 is
        // assumed: the first two bytes are the AIP and the rest is the AFL.
        BerTlv template = new BerTlvList(link.lastResponse.data).getChild(CoreTags.responseMessageTemplateFormat2.code);
        if (template.hasTag()) {
            aip = template.getChild(CoreTags.aip.code).value;
            afl = template.getChild(CoreTags.afl.code).value;
        } else {
            template = new BerTlvList(link.lastResponse.data).getChild(CoreTags.responseMessageTemplateFormat1.code);
            aip = template.value.prefix(2);
            afl = template.value.from(2);
        }
        // Stored under the CoreTags keys, where readAflRecords and readNonAflRecords look for the
        // AFL.
        tagValues.put(CoreTags.aip, aip);
        tagValues.put(CoreTags.afl, afl);
        logger.println(logColor, "OK");
    }

    /**
     * Flattens a TLV sequence recursively. Constructed nodes are descended into and only primitive
     * values are kept. A tag seen twice keeps its first position but takes the later value. For
     * example, 6F containing 84 and A5, with A5 containing 50, yields entries for 84 and 50 only.
     */
    private Map<Integer, HexBytes> parseTags(HexBytes value) {
        Map<Integer, HexBytes> map = new LinkedHashMap<>();
        for (BerTlv n : new BerTlvList(value).nodes) {
            if (n.isConstructed()) {
                map.putAll(parseTags(n.value));
            } else {
                map.put(n.tag, n.value);
            }
        }
        return map;
    }

    /**
     * The three GET DATA results stay in tagValues after classification, whether or not the scheme
     * later reads them again.
     */
    private CardScheme detectScheme() {
        readTag(CardConfigTags.applicationControl);
        readTag(CardConfigTags.applicationControlPayPass);
        readTag(NspcTags.ciacRecords);
        return CardScheme.fromTags(tagValues);
    }

    /**
     * Returns true only when the NSPC path yields an AFL-capable result, so that execute skips GET
     * PROCESSING OPTIONS. Every false return sends execute on to GPO, even after a PERFORM
     * TRANSACTION has run.
     */
    private boolean processApplicationInfo() {
        // Must happen before performTransaction, which looks up the ODOL (DF6F) in dataObjects.
        dataObjects.putAll(parseTags(fci));
        HexBytes value = dataObjects.get(0xDF70);
        if (value == null) {
            return false;
        }
        // The five-byte check runs before byte index 2 is read as the protocol id.
        AppException.check(value.length() == 5, "TagNSPC.ApplicationInfo (DF70) size must be 5");
        int protocolId = value.byteAt(2);
        switch (protocolId) {
            case 0x01:
                return false;
            case 0x02:
                if (!performTransaction()) {
                    return false;
                }
                // COMPLETE TRANSACTION is sent only when the PERFORM response lacked 9F26.
                if (!dataObjects.containsKey(0x9F26)) {
                    if (!completeTransaction()) {
                        return false;
                    }
                }
                value = dataObjects.get(0x9F27);
                // A missing 9F27, or one whose value starts with "00", counts as failure and falls
                // back to GPO.
                if (value == null || value.startsWith("00")) {
                    return false;
                }
                // When present, 94 from the responses replaces any AFL already in tagValues;
                // readAflRecords then skips its own check only when no AFL exists at all.
                value = dataObjects.get(0x94);
                if (value != null) {
                    tagValues.put(CoreTags.afl, value);
                }
                return true;
            default:
                throw new AppException("ProtocolId in TagNSPC.ApplicationInfo (DF70) must be 1 or 2");
        }
    }

    /**
     * Requires the ODOL from the FCI. The puts below overwrite any value the card supplied earlier
     * under the same tags. EmvDataBuilder then fills the ODOL from the whole dataObjects map, and
     * the flattened response is merged back into that map.
     */
    private boolean performTransaction() {
        logger.print(logColor, aid.toHex() + ": Perform Transaction... ");

        HexBytes tmp = dataObjects.get(0xDF6F);
        AppException.check(tmp != null, "TagNSPC.ODOL (DF6F) not found");

        // fixed terminal-side values used to fill the ODOL
        dataObjects.put(0xDF71, HexBytes.fromHex("6282"));
        // Each value is given in hex; the 6-byte amounts are all zero.
        dataObjects.put(0x9F35, HexBytes.fromHex("22"));
        dataObjects.put(0x9F1A, HexBytes.fromHex("0643"));
        dataObjects.put(0x9F02, HexBytes.fromHex("000000000000"));
        dataObjects.put(0x9F03, HexBytes.fromHex("000000000000"));
        // The current date is formatted as six digits, so it becomes three bytes.
        dataObjects.put(0x9A, HexBytes.fromHex(TextUtil.formatTimestamp("yyMMdd")));
        dataObjects.put(0x9C, HexBytes.fromHex("00"));
        dataObjects.put(0x5F2A, HexBytes.fromHex("0643"));
        // Four zero bytes are used for 9F37.
        HexBytes zeros = HexBytes.empty();
        zeros.appendZeros(4);
        dataObjects.put(0x9F37, zeros);

        tmp = EmvDataBuilder.build(tmp, dataObjects);
        link.transceive(buildPerformCommand(tmp), 3);
        if (!link.lastResponse.isSuccess()) {
            handleError();
            return false;
        }
        dataObjects.putAll(parseTags(link.lastResponse.data));
        logger.println(logColor, "OK");
        return true;
    }

    /**
     * Callers always return right after this call, so in lenient mode the step simply ends with
     * the error logged.
     */
    private void handleError() {
        if (failOnError) {
            AppException.fail("ERROR");
        } else {
            logger.println(0xFFFFF080, "ERROR");
        }
    }

    /**
     * Does nothing when no AFL was stored, for example after a failed GPO in lenient mode. Each
     * entry from parseAfl is a two-byte SFI/record key. A failed read goes to AppException.fail in
     * strict mode and is skipped otherwise.
     */
    private void readAflRecords() {
        if (!tagValues.containsKey(CoreTags.afl)) {
            return;
        }
        logger.print(logColor, aid.toHex() + ": Read AFL Records... ");
        for (HexBytes i : EmvDataBuilder.parseAfl(Objects.requireNonNull(tagValues.get(CoreTags.afl)), null)) {
            link.transceive(ApduCommands.readRecord(i.byteAt(0), i.byteAt(1)), 3);
            if (!link.lastResponse.isSuccess()) {
                if (failOnError) {
                    AppException.fail("AFL Record is absent");
                }
                continue;
            }
            storeRecord(i, link.lastResponse.data);
        }
        logger.println(logColor, "OK");
    }

    /**
     * Runs only in lenient mode and probes SFI 1 to 30 (the loop stops below 0x1F) with records 1
     * to 255, skipping keys the AFL already lists. After a failed read, SFIs up to 0x0B keep
     * probing while the record number is at most 9; any other failure moves on to the next SFI.
     * For example, a failure at SFI 2 record 3 tries record 4 next, while a failure at SFI 0x0C
     * record 1 ends that SFI at once.
     */
    private void readNonAflRecords() {
        if (failOnError) {
            return;
        }
        logger.print(logColor, aid.toHex() + ": Read not AFL Records... ");
        List<HexBytes> afl = new ArrayList<>();
        if (tagValues.containsKey(CoreTags.afl)) {
            afl = EmvDataBuilder.parseAfl(Objects.requireNonNull(tagValues.get(CoreTags.afl)), null);
        }

        for (int sfi = 0x01; sfi < 0x1F; sfi++) {
            for (int recordNumber = 0x01; recordNumber <= 0xFF; recordNumber++) {
                HexBytes key = HexBytes.empty();
                key.append(sfi);
                key.append(recordNumber);

                // This relies on the byte equality of HexBytes, which holds because the key uses
                // the same SFI/record layout as the AFL entries.
                if (afl.contains(key)) {
                    continue;
                }

                link.transceive(ApduCommands.readRecord(key.byteAt(0), key.byteAt(1)), 3);
                if (link.lastResponse.isSuccess()) {
                    storeRecord(key, link.lastResponse.data);
                } else {
                    if (sfi <= 0x0B && recordNumber <= 0x09) {
                        continue;
                    }
                    break;
                }
            }
        }

        logger.println(logColor, "OK");
    }

    /**
     * Runs only in lenient mode. fromTags returns VISA whenever no control tag or CIAC value was
     * found. So a card whose AID prefix was NSPC is kept as NSPC rather than reported as Visa.
     * UNKNOWN matches no case below and gets only the common tags.
     */
    private void readTags() {
        if (failOnError) {
            return;
        }
        logger.print(logColor, aid.toHex() + ": Read Tags... ");
        CardScheme detectedScheme = detectScheme();
        if (detectedScheme.equals(CardScheme.VISA) && initialScheme.equals(CardScheme.NSPC.toString())) {
            detectedScheme = CardScheme.NSPC;
        }
        scheme = detectedScheme.toString();
        readCommonTags();
        switch (detectedScheme) {
            case MCHIP_SELECT:
                readChipSelectTags();
                break;
            case MCHIP_ADVANCE:
                readChipAdvanceTags();
                break;
            case NSPC:
                readNspcTags();
                break;
            case VISA:
                readVisaTags();
                break;
        }
        logger.println(logColor, "OK");
    }

    /**
     * Read for every scheme before the scheme-specific set.
     */
    private void readCommonTags() {
        readTag(CoreTags.atc);
        readTag(CoreTags.lastOnlineAtcRegister);
        readTag(CoreTags.pinTryCounter);
        readTag(CoreTags.logFormat);
    }

    /**
     * Each tag goes through readTag, so tags the card refuses are missing from tagValues rather
     * than reported as errors.
     */
    private void readChipSelectTags() {
        readTag(CardConfigTags.additionalCheckTable);
        readTag(CardConfigTags.applicationControl);
        readTag(CardConfigTags.applicationLifeCycleData);
        readTag(CardConfigTags.cardIssuerActionCodeDecline);
        readTag(CardConfigTags.cardIssuerActionCodeDefault);
        readTag(CardConfigTags.cardIssuerActionCodeOnline);
        readTag(CardConfigTags.cdol1RelatedDataLength);
        readTag(CardConfigTags.counters);
        readTag(CardConfigTags.crmCountryCode);
        readTag(CardConfigTags.crmCurrencyCode);
        readTag(CardConfigTags.currencyConversionTable);
        readTag(CardConfigTags.defaultArpcResponseCode);
        readTag(CardConfigTags.logFormat);
        readTag(CardConfigTags.lowerConsecutiveOfflineLimit);
        readTag(CardConfigTags.lowerCota);
        readTag(CardConfigTags.offlineBalance);
        readTag(CardConfigTags.pinTryCounter);
        readTag(CardConfigTags.securityLimitsStatus);
        readTag(CardConfigTags.upperConsecutiveOfflineLimit);
        readTag(CardConfigTags.upperCota);
        readTag(CardConfigTags.applicationControlPayPass);
        readTag(CardConfigTags.cardIssuerActionCodePayPassDecline);
        readTag(CardConfigTags.cardIssuerActionCodePayPassOnline);
        readTag(CardConfigTags.cardIssuerActionCodePayPassDefault);
    }

    /**
     * Each tag goes through readTag, and refused tags are simply not stored.
     */
    private void readChipAdvanceTags() {
        readTag(ProfileTags.accumulator1Amount);
        readTag(ProfileTags.accumulator1ControlContact);
        readTag(ProfileTags.accumulator1ControlContactless);
        readTag(ProfileTags.accumulator1CurrencyCode);
        readTag(ProfileTags.accumulator1CurrencyConversionTable);
        readTag(ProfileTags.accumulator1CvrDependencyDataContact);
        readTag(ProfileTags.accumulator1CvrDependencyDataContactless);
        readTag(ProfileTags.accumulator1LowerLimit);
        readTag(ProfileTags.accumulator1UpperLimit);
        readTag(ProfileTags.accumulator2Amount);
        readTag(ProfileTags.accumulator2ControlContact);
        readTag(ProfileTags.accumulator2ControlContactless);
        readTag(ProfileTags.accumulator2CurrencyCode);
        readTag(ProfileTags.accumulator2CurrencyConversionTable);
        readTag(ProfileTags.accumulator2CvrDependencyDataContact);
        readTag(ProfileTags.accumulator2CvrDependencyDataContactless);
        readTag(ProfileTags.accumulator2LowerLimit);
        readTag(ProfileTags.accumulator2UpperLimit);
        readTag(ProfileTags.additionalCheckTable);
        readTag(ProfileTags.applicationControlContact);
        readTag(ProfileTags.applicationControlContactless);
        readTag(ProfileTags.applicationFileLocatorContact);
        readTag(ProfileTags.applicationFileLocatorContactless);
        readTag(ProfileTags.applicationInterchangeProfileContact);
        readTag(ProfileTags.applicationInterchangeProfileContactless);
        readTag(ProfileTags.applicationLifeCycleData);
        readTag(ProfileTags.cardIssuerActionCodeContactDecline);
        readTag(ProfileTags.cardIssuerActionCodeContactDefault);
        readTag(ProfileTags.cardIssuerActionCodeContactOnline);
        readTag(ProfileTags.cardIssuerActionCodeContactlessDecline);
        readTag(ProfileTags.cardIssuerActionCodeContactlessDefault);
        readTag(ProfileTags.cardIssuerActionCodeContactlessOnline);
        readTag(ProfileTags.cdol1RelatedDataLength);
        readTag(ProfileTags.counter1ControlContact);
        readTag(ProfileTags.counter1ControlContactless);
        readTag(ProfileTags.counter1CvrDependencyDataContact);
        readTag(ProfileTags.counter1CvrDependencyDataContactless);
        readTag(ProfileTags.counter1LowerLimit);
        readTag(ProfileTags.counter1Number);
        readTag(ProfileTags.counter1UpperLimit);
        readTag(ProfileTags.counter2ControlContact);
        readTag(ProfileTags.counter2ControlContactless);
        readTag(ProfileTags.counter2CvrDependencyDataContact);
        readTag(ProfileTags.counter2CvrDependencyDataContactless);
        readTag(ProfileTags.counter2LowerLimit);
        readTag(ProfileTags.counter2Number);
        readTag(ProfileTags.counter2UpperLimit);
        readTag(ProfileTags.crmCountryCode);
        readTag(ProfileTags.cvrIssuerDiscretionaryDataContact);
        readTag(ProfileTags.cvrIssuerDiscretionaryDataContactless);
        readTag(ProfileTags.defaultArpcResponseCode);
        readTag(ProfileTags.interfaceEnablingSwitch);
        readTag(ProfileTags.linkedApplicationIndex);
        readTag(ProfileTags.logDataTable);
        readTag(ProfileTags.logFormat);
        readTag(ProfileTags.maxTimeProcessingRelayResistanceApduContact);
        readTag(ProfileTags.maxTimeProcessingRelayResistanceApduContactless);
        readTag(ProfileTags.minTimeProcessingRelayResistanceApduContact);
        readTag(ProfileTags.minTimeProcessingRelayResistanceApduContactless);
        readTag(ProfileTags.mtaCurrencyCode);
        readTag(ProfileTags.mtaCvmContact);
        readTag(ProfileTags.mtaCvmContactless);
        readTag(ProfileTags.mtaNoCvmContact);
        readTag(ProfileTags.mtaNoCvmContactless);
        readTag(ProfileTags.numberOfDaysOfflineLimit);
        readTag(ProfileTags.offlineAccumulatorBalance1);
        readTag(ProfileTags.offlineAccumulatorBalance2);
        readTag(ProfileTags.offlineCounterBalance1);
        readTag(ProfileTags.offlineCounterBalance2);
        readTag(ProfileTags.pinTryCounter);
        readTag(ProfileTags.pinTryLimit);
        readTag(ProfileTags.readRecordFilterContact);
        readTag(ProfileTags.readRecordFilterContactless);
        readTag(ProfileTags.securityLimitsStatusContact);
        readTag(ProfileTags.securityLimitsStatusContactless);
        readTag(ProfileTags.securityLimitsStatusCommon);
        readTag(ProfileTags.transmissionTimeRelayResistanceRApduContact);
        readTag(ProfileTags.transmissionTimeRelayResistanceRApduContactless);
        readTag(ProfileTags.dsManagementControl);
        readTag(ProfileTags.protectedDataEnvelope1);
        readTag(ProfileTags.protectedDataEnvelope2);
        readTag(ProfileTags.protectedDataEnvelope3);
        readTag(ProfileTags.protectedDataEnvelope4);
        readTag(ProfileTags.protectedDataEnvelope5);
        readTag(ProfileTags.unprotectedDataEnvelope1);
        readTag(ProfileTags.unprotectedDataEnvelope2);
        readTag(ProfileTags.unprotectedDataEnvelope3);
        readTag(ProfileTags.unprotectedDataEnvelope4);
        readTag(ProfileTags.unprotectedDataEnvelope5);
    }

    /**
     * The CIAC records are read again here, overwriting the value detectScheme stored.
     */
    private void readNspcTags() {
        readTag(NspcTags.accumulatorValues);
        readTag(NspcTags.accumulatorLimits);
        readTag(NspcTags.accumulatorParamSets);
        readTag(NspcTags.accumulatorConfigs);
        readTag(NspcTags.additionalCheckParams);
        readTag(NspcTags.ciacRecords);
        readTag(NspcTags.transactionCounterValues);
        readTag(NspcTags.transactionLimits);
        readTag(NspcTags.transactionParamSets);
        readTag(NspcTags.transactionConfigs);
        readTag(NspcTags.currencyConversionTables);
        readTag(NspcTags.periodicAccumulatorParams);
        readTag(NspcTags.periodicAccumulatorConfigs);
        readTag(NspcTags.issuerParams);
        readTag(NspcTags.limitRecords);
        readTag(NspcTags.maxTransactionAmountParams);
        readTag(NspcTags.profileParams);
        readTag(NspcTags.loggingSettingsTables);
        readTag(NspcTags.aipAflRecords);
        readTag(NspcTags.periodicCounterValues);
        readTag(NspcTags.periodicSourceDate);
        readTag(NspcTags.periodicSourceDay);
        readTag(NspcTags.applicationConfig);
        readTag(NspcTags.applicationLifecycleData);
        readTag(NspcTags.daysWithoutOnlineLimit);
        readTag(NspcTags.offlineBalance);
        readTag(NspcTags.offlineBalanceCurrencyCode);
        readTag(NspcTags.profileSelectionFileRecord);
        readTag(NspcTags.keyUsageRestrictionState);
        readTag(NspcTags.uniqueAppIdentifier);
        readTag(NspcTags.lvpLimit);
        readTag(NspcTags.lvpMaxTransactionSum);
    }

    /**
     * Each tag goes through readTag, and refused tags are simply not stored.
     */
    private void readVisaTags() {
        readTag(VisaTags.aipAflEntriesTemplate);
        readTag(VisaTags.amountsDataTemplate);
        readTag(VisaTags.applicationCurrencyCode);
        readTag(VisaTags.applicationDefaultAction);
        readTag(VisaTags.applicationInternalDataTemplate);
        readTag(VisaTags.availableOfflineSpendingAmount);
        readTag(VisaTags.cardAdditionalProcesses);
        readTag(VisaTags.consecutiveTransactionCounterInternationalCountryLimit);
        readTag(VisaTags.consecutiveTransactionCounterInternationalLimit);
        readTag(VisaTags.consecutiveTransactionInternationalUpperLimit);
        readTag(VisaTags.consecutiveTransactionCounterLimit);
        readTag(VisaTags.consecutiveTransactionCounterUpperLimit);
        readTag(VisaTags.contactlessCountersTemplate);
        readTag(VisaTags.countersTemplate);
        readTag(VisaTags.cumulativeTotalTransactionAmountLimit);
        readTag(VisaTags.cumulativeTotalTransactionAmountUpperLimit);
        readTag(VisaTags.cumulativeTotalTransactionAmountLimitX);
        readTag(VisaTags.cumulativeTotalTransactionAmountUpperLimitX);
        readTag(VisaTags.currencyConversionParameters);
        readTag(VisaTags.internationalCountersTemplate);
        readTag(VisaTags.issuerAuthenticationIndicator);
        readTag(VisaTags.issuerCountryCode);
        readTag(VisaTags.profileControlsTemplate);
        readTag(VisaTags.vlpAvailableFunds);
        readTag(VisaTags.vlpFundsLimit);
        readTag(VisaTags.vlpSingleTransactionLimit);
    }

    /**
     * Both checks apply regardless of failOnError: a failed SELECT or a malformed FCI always ends
     * in AppException. fci is cleared by execute first, so only this response is kept.
     */
    private void select() {
        logger.print(logColor, aid.toHex() + ": Select... ");
        link.transceive(ApduCommands.select(aid), 3);
        AppException.check(link.lastResponse.isSuccess(), "No such instance");
        fci.append(link.lastResponse.data);
        AppException.check(BerTlv.isWellFormed(fci), "FCI is not EMV-compliant");
        logger.println(logColor, "OK");
    }

    /**
     * The order matters. select fills the FCI that both the NSPC path and GPO read. The AFL must
     * exist before the records are read. The non-AFL scan needs that AFL to skip known records.
     * Results are cleared so the object can run again, while aid, label and initialScheme persist.
     */
    public void execute(CardSession link, Logger logger, boolean failOnError) {
        this.link = link;
        this.logger = logger;
        this.failOnError = failOnError;

        scheme = "";

        fci.clear();
        tagValues.clear();
        records.clear();
        dataObjects.clear();

        select();
        if (!processApplicationInfo()) {
            getProcessingOptions();
        }
        readAflRecords();
        readNonAflRecords();
        readTags();
    }
}
