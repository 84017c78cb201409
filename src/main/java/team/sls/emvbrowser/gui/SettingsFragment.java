/*
 * Holds the read options and the payment application list, both kept in the app-wide
 * SettingsStore. onCreateView copies the stored flags into switches and the AID list into an
 * AppsRecyclerAdapter, then appends any entry AddAppFragment left in currentAid. Rows can be
 * dragged to reorder and swiped to delete through SwipeDeleteCallback.
 */
package team.sls.emvbrowser.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import team.sls.emvbrowser.AppEmvBrowser;
import team.sls.emvbrowser.EmvTransaction;
import team.sls.emvbrowser.R;

/**
 * Edits the settings. Switch states and the app list are written back and saved in onPause(), not on
 * each toggle.
 */
public class SettingsFragment extends Fragment
{
    private ActivityEmvBrowser activity;
    private AppEmvBrowser.SettingsStore settings;
    /**
     * Left package-private so SwipeDeleteCallback can hide it when the last row is deleted.
     */
    TextView appsDescription;
    private AppsRecyclerAdapter appsAdapter;
    private Switch readPaysModeSwitch;
    private Switch readUidSwitch;
    private Switch readAtrSwitch;
    private Switch readCplcSwitch;
    private Switch readAppsSwitch;


    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState)
    {
        activity = (ActivityEmvBrowser) getActivity();
        settings = ((AppEmvBrowser) activity.getApplication()).settings;
        activity.setTitle(R.string.settings_title, "", true);
        final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        readPaysModeSwitch = rootView.findViewById(R.id.switchReadPaysMode);
        readPaysModeSwitch.setChecked(settings.readPaysMode);

        readUidSwitch = rootView.findViewById(R.id.switchReadUid);
        readUidSwitch.setChecked(settings.readUid);

        readAtrSwitch = rootView.findViewById(R.id.switchReadAtr);
        readAtrSwitch.setChecked(settings.readAtr);

        readCplcSwitch = rootView.findViewById(R.id.switchReadCplc);
        readCplcSwitch.setChecked(settings.readCplc);

        readAppsSwitch = rootView.findViewById(R.id.switchReadPaymentApps);
        readAppsSwitch.setChecked(settings.readPaymentApps);

        final RecyclerView appsRecyclerView = rootView.findViewById(R.id.recyclerViewApps);
        appsAdapter = new AppsRecyclerAdapter();
        appsAdapter.setItems(settings.aids);
        // The pending entry is consumed: it is appended once and cleared, so rebuilding this view
        // later does not add it twice.
        final EmvTransaction currentAid = settings.currentAid;
        if (currentAid != null)
        {
            appsAdapter.addItem(currentAid);
            settings.currentAid = null;
        }
        setupAppsList(appsRecyclerView, appsAdapter);

        final CardView cardViewAddApp = rootView.findViewById(R.id.cardViewAddApp);
        cardViewAddApp.setOnClickListener(v -> activity.showAddApp());

        appsDescription = rootView.findViewById(R.id.textViewAppsDescription);
        // The description is hidden when the list has no entries.
        if(appsAdapter.getItemCount()==0){
            appsDescription.setVisibility(View.GONE);
        }

        return rootView;
    }


    @Override
    public void onPause()
    {
        super.onPause();
        settings.readPaysMode = readPaysModeSwitch.isChecked();
        settings.readUid = readUidSwitch.isChecked();
        settings.readAtr = readAtrSwitch.isChecked();
        settings.readCplc = readCplcSwitch.isChecked();
        settings.readPaymentApps = readAppsSwitch.isChecked();
        // The adapter's order, after drags, becomes the run order used by
        // AppsFragment.runSelectedApps.
        settings.aids = appsAdapter.getItems();
        settings.save();
    }


    /**
     * Drag moves rows up or down, and a swipe either way asks whether to delete the row.
     */
    private void setupAppsList(RecyclerView recyclerView, AppsRecyclerAdapter adapter)
    {
        // Drag directions: up and down; swipe directions: left and right.
        new ItemTouchHelper(new SwipeDeleteCallback(this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, adapter)).attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
}
