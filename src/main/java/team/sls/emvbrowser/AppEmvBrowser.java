/*
 * Holds app-wide state for the life of the Android application: view texts, a trace logger and a
 * settings store. The store is built in onCreate and loads one JSON string from the default shared
 * preferences into read flags and a list of applications. save writes that same shape back, so
 * load and save must agree on every key name.
 */
package team.sls.emvbrowser;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.HexBytes;
import data.codec.JsonArray;
import data.codec.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AppEmvBrowser extends Application {

    public String viewTitle = "", viewSubtitle = "", viewText = "";
    public TraceLogger traceLog = new TraceLogger();
    public SettingsStore settings;

    @Override
    public void onCreate(){
        super.onCreate();
        // settings stays null until this runs, so nothing may read it before onCreate.
        settings = new SettingsStore(this);
    }

    public static class SettingsStore {

        private SharedPreferences prefs;
        public boolean readPaysMode = false;
        public boolean readUid = true;
        public boolean readAtr = true;
        public boolean readCplc = true;
        public boolean readPaymentApps = true;
        public List<EmvTransaction> aids = new ArrayList<>();

        public EmvTransaction currentAid = null;

        /**
         * Private, so only AppEmvBrowser creates a store; the field defaults above stay in force
         * for any flag missing from the saved data.
         */
        private SettingsStore(AppEmvBrowser b) {
            prefs = PreferenceManager.getDefaultSharedPreferences(b);
            load();
        }

        void load() {
            JsonObject root;
            try {
                // Any parse failure returns early, so every field keeps its current value and aids
                // is not cleared.
                root = new JsonObject(prefs.getString("Settings", ""));
            } catch (Throwable t) {
                return;
            }
            JsonObject flags = root.getObject("Read flags");
            if (flags != null) {
                // Each getBoolean falls back to the field's current value when the key is absent.
                readPaysMode = flags.getBoolean("Read Pays Mode", readPaysMode);
                readUid = flags.getBoolean("Read UID", readUid);
                readAtr = flags.getBoolean("Read ATR", readAtr);
                readCplc = flags.getBoolean("Read CPLC", readCplc);
                readPaymentApps = flags.getBoolean("Read payment apps", readPaymentApps);
            }
            // Cleared only after parsing succeeded, so unreadable saved data never wipes an
            // already loaded list.
            aids.clear();
            JsonArray appsjson = root.getArray("Apps");
            if (appsjson != null) {
                for (int i = 0; i < appsjson.size(); i++) {
                    JsonObject appjson = appsjson.getObject(i);
                    if (appjson == null) {
                        continue;
                    }
                    boolean needRead = appjson.getBoolean("Need read", true);
                    HexBytes aid = appjson.getBytes("AID", HexBytes.empty());
                    String name = appjson.getString("Name", "");
                    // Entries lacking an AID or a name are dropped silently; for example, an entry
                    // holding only "Name": "Visa" adds nothing.
                    if (!aid.isEmpty() && !name.isEmpty()) {
                        EmvTransaction tr = new EmvTransaction(aid, name);
                        // Need read defaults to true, so entries without that flag load as active.
                        tr.active = needRead;
                        aids.add(tr);
                    }
                }
            }
        }

        public void save() {
            JsonObject flags = new JsonObject();
            flags.putBoolean("Read Pays Mode", readPaysMode);
            flags.putBoolean("Read UID", readUid);
            flags.putBoolean("Read ATR", readAtr);
            flags.putBoolean("Read CPLC", readCplc);
            flags.putBoolean("Read payment apps", readPaymentApps);
            JsonArray appsjson = new JsonArray();
            for (EmvTransaction tr : aids) {
                JsonObject appjson = new JsonObject();
                appjson.putBoolean("Need read", tr.active);
                appjson.putBytes("AID", tr.aid);
                appjson.put("Name", tr.label);
                appsjson.put(appjson);
            }
            JsonObject encodedSettings = new JsonObject();
            encodedSettings.put("Read flags", flags);
            encodedSettings.put("Apps", appsjson);
            // apply commits asynchronously, and the whole settings tree replaces whatever was
            // stored under the single key Settings.
            prefs
                    .edit()
                    .putString("Settings", encodedSettings.toString())
                    .apply();
        }

    }

}
