/*
 * Builds a collapsible tree of card-scan results for a list view. Each EMV application added
 * becomes one root node, and UID, ATR and CPLC rows share a single card-properties root. The full
 * tree lives in rootItems, while visibleItems is a flattened list of only the nodes reachable
 * through expanded parents. getCount, getItem and getView all index into that flattened list, so
 * every mutation ends by rebuilding it. toggleExpanded flips one node and re-flattens; clear drops
 * the whole tree, including the card-properties root.
 */
package team.sls.emvbrowser.gui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.HexBytes;
import app.util.Pair;
import app.util.TextUtil;
import data.codec.BerTlv;
import data.codec.BerTlvList;

import apdu.gp.CplcParser;

import java.util.ArrayList;
import java.util.Map;

import team.sls.emvbrowser.EmvTransaction;
import team.sls.emvbrowser.R;
import team.sls.emvbrowser.counters.EmvTags;

public class AppsAdapter extends BaseAdapter {
    private ActivityEmvBrowser activity;

    /**
     * Folder nodes are expandable and start collapsed. Leaf nodes cannot expand and carry their
     * display text in subtitle, detail and value.
     */
    static class AppTreeNode {
        String title;
        int iconRes;
        int indentLevel;
        boolean hasStatus;
        boolean expandable = true;
        boolean expanded = false;
        ArrayList<AppTreeNode> children = new ArrayList<>();

        String subtitle = "";
        String detail = "";
        String value = "";

        AppTreeNode(int indent, String title, String subtitle, String detail, String value) {
            // The indent level is stored as extra left padding for the row icon: level 2 becomes
            // 160.
            indentLevel = indent * 80;
            hasStatus = false;
            iconRes = R.drawable.ic_file;
            this.title = title;
            // Marking leaves non-expandable makes toggleExpanded ignore taps on them and keeps
            // addVisibleItems from descending into them.
            expandable = false;
            this.subtitle = subtitle;
            this.detail = detail;
            this.value = value;
        }

        /**
         * Uses the field defaults expandable = true and expanded = false, so a folder's children
         * stay hidden until the user toggles it.
         */
        AppTreeNode(int indent, String title, boolean hasStatus) {
            indentLevel = indent * 80;
            this.hasStatus = hasStatus;
            iconRes = R.drawable.ic_folder;
            this.title = title;
        }
    }

    /**
     * Created lazily by getOrCreateCardProperties, so UID, ATR and CPLC rows share one root node.
     * Reset to null by clear so the next scan creates it again.
     */
    private AppTreeNode cardProperties;

    private ArrayList<AppTreeNode> rootItems; // root for tree of items
    private ArrayList<AppTreeNode> visibleItems; // visible items from all root items

    AppsAdapter(ActivityEmvBrowser activity) {
        super();
        cardProperties = null;
        rootItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        this.activity = activity;
    }

    void clear() {
        // Nulling the cached root makes the next UID/ATR/CPLC call create a fresh node in the
        // emptied rootItems. Otherwise new rows would land under a node that is no longer
        // displayed.
        cardProperties = null;
        rootItems.clear();
        rebuildVisibleItems();
    }

    void toggleExpanded(int position) {
        // position indexes the flattened visible list, not the tree, so it must come from the
        // current list state.
        AppTreeNode node = visibleItems.get(position);
        if (node.expandable) {
            node.expanded = !node.expanded;
            rebuildVisibleItems();
            notifyDataSetChanged();
        }
    }

