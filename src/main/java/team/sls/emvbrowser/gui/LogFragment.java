/*
 * Shows the trace log of the latest card read as plain text, keeping only its last 40000
 * characters.
 */
package team.sls.emvbrowser.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import team.sls.emvbrowser.AppEmvBrowser;
import team.sls.emvbrowser.R;

public class LogFragment extends Fragment
{
    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState)
    {
        final ActivityEmvBrowser activity = (ActivityEmvBrowser) getActivity();
        activity.setTitle(R.string.log_title, "", true);
        final AppEmvBrowser app = (AppEmvBrowser) activity.getApplication();
        // Truncating log for 40 000 characters.
        String logStr = app.traceLog.getText();
        // A 50000-character log keeps characters 10000 to 49999, so the newest lines stay on
        // screen.
        if (logStr.length() > 40000)
        {
            logStr = logStr.substring(logStr.length() - 40000);
        }
        final View rootView = inflater.inflate(R.layout.fragment_log, container, false);
        final TextView textView = rootView.findViewById(R.id.textViewLog);
        textView.setText(logStr);
        return rootView;
    }
}
