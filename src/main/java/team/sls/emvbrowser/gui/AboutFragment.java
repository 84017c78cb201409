/*
 * Shows the About screen: when its view is created it retitles the host activity, inflates the
 * about layout and fills the build text from a format resource with two fixed values.
 */
package team.sls.emvbrowser.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import team.sls.emvbrowser.R;

public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActivityEmvBrowser) getActivity()).setTitle(R.string.about_title, "", true);
        View layout = inflater.inflate(R.layout.fragment_about, container, false);
        TextView textViewBuild = layout.findViewById(R.id.textViewBuild);
        String buildText = String.format(getString(R.string.aboutBuildNo), "1.7", "2022.12.05");
        textViewBuild.setText(buildText);
        return layout;
    }
}
