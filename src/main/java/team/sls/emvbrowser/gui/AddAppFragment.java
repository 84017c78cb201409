/*
 * Lets the user add one payment application entry by typing a name and a hex AID. Saving, from the
 * done key or the floating button, checks both fields against settings.aids and shows an error on
 * each field that fails. A valid pair is not added to the list here: it is left in
 * settings.currentAid and the fragment goes back, and SettingsFragment appends and clears it when
 * it next builds its view. The keyboard is shown on the name field on resume and hidden on pause.
 */
package team.sls.emvbrowser.gui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.util.HexBytes;
import app.util.TextUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import team.sls.emvbrowser.AppEmvBrowser;
import team.sls.emvbrowser.EmvTransaction;
import team.sls.emvbrowser.R;

public class AddAppFragment extends Fragment
{
    private EditText nameInput;
    private EditText aidInput;
    private AppEmvBrowser.SettingsStore settings;
    private ActivityEmvBrowser activity;

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState)
    {
        activity = (ActivityEmvBrowser) getActivity();
        // The back arrow hides the activity's menu group on this screen.
        activity.setTitle(R.string.add_app_title, "", true);
        settings = ((AppEmvBrowser) activity.getApplication()).settings;

        final View rootView = inflater.inflate(R.layout.fragment_add_app, container, false);

        nameInput = rootView.findViewById(R.id.editTextName);
        aidInput = rootView.findViewById(R.id.editTextAid);
        aidInput.setOnEditorActionListener((view, actionId, event) -> {
            // Either an Enter key event or the IME done action saves; returning false lets the
            // editor's default handling run as well.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                saveApp();
            }
            return false;
        });
        final FloatingActionButton fabOk = rootView.findViewById(R.id.fabOk);
        fabOk.setOnClickListener(v -> saveApp());

        return rootView;
    }


    @Override
    public void onPause()
    {
        super.onPause();
        activity.hideKeyboard(nameInput);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        activity.showKeyboard(nameInput);
    }


    private void saveApp()
    {
        // Both readers run before the check, so one save marks every bad field at once, e.g. an
        // empty AID and a duplicate name both get errors.
        final HexBytes aid = readAid();
        final String label = readName();

        // An empty result is the error signal from both readers, so saving goes ahead only when
        // neither is empty.
        if (!(aid.isEmpty() || label.isEmpty()))
        {
            // Received values are valid. Proceed back.
            settings.currentAid = new EmvTransaction(aid, label);
            // Returns to the settings screen, which picks up currentAid.
            activity.onBackPressed();
        }
    }


    // Reads AID from UI and performs basic verification.
    // UI is updated with error messages and in case of error returns empty HexBytes.
    private HexBytes readAid()
    {
        final String aidString = aidInput.getText().toString().trim();

        if (aidString.isEmpty())
        {
            aidInput.setError(getString(R.string.add_app_aid_is_empty));
        }
        else if (TextUtil.isHexString(aidString))
        {
            boolean aidExists = false;

            for (final EmvTransaction aidInfo : settings.aids)
            {
                // A duplicate is found by comparing each stored AID with the typed hex text
                // through equalsHex.
                if (aidInfo.aid.equalsHex(aidString))
                {
                    aidExists = true;
                    break;
                }
            }

            if (aidExists)
            {
                aidInput.setError(getString(R.string.add_app_aid_exists));
            }
            else
            {
                // The only non-empty result: the text is non-empty, is hex and matches no stored
                // AID.
                return HexBytes.fromHex(aidString);
            }
        }
        else
        {
            aidInput.setError(getString(R.string.add_app_aid_is_wrong));
        }

        return HexBytes.empty();
    }


    // Reads app name from UI and performs basic verification.
    // UI is updated with error messages and in case of error returns an empty string.
    private String readName()
    {
        String name = nameInput.getText().toString().trim();

        if (name.isEmpty())
        {
            nameInput.setError(getString(R.string.add_app_name_is_empty));
        }
        else
        {
            boolean nameExists = false;

            for (final EmvTransaction appInfo : settings.aids)
            {
                // Names are compared exactly and case-sensitively after trimming.
                if (appInfo.label.equals(name))
                {
                    nameExists = true;
                    break;
                }
            }

            if (nameExists)
            {
                nameInput.setError(getString(R.string.add_app_name_exists));
            }
            else
            {
                return name;
            }
        }

        return "";
    }
}
