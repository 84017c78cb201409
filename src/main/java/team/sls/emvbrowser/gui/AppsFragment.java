/*
 * Reads a contactless card when a tag arrives and shows the results as an expandable list.
 * onTagDiscovered clears the trace log, connects, then adds the UID, ATR, CPLC and the
 * applications found by the directory select as the settings flags allow, and finally runs each
 * active entry of config.aids. The CPLC, directory and application steps go through
 * runWithCleanup, which logs a step's failure and still adds its item on the UI thread; a lost
 * connection, or a failure outside these wrappers, ends the read. showBusy and showResult bracket
 * the read, disabling and then re-enabling the menu and the list.
 */
package team.sls.emvbrowser.gui;

import android.graphics.Color;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import apdu.ApduCommand;
import apdu.ApduCommands;
import apdu.CardSession;
import apdu.NfcCardSession;
import apdu.NfcConnectionLostException;
import apdu.gp.GpGetData;

import app.util.HexBytes;
import data.codec.BerTlv;
import data.codec.BerTlvList;

import team.sls.emvbrowser.AppEmvBrowser;
import team.sls.emvbrowser.EmvTransaction;
import team.sls.emvbrowser.R;

public class AppsFragment extends Fragment
{
    private ActivityEmvBrowser activity;
    private AppEmvBrowser app;
    private AppEmvBrowser.SettingsStore config;
    // Flag: view is created and initialized.
    private boolean initialized = false;

    /**
     * One session serves every tag and is powered off after each read.
     */
    private CardSession cardReader;
    /**
     * One HexBytes object is filled in place by applyTag, so showAtr always posts the ATR of the
     * current card.
     */
    private HexBytes atr;

    private View rootView;
    private ListView listView;
    private AppsAdapter adapter;
    private TextView messageView;
    private ProgressBar progressBar;
    private CardView modeCard;


