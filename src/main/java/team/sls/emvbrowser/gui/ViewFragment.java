package team.sls.emvbrowser.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import team.sls.emvbrowser.AppEmvBrowser;
import team.sls.emvbrowser.R;

/**
 * Detail screen for one tapped leaf node. It shows viewText, and uses viewTitle and viewSubtitle as
 * title and description. AppsFragment sets all three just before calling showView.
 */
public class ViewFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        final ActivityEmvBrowser activity = (ActivityEmvBrowser) getActivity();
        final AppEmvBrowser app = (AppEmvBrowser) activity.getApplication();
        final View rootView = inflater.inflate(R.layout.fragment_view, container, false);
        final TextView textView = rootView.findViewById(R.id.textViewLog);
        textView.setText(app.viewText);
        activity.setTitles(app.viewTitle, app.viewSubtitle, true);
        return rootView;
    }


}
