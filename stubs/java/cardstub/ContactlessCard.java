/*
 * Stand-in for a device: a plain contactless card for running the app under Robolectric. It is
 * read from a card file and answers each command from it; it is no real card's software.
 */
package cardstub;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import app.util.HexBytes;
import data.codec.BerTlv;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Shadows;

/**
 * A card file is plain text, one item a line, '#' starting a comment; hex may hold spaces:
 * <pre>
 * uid HEX                  the tag's UID
 * atqa HEX / sak HEX       NfcA's ATQA and SAK
 * techs NfcA [IsoDep]      the technologies (both by default)
 * historical HEX           IsoDep's historical bytes
 * leave-after N            the card leaves the field after answering N commands
 * data TAG HEX             a data object for GET DATA: the card's before any app line, else the app's
 * app AID                  an application (the PSE too, by its name in hex); the lines below are its:
 * fci HEX / gpo HEX / perform HEX / complete HEX     answers to SELECT, GPO, PERFORM, COMPLETE
 * record SFI NUMBER HEX    a record
 * </pre>
 */
public class ContactlessCard {

    /** The card in the reader's field, or null. */
    private static ContactlessCard inField;

    private static class Application {
        HexBytes fci = HexBytes.empty();
        HexBytes gpo;
        HexBytes perform;
        HexBytes complete;
        final Map<String, HexBytes> records = new LinkedHashMap<>();
        final Map<Integer, HexBytes> dataObjects = new LinkedHashMap<>();
    }

    private HexBytes uid = HexBytes.fromHex("04000000000000");
    private HexBytes atqa = HexBytes.fromHex("4400");
    private int sak = 0x20;
    private boolean isoDep = true;
    byte[] historicalBytes = new byte[0];
    private int leaveAfter = 0;
    private final Map<Integer, HexBytes> dataObjects = new LinkedHashMap<>();
    private final Map<HexBytes, Application> applications = new LinkedHashMap<>();

    private Application selected;
    private int answered;
    private Tag tag;

    public static ContactlessCard load(Path file) throws IOException {
        return parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    public static ContactlessCard parse(String text) {
        ContactlessCard card = new ContactlessCard();
        Application app = null;
        for (String line : text.split("\n")) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "":
                    break;
                case "uid": card.uid = HexBytes.fromHex(rest); break;
                case "atqa": card.atqa = HexBytes.fromHex(rest); break;
                case "sak": card.sak = HexBytes.fromHex(rest).toInt(); break;
                case "techs": card.isoDep = rest.contains("IsoDep"); break;
                case "historical": card.historicalBytes = HexBytes.fromHex(rest).toArray(); break;
                case "leave-after": card.leaveAfter = Integer.parseInt(rest); break;
                case "app":
                    app = new Application();
                    card.applications.put(HexBytes.fromHex(rest), app);
                    break;
                case "data": {
                    String[] tagAndValue = rest.split("\\s+", 2);
                    (app == null ? card.dataObjects : app.dataObjects)
                            .put(HexBytes.fromHex(tagAndValue[0]).toInt(), HexBytes.fromHex(tagAndValue[1]));
                    break;
                }
                case "fci": app.fci = HexBytes.fromHex(rest); break;
                case "gpo": app.gpo = HexBytes.fromHex(rest); break;
                case "perform": app.perform = HexBytes.fromHex(rest); break;
                case "complete": app.complete = HexBytes.fromHex(rest); break;
                case "record": {
                    String[] parts = rest.split("\\s+", 3);
                    app.records.put(Integer.parseInt(parts[0]) + "/" + Integer.parseInt(parts[1]), HexBytes.fromHex(parts[2]));
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown card file line: " + line);
            }
        }
        return card;
    }

    /**
     * Puts the card in the reader's field, after the card before has left it, and hands a new Tag
     * for it to the reader callback that the app registered.
     */
    public void present(NfcAdapter adapter) {
        if (inField != null) {
            inField.leave();
        }
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) sak);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, atqa.toArray());
        tag = isoDep
                ? Tag.createMockTag(uid.toArray(), new int[] {TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                        new Bundle[] {nfcA, new Bundle()}, 0)
                : Tag.createMockTag(uid.toArray(), new int[] {TagTechnology.NFC_A}, new Bundle[] {nfcA}, 0);
        selected = null;
        answered = 0;
        inField = this;
        Shadows.shadowOf(adapter).dispatchTagDiscovered(tag);
    }

    public void leave() {
        if (inField == this) {
            inField = null;
        }
    }

    /** The card whose tag this is, while it is in the field; else null. */
    static ContactlessCard holding(Tag tag) {
        ContactlessCard card = inField;
        return card != null && card.tag == tag ? card : null;
    }

    /** Answers one command APDU (response data and status word). */
    byte[] transceive(byte[] apdu) {
        HexBytes command = HexBytes.of(apdu);
        HexBytes response = answer(command);
        if (++answered == leaveAfter) {
            leave();
        }
        return response.toArray();
    }

    private HexBytes answer(HexBytes command) {
        int ins = command.byteAt(1);
        int p1 = command.byteAt(2);
        int p2 = command.byteAt(3);
        HexBytes data = command.length() > 5 ? command.from(5).prefix(command.byteAt(4)) : HexBytes.empty();
        switch (ins) {
            case 0xA4: // SELECT by name
                selected = applications.get(data);
                return selected == null ? status(0x6A82) : ok(selected.fci);
            case 0xB2: { // READ RECORD: P1 the record, P2 the SFI << 3 | 4
                if (selected == null) {
                    return status(0x6A82);
                }
                int sfi = p2 >> 3;
                if (selected.records.keySet().stream().noneMatch(key -> key.startsWith(sfi + "/"))) {
                    return status(0x6A82);
                }
                HexBytes record = selected.records.get(sfi + "/" + p1);
                return record == null ? status(0x6A83) : ok(record);
            }
            case 0xCA: { // GET DATA
                int tagCode = p1 << 8 | p2;
                HexBytes value = selected != null ? selected.dataObjects.get(tagCode) : null;
                if (value == null) {
                    value = dataObjects.get(tagCode);
                }
                return value == null ? status(0x6A88) : ok(BerTlv.encode(tagCode, value));
            }
            case 0xA8: // GET PROCESSING OPTIONS
                return selected == null || selected.gpo == null ? status(0x6D00) : ok(selected.gpo);
            case 0xA6: // PERFORM TRANSACTION
                return selected == null || selected.perform == null ? status(0x6D00) : ok(selected.perform);
            case 0xAA: // COMPLETE TRANSACTION
                return selected == null || selected.complete == null ? status(0x6D00) : ok(selected.complete);
            default:
                return status(0x6D00);
        }
    }

    private static HexBytes ok(HexBytes data) {
        return data.clone().append(0x90).append(0x00);
    }

    private static HexBytes status(int sw) {
        return HexBytes.fromLong(sw, 2);
    }
}