    public AppsFragment()
    {
        cardReader = new NfcCardSession();
        atr = HexBytes.empty();
    }


    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState)
    {
        // The view is built only on the first call and the same rootView is returned after that,
        // so the list keeps its last results when the user comes back from another screen.
        if (!initialized)
        {
            // Some fragment fields has to be initialized here, not in constructor,
            // because they need a context: activity or application.
            initialized = true;
            activity = (ActivityEmvBrowser) getActivity();
            app = (AppEmvBrowser) activity.getApplication();
            config = app.settings;
            cardReader.setOutput(app.traceLog);
            rootView = inflater.inflate(R.layout.fragment_apps, container, false);
            progressBar = rootView.findViewById(R.id.progressBarCardReading);
            modeCard = rootView.findViewById(R.id.cardViewReadPaysMode);
            listView = rootView.findViewById(R.id.listView);
            adapter = new AppsAdapter(activity);
            bindList(listView, adapter);
            messageView = rootView.findViewById(R.id.textViewMessage);
        }

        // As the root screen it has no back arrow, which also makes the menu group visible.
        activity.setTitle(R.string.apps_title, "© Example Corp", false);
        activity.setMenuEnabled(true);
        listView.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        // The mode card is shown only while readPaysMode is set.
        final int modeCardVisibility = (config.readPaysMode)? View.VISIBLE: View.GONE;
        modeCard.setVisibility(modeCardVisibility);

        return rootView;
    }

    private void bindList(final ListView listView, final AppsAdapter adapter)
    {
        listView.setAdapter(adapter);
        // A tap toggles expansion. For a leaf node, its texts are passed through app fields to
        // ViewFragment, which reads them when it opens.
        listView.setOnItemClickListener((parent, view, position, id) ->
        {
            // The tap toggles first. An expandable node only opens or closes, and a leaf also
            // opens the detail screen.
            adapter.toggleExpanded(position);
            final AppsAdapter.AppTreeNode node = (AppsAdapter.AppTreeNode) adapter.getItem(position);
            if (!node.expandable)
            {
                app.viewTitle = node.title;
                app.viewSubtitle = node.subtitle;
                app.viewText = node.value;
                activity.showView();
            }
        });
    }

    // Message handling

    void onTagDiscovered(Tag nfcTag)
    {
        // Tags that arrive while the fragment is not attached are ignored, since getString and the
        // views below need the activity.
        if (!isAdded())
        {
            return;
        }

        try
        {
            String resultMessage;

            // The success path returns early, so showResult(false, …) runs only after a catch, and
            // the outer finally powers the card off in every case.
            try
            {
                showBusy(getString(R.string.apps_msg_reading_card));
                applyTag(nfcTag);

                if (config.readUid)
                {
                    readUid();
                }
                if (config.readAtr)
                {
                    showAtr();
                }
                if (config.readCplc)
                {
                    readCplc();
                }
                if (config.readPaymentApps)
                {
                    readPaymentApps();
                }

                runSelectedApps();
                showResult(true, getString(R.string.apps_msg_reading_success));
                return;
            }
            catch (NfcConnectionLostException nclex)
            {
                // A lost connection asks the user to present the card again; any other failure
                // shows its own message.
                resultMessage = getString(R.string.apps_msg_attach_card_again);
            }
            catch (Throwable ex)
            {
                resultMessage = ex.getMessage();
            }

            showResult(false, resultMessage);
        }
        finally
        {
            cardReader.powerOff();
        }
    }


    // Updates views for "read card" state.
    // Called before connecting to the card.
    private void showBusy(String message)
    {
        // The log is cleared at the start of each read, so it holds only the latest card. The view
        // changes are posted through runOnUiThread and work from whichever thread delivers the
        // tag.
        app.traceLog.clear();

        activity.runOnUiThread(() -> {
            activity.setMenuEnabled(false);
            listView.setEnabled(false);
            adapter.clear();
            messageView.setText(message);
            int color = getResources().getColor(R.color.themeBlueSecondaryText, null);
            messageView.setTextColor(color);
            progressBar.setVisibility(View.VISIBLE);
        });
    }


    // Updates views for "reading finished" state.
    private void showResult(boolean success, String resultStr)
    {
        activity.runOnUiThread(() -> {
            activity.setMenuEnabled(true);
            listView.setEnabled(true);
            messageView.setText(resultStr);
            int color = getResources().getColor(
                    (success)? R.color.themeBlueSuccessText : R.color.themeBlueErrorText,
                    null);
            messageView.setTextColor(color);
            progressBar.setVisibility(View.INVISIBLE);
        });
    }


    // Connects to the card and remembers its ATR.
    private void applyTag(Tag nfcTag)
    {
        ((NfcCardSession) cardReader).connect(nfcTag);
        cardReader.setPendingLabel("");
        // atr is filled in place. showAtr later shows this ATR.
        atr.set(cardReader.readAtr());
    }


    private void readUid()
    {
        // Sending a "get UID" command.
        ApduCommand command = new ApduCommand(
            0xFF, 0xCA, 0x00, 0x00, HexBytes.fromHex(""), 0x100, "{Mifare} GetUID");
        // This call is not wrapped in runWithCleanup, so a failure here ends the whole read
        // through onTagDiscovered's catch.
        HexBytes uid = cardReader.transceive(command, 3).data;
        activity.runOnUiThread(() -> adapter.addUid(uid));
    }


    private void showAtr()
    {
        activity.runOnUiThread(() -> adapter.addAtr(atr));
    }


    private void readCplc()
    {
        // Reads "Card production life cycle data".
        HexBytes cplc = HexBytes.empty();

        // cplc starts empty and is filled in place, since the lambda can only capture an
        // effectively final local; if the command fails, the empty value is still added to the
        // list.
        runWithCleanup(
            () -> {
                GpGetData command = new GpGetData(cardReader, app.traceLog);
                command.setVerbose(true);
                command.execute();
                cplc.set(command.getValue(0x9F7F));
            },
            () -> {
                adapter.addCplc(cplc);
            }
        );
    }


    private void readPaymentApps()
    {
        // The entry is created before the select, so it can be listed even when the select fails.
        EmvTransaction pse = new EmvTransaction(HexBytes.fromHex("325041592E5359532E4444463031"), getString(R.string.apps_payment_apps));

        runWithCleanup(
            () -> {
                // Executing the SELECT command.
                ApduCommand command = ApduCommands.select(HexBytes.fromHex("325041592E5359532E4444463031"));
                pse.fci = cardReader.transceive(command).data;
            },
            () -> {
                adapter.addApplication(pse);
            }
        );

        // Parsing runs outside runWithCleanup, so an exception here is not logged as a step but
        // ends the whole read with its message.
        BerTlvList pseInfo = new BerTlvList(pse.fci);
        // Getting BER-TLV 6F/A5/BF0C.
        pseInfo = new BerTlvList(pseInfo.getChildByPath("6F/A5/BF0C").value);

        // Searching for AID records and running application execution.
        for (BerTlv aidRecord : pseInfo.nodes)
        {
            // Getting BER-TLV 0x4F - AID.
            final HexBytes aid = new BerTlvList(aidRecord.value).getChild(0x4F).value;
            // Each directory record becomes a new entry with an empty label. A failure in one
            // application is logged and the loop goes on to the next record.
            final EmvTransaction app = new EmvTransaction(aid, "");
            runWithCleanup(
                () -> {
                    // this.app names the field, because the local app here is the transaction.
                    app.execute(cardReader, this.app.traceLog, config.readPaysMode);
                },
                () -> {
                    adapter.addApplication(app);
                }
            );
        }
    }


    // Runs Payment Systems Applications from the list (selected in UI).
    private void runSelectedApps()
    {
        // Only active entries run, in stored list order, which the drag handling on the settings
        // screen controls.
        for (EmvTransaction aid : config.aids)
        {
            if (aid.active)
            {
                // Received: app is enabled in UI
                runWithCleanup(
                    () -> aid.execute(cardReader, app.traceLog, config.readPaysMode),
                    () -> adapter.addApplication(aid));
            }
        }
    }


    // Wrapper for execution frame, that logs any exceptions except
    // NfcConnectionLostException, which is rethrown.
    //
    // Finally adds the new adapter items to ListView.
    private void runWithCleanup(Runnable action, Runnable addItems)
    {
        try
        {
            action.run();
        }
        catch (NfcConnectionLostException nclex)
        {
            // Rethrown so onTagDiscovered can show its attach-again message and stop the read; the
            // finally below still adds the items.
            throw nclex; // Reforwarding to upside.
        }
        catch (Throwable ex)
        {
            app.traceLog.println(Color.RED, ex.getMessage());
        }
        finally
        {
            // Posted in every case, including the rethrow, so each attempted step appears in the
            // list.
            activity.runOnUiThread(addItems);
        }
    }
}
