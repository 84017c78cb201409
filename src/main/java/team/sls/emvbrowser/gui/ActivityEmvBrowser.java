/*
 * Hosts every screen in one fragment container and owns NFC reader mode. onCreate makes
 * AppsFragment the root screen, the show methods push other fragments onto the back stack, and the
 * up arrow pops them through onBackPressed. Reader mode is enabled in onResume and disabled in
 * onPause, with each tag routed to AppsFragment.onTagDiscovered, while NfcStateReceiver switches
 * it as NFC is turned on or off. Fragments call setTitle, setTitles and setMenuEnabled to adapt
 * the action bar and the menu group to their screen.
 */
package team.sls.emvbrowser.gui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import apdu.NfcStateReceiver;
import apdu.ReaderModeController;

import team.sls.emvbrowser.R;

public class ActivityEmvBrowser extends AppCompatActivity
{
    private ReaderModeController readerMode;
    private NfcStateReceiver nfcStateReceiver;
    private FragmentManager fragmentManager;
    private ActionBar toolbar;
    /**
     * One instance is kept, so showSettings reuses it, while the other show methods create a new
     * fragment each time.
     */
    private SettingsFragment settingsFragment;
    /**
     * This single instance receives every tag, both from onResume and from the receiver's
     * on-callback.
     */
    private AppsFragment appsFragment;
    private InputMethodManager inputMethodManager;
    /**
     * Stays null until onCreateOptionsMenu runs, so setTitles and setMenuEnabled check it before
     * touching the menu group.
     */
    private Menu menu = null;


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emvbrowser);

        toolbar = getSupportActionBar();
        fragmentManager = getSupportFragmentManager();
        appsFragment = new AppsFragment();
        settingsFragment = new SettingsFragment();

        // Empties any back stack the fragment manager already holds, so the replace below leaves
        // AppsFragment as the root with nothing beneath it.
        while (fragmentManager.getBackStackEntryCount() > 0)
        {
            fragmentManager.popBackStackImmediate();
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, appsFragment);
        transaction.commit();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        readerMode = new ReaderModeController(this);
        nfcStateReceiver = new NfcStateReceiver(this);
        // When the NFC state changes, the receiver turns reader mode on or off. On enable, tags
        // are routed to appsFragment again.
        nfcStateReceiver.setOnCallback(() -> readerMode.enable(appsFragment::onTagDiscovered));
        nfcStateReceiver.setOnOffCallback(() -> readerMode.disable());
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.itemSettings:
                showSettings();
                return true;

            case R.id.itemAbout:
                showAbout();
                return true;

            case R.id.itemLog:
                showLog();
                return true;

            default:
        }
        // False lets the framework handle any item not matched above.
        return false;
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // The receiver is unregistered before reader mode is disabled, so its on-callback cannot
        // switch reader mode back on once the activity is paused.
        nfcStateReceiver.unregister();
        readerMode.disable();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering first keeps later NFC on/off changes tracked while the activity is in the
        // foreground.
        nfcStateReceiver.register();
        readerMode.enable(appsFragment::onTagDiscovered);
    }


    @Override
    public boolean onSupportNavigateUp()
    {
        // The up arrow acts like back and pops the top fragment off the back stack.
        onBackPressed();
        return true;
    }


    void setTitle(int titleId, String description, boolean backArrow)
    {
        setTitles(getString(titleId), description, backArrow);
    }


    /**
     * A screen with a back arrow hides the menu group and the root screen shows it; the menu step
     * is skipped until the menu exists.
     */
    void setTitles(String title, String description, boolean backArrow)
    {
        toolbar.setTitle(title);
        toolbar.setSubtitle(description);
        toolbar.setDisplayHomeAsUpEnabled(backArrow);
        toolbar.setHomeButtonEnabled(backArrow);
        toolbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeBlueColorPrimary, null)));
        if (menu != null)
        {
            menu.setGroupVisible(R.id.menuGroup, !backArrow);
        }
    }


    void setMenuEnabled(boolean enabled)
    {
        if (menu != null)
            menu.setGroupEnabled(R.id.menuGroup, enabled);
    }


    private void showFragment(Fragment fragment)
    {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragment open transition.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.fragmentContainer, fragment);
        // A null back stack name still records the transaction, so back or up returns to the
        // previous screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Focus is cleared first, then the keyboard is hidden through the view's window token.
     */
    void hideKeyboard(View view)
    {
        view.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    void showAbout()
    {
        showFragment(new AboutFragment());
    }

    void showView()
    {
        showFragment(new ViewFragment());
    }

    void showSettings()
    {
        showFragment(settingsFragment);
    }


    void showLog()
    {
        showFragment(new LogFragment());
    }


    void showAddApp()
    {
        showFragment(new AddAppFragment());
    }


    /**
     * Focus is requested first because showSoftInput acts on the view that is to receive input.
     */
    void showKeyboard(View view)
    {
        view.requestFocus();
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
