package team.sls.emvbrowser;

import apdu.ApduCommand;
import apdu.CardSession;
import apdu.ResponseHandler;
import app.util.HexBytes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A card session for tests that answers each command from a table, and 6A82 when it has none. */
public class TableSession extends CardSession {
    /** Keyed by the whole command in hex, or by its header (CLA INS P1 P2) for any data. */
    public final Map<String, String> answers = new HashMap<>();
    public final List<String> sent = new ArrayList<>();

    public TableSession answer(String command, String response) {
        answers.put(command.replace(" ", ""), response.replace(" ", ""));
        return this;
    }

    @Override
    public ResponseHandler transmitApdu(ApduCommand command) {
        String hex = command.toBytes().toHex();
        sent.add(hex);
        String response = answers.getOrDefault(hex, answers.getOrDefault(hex.substring(0, 8), "6A82"));
        return new ResponseHandler(HexBytes.fromHex(response).toArray());
    }

    @Override
    public CardSession setPendingLabel(String label) {
        return this;
    }

    @Override
    public void powerOff() {}

    @Override
    protected void releaseResources() {}

    @Override
    protected HexBytes fetchAtr() {
        return HexBytes.fromHex("3B8180018080");
    }

    @Override
    public void close() {}
}
