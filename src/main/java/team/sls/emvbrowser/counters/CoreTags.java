/*
 * Declares labelled tag codes, among them AIP, AFL, ATC and both response templates, and collects
 * all ten in a read-only list in declaration order.
 */
package team.sls.emvbrowser.counters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CoreTags extends EmvTags {

    public static final Tag2 aip = new Tag2(0x82, "AIP");
    public static final Tag2 afl = new Tag2(0x94, "AFL");
    public static final Tag2 atc = new Tag2(0x9F36, "ATC");
    public static final Tag2 lastOnlineAtcRegister = new Tag2(0x9F13, "Last Online ATC Register");
    /**
     * This is a separate object from CardConfigTags.pinTryCounter with the same code; Tag2 has no
     * equals, so match tags by code.
     */
    public static final Tag2 pinTryCounter = new Tag2(0x9F17, "PIN Try Counter");
    public static final Tag2 logFormat = new Tag2(0x9F4F, "Log Format");
    /**
     * Bit 0x20 of the first byte marks a constructed BER-TLV tag: it is set in 0xA5 and 0x77, and
     * clear in 0x80.
     */
    public static final Tag2 fciProprietaryTemplate = new Tag2(0xA5, "File Control Information (FCI) Proprietary Template");
    public static final Tag2 processingOptionsDataObjectList = new Tag2(0x9F38, "Processing Options Data Object List");
    public static final Tag2 responseMessageTemplateFormat1 = new Tag2(0x80, "Response Message Template Format 1");
    /** The constructed template of format 2, which holds the AIP and the AFL as tagged records. */
    public static final Tag2 responseMessageTemplateFormat2 = new Tag2(0x77, "Response Message Template Format 2");

    private static final List<Tag2> allTags = Collections.unmodifiableList(Arrays.asList(
            aip, afl, atc, lastOnlineAtcRegister, pinTryCounter, logFormat, fciProprietaryTemplate,
            processingOptionsDataObjectList, responseMessageTemplateFormat1, responseMessageTemplateFormat2));
}