    /**
     * Renders each entry as the tag hex, then " -- description" when the description is non-empty,
     * then a colon, a hex dump and a blank line. Entries appear in the map's iteration order.
     */
    private String formatTags(Map<EmvTags.Tag2, HexBytes> tags) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<EmvTags.Tag2, HexBytes> entry : tags.entrySet()) {
            EmvTags.Tag2 tag = entry.getKey();
            String tagHex = HexBytes.fromLong(tag.code, 0).toHex();
            String tagDescription = tag.description;
            String value = entry.getValue().toHexDump(1, 8, 16, 2);
            sb.append(tagHex);
            if (!tagDescription.isEmpty()) {
                sb.append(" -- ").append(tagDescription);
            }
            sb.append(":\n");
            sb.append(value);
            sb.append("\n\n");
        }
        return sb.toString();
    }

    @SuppressLint("DefaultLocale")
    private String formatHexWithTlv(HexBytes hb) {
        StringBuilder sb = new StringBuilder();
        // The length is printed in decimal and hex from the same argument, so a 26-byte value
        // reads "HEX, len = 26 (0x1A) :".
        sb.append(String.format("HEX, len = %1$d (0x%1$02X) :\n", hb.length()));
        sb.append(hb.toHexDump(1, 8, 16, 2)).append("\n");
        // add display BER-TLV structure
        if (BerTlv.isWellFormed(hb)) {
            sb.append("--------------------------------------------------\n");
            sb.append("BER_TLV:\n");
            BerTlvList tlv = new BerTlvList(hb);
            sb.append(tlv.formatIndented(2));
        }
        return sb.toString();
    }

    void addApplication(EmvTransaction emvApp) {
        String appLabel = emvApp.label;
        // The title label falls back from label to scheme to initialScheme, and finally to
        // "UNKNOWN", so the title never has an empty label.
        if (appLabel.isEmpty()) {
            appLabel = emvApp.scheme;
        }
        if (appLabel.isEmpty()) {
            appLabel = emvApp.initialScheme;
        }
        if (appLabel.isEmpty()) {
            appLabel = "UNKNOWN";
        }
        final String fullName = String.format("%s (%s)", emvApp.aid.toHex(), appLabel);
        // hasStatus is true only for application nodes. getView shows found when at least one FCI,
        // Tags or Files child was added below, and not found otherwise.
        final AppTreeNode appNode = new AppTreeNode(0, fullName, true);

        // add fci node
        if (!emvApp.fci.isEmpty()) {
            String dataHex = formatHexWithTlv(emvApp.fci);
            // Each leaf stores the application's full name as its detail, so a selected row can be
            // traced back to its application.
            appNode.children.add(new AppTreeNode(1, "FCI", "File Control Information", fullName, dataHex));
        }

        // add tags node
        if (!emvApp.tagValues.isEmpty()) {
            String tagText = formatTags(emvApp.tagValues);
            appNode.children.add(new AppTreeNode(1, "Tags", "Tags", fullName, tagText));
        }

        // add records node
        if (!emvApp.records.isEmpty()) {
            // The Files folder holds one SFI folder per group, and each record leaf sits beneath
            // its SFI folder.
            AppTreeNode recordsRootNode = new AppTreeNode(1, "Files", false);
            for (EmvTransaction.SfiGroup group : emvApp.records) {
                AppTreeNode recordNode = new AppTreeNode(2, "SFI " + group.sfi, false);
                for (EmvTransaction.SfiRecord rec : group.records) {
                    String name = "RECORD " + rec.recordNumber;
                    // The subtitle combines the parent and record names, for example "SFI 1 /
                    // RECORD 2".
                    String nameSubtitle = String.format("%s / %s", recordNode.title, name);
                    String dataHex = formatHexWithTlv(rec.data);
                    AppTreeNode textNode = new AppTreeNode(4, name, nameSubtitle, fullName, dataHex);
                    recordNode.children.add(textNode);
                }
                recordsRootNode.children.add(recordNode);
            }
            appNode.children.add(recordsRootNode);
        }

        // display APP node
        rootItems.add(appNode);
        rebuildVisibleItems();
    }

    void addUid(HexBytes uid) {
        String name = activity.getString(R.string.settings_switch_uid);
        AppTreeNode appNode = getOrCreateCardProperties();
        AppTreeNode textNode = new AppTreeNode(1, name, name, "", name + " = " + uid.toHex());
        // Each call appends another row, so repeated UID reads are listed separately rather than
        // merged.
        appNode.children.add(textNode);
        rebuildVisibleItems();
    }

    void addAtr(HexBytes atr) {
        String name = activity.getString(R.string.settings_switch_atr);
        AppTreeNode appNode = getOrCreateCardProperties();
        AppTreeNode textNode = new AppTreeNode(1, name, name, "", name + " = " + atr.toHex());
        appNode.children.add(textNode);
        rebuildVisibleItems();
    }

    void addCplc(HexBytes cplcResult) {
        String name = activity.getString(R.string.settings_switch_cplc);
        AppTreeNode appNode = getOrCreateCardProperties();

        StringBuilder textResult = new StringBuilder();
        // The raw hex line is always written. The parsed structure and card guess follow only for
        // non-empty input.
        textResult.append(name).append(" = ").append(cplcResult.toHex()).append("\n");

        if (!cplcResult.isEmpty()) {
            textResult.append("\n").append(name).append(" struct:").append("\n");
            for (Pair<String, HexBytes> d : CplcParser.parse(cplcResult)) {
                // Field names are padded to 30 characters so the hex values line up in one column.
                textResult.append(TextUtil.padRight(d.first, 30, ' ')).append(d.second.toHex()).append("\n");
            }
            // identifyCard returns an empty string when nothing matches, leaving this line with
            // only its label.
            textResult.append("\n").append("Probable Card ID: ").append(identifyCard(cplcResult));
        }

        AppTreeNode textNode = new AppTreeNode(1, name, name, "", textResult.toString());
        appNode.children.add(textNode);
        rebuildVisibleItems();
    }

    private String identifyCard(HexBytes cplc) {
        // Compares the leading bytes against fixed patterns in the order written, and the first
        // match wins. Most checks use six bytes, two use five, and a final four-byte check runs
        // only after all the others fail. With no match, the result is an empty string.
        HexBytes firstFiveBytes = cplc.prefix(5);
        HexBytes firstSixBytes = cplc.prefix(6);

        if (firstSixBytes.contentEquals(HexBytes.fromHex("8100 7794 1671"))) {
            return "Giesecke & Devrient (Convego Join)";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("4090 7794 1981"))) {
            return "Gemalto Optelio RxxD6";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("5354 535A 5542"))) {
            return "STPAY JD38DAXCCA";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("4790 5035 4791"))) {
            return "NXP JCOP J2A";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("4790 5168 4791"))) {
            return "NXP JCOP J3D041Y, 2.4.2R2";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("4790 5040 4791"))) {
            return "NXP JCOP J3A, 2.4.1";
        }
        else if (firstFiveBytes.contentEquals(HexBytes.fromHex("4790 6B64 47"))) {
            return "NXP J3H JCOP 3 EMV P60";
        }
        else if (firstFiveBytes.contentEquals(HexBytes.fromHex("4790 D321 47"))) {
            return "NXP J3R JCOP 4 P71";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("4790 5066 8241")) ||
                firstSixBytes.contentEquals(HexBytes.fromHex("4790 5043 8241")) ||
                firstSixBytes.contentEquals(HexBytes.fromHex("4790 5037 8241"))) {
            return "Kona";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("4830 7232 8231"))) {
            return "Oberthur CosmoFly 5.0";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("4790 5168 8231"))) {
            return "Oberthur CosmoFly 4.1";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("8500 2903 3200"))) {
            return "SFW";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("0000 0000 0000"))) {
            return "Feitian A10CR";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("0000 0033 0000"))) {
            return "Feitian D11CR";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("FFFF FFFF EA72"))) {
            return "Chengdu NXP P60D040";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("4790 5075 4791"))) {
            return "Atlas";
        }
        else if (firstSixBytes.contentEquals(HexBytes.fromHex("8100 7794 1671"))) {
            return "Стрелка";
        }
        else {
            HexBytes firstFourBytes = cplc.prefix(4);
            if (firstFourBytes.contentEquals(HexBytes.fromHex("414C 5448"))) {
                return "SCOne";
            }
            return "";
        }
    }

    /**
     * Pre-order depth-first walk: a node is listed before its children. A collapsed node hides its
     * whole subtree, but the descendants keep their expanded flags, so reopening the node restores
     * the previous layout.
     */
    private void addVisibleItems(AppTreeNode item) {
        visibleItems.add(item);
        if (item.expandable && item.expanded) {
            for (AppTreeNode childItem : item.children) {
                addVisibleItems(childItem);
            }
        }
    }

    private AppTreeNode getOrCreateCardProperties() {
        // Created on the first UID, ATR or CPLC call, so its position among rootItems depends on
        // when that first call happens relative to addApplication.
        if (cardProperties == null) {
            cardProperties = new AppTreeNode(0, activity.getString(R.string.apps_card_properties), false);
            rootItems.add(cardProperties);
        }
        return cardProperties;
    }

    private void rebuildVisibleItems() {
        // The flat list is rebuilt from scratch on every change instead of being patched, then the
        // list view is notified.
        visibleItems.clear();
        for (AppTreeNode item : rootItems) {
            addVisibleItems(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        // if no holder class - assume like convertView = null
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_apps_item, parent, false);

        AppTreeNode node = visibleItems.get(position);

        ImageView iconView = convertView.findViewById(R.id.imageViewIco);
        iconView.setImageResource(node.iconRes);
        addIndent(iconView, node.indentLevel);

        TextView titleView = convertView.findViewById(R.id.title);
        titleView.setText(node.title);

        TextView statusView = convertView.findViewById(R.id.status);
        // Only application nodes show a status. Every other row hides the status view entirely.
        if (node.hasStatus) {
            if (node.children.isEmpty()) {
                statusView.setText(activity.getString(R.string.apps_app_status_not_found));
                statusView.setTextColor(activity.getResources().getColor(R.color.themeBlueErrorText, null));
            }
            else {
                statusView.setText(activity.getString(R.string.apps_app_status_found));
                statusView.setTextColor(activity.getResources().getColor(R.color.themeBlueSuccessText, null));
            }
        }
        else {
            statusView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void addIndent(View view, int indent) {
        // Adds the indent to the existing left padding and keeps the other three sides, so a
        // layout padding of 16 with indent 160 gives 176.
        int left = indent + view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setPadding(left, top, right, bottom);
    }
}
