/*
 * Binds a list of search-result maps to rows inflated from search_result_row, keeping one
 * SearchResultRowHolder per inflated view so that recycled views skip the findViewById lookups. A
 * map holding KEY_HEADER becomes a header row with a select-all checkbox. A map holding
 * KEY_ADWHIRL shows only its master layout. Every other map becomes a drug row with its name,
 * badge icons, an optional image, short text, company links, contact icons and innovator-brand
 * links. Item checkboxes, the header checkbox, selectedItems, checkBoxes and allSelected share the
 * selection state, and every checkbox click sends the whole selectedItems list through
 * CacheHelper.sendSelectedItems under "KEY_DRUGS".
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.ScaledImageTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SearchResultAdapter extends ListAdapterBase {

    /**
     * Set once in the constructor; getView uses it only when no recycled view is passed in.
     */
    private LayoutInflater inflater = null;

    /**
     * The checkbox of the row that last bound the header item. It is set to null when that same
     * recycled view is later bound to a drug row, so item clicks stop driving a checkbox that now
     * belongs to a drug.
     */
    CheckBox selectAllBox;

    /**
     * The items list is stored as given, not copied, and each element is cast to HashMap in
     * getView. Selection starts empty with no registered checkboxes, and refresh is called with
     * false, whereas notifyDataSetChanged passes true.
     */
    public SearchResultAdapter(Activity myActivity, ArrayList itemss, AppPreferences myPreferences) {

        activity = myActivity;
        items = itemss;
        selectedItems = new ArrayList<HashMap<String, String>>();
        checkBoxes = new ArrayList<CheckBox>();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refresh("KEY_DRUGS", false);
    }

    /**
     * Displays displayName, not name, as HTML after ContentUtils.addSmallToScripts has run over
     * it. name only becomes the TITLE extra of the click intent. When clickable is false the view
     * gets no listener and keeps the default colour and typeface.
     */
    private TextView createLinkView(final Activity myActivity, final String name, final String type, final String pName, final String displayName, boolean clickable, final String drugPName) {

        TextView currentLink = new TextView(myActivity);

        // A click checks connectivity at that moment and does nothing at all when the device is
        // offline.
        final com.handmark.pulltorefresh.library.internal.NetworkChecker helper = new com.handmark.pulltorefresh.library.internal.NetworkChecker(myActivity.getApplicationContext());

        if (clickable) {
            currentLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (helper.isConnected()) {
                        Intent i = new Intent(activity.getApplicationContext(), CompanyInformationActivity.class);
                        i.putExtra("p_name", pName);
                        i.putExtra("type", type);
                        // Only "manufacturer" and "marketer" get their own label. Any other type,
                        // for example "distributor" or an unexpected value, falls through to the
                        // str_distributor string.
                        if (type.equals("manufacturer")) {
                            i.putExtra("display_name", myActivity.getString(R.string.str_manufacturer));
                        } else if (type.equals("marketer")) {
                            i.putExtra("display_name", myActivity.getString(R.string.str_marketer));
                        } else {
                            i.putExtra("display_name", myActivity.getString(R.string.str_distributor));
                        }

                        i.putExtra("drug_p_name", drugPName);
                        i.putExtra("TITLE", name);
                        activity.startActivity(i);
                    }
                }
            });
            currentLink.setTextColor(activity.getResources().getColor(R.color.company_link_serp));
            currentLink.setTypeface(null, Typeface.BOLD);
        }

        Spanned sp = Html.fromHtml(ContentUtils.addSmallToScripts(displayName));

        currentLink.setText(sp);

        // The view is tagged with itself.
        currentLink.setTag(currentLink);
        return currentLink;
    }

    /**
     * A single-space TextView, used after the "see innovator" label and after each comma between
     * brand links.
     */
    private static TextView createSpacerView(Context context) {
        TextView tvSpace = new TextView(context);
        tvSpace.setText(" ");
        return tvSpace;
    }

    /**
     * Appends each clickable company of the given type as a bold "[name]" link. A comma goes
     * before every clickable match except the first, and count skips non-clickable companies.
     * For example, a non-clickable manufacturer followed by a clickable one renders as "[name]".
     */
    private void addCompanyLinks(ArrayList companies, String type, String drugPName, LinearLayout ll) {

        // The layout params and orientation are reset on every call. getView may call this up to
        // three times on the same layout, and each call appends its own group of links after the
        // ones already there.
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.HORIZONTAL);

        TextView tvLeftBraket;
        TextView tvRightBraket;

        // The count is local to each call, so the comma numbering restarts for every type. For
        // example, two clickable manufacturers followed by one clickable distributor render as
        // "[A],[B][C]", with no comma between the groups.
        int count = 0;
        for (Object company : companies) {
            HashMap temp = (HashMap) company;

            // Each company map must have a non-null "type", or this equals call throws a
            // NullPointerException.
            if (((String) temp.get("type")).equals(type)) {
                // is_clickable must be a Boolean when it is present. A missing value counts as not
                // clickable, and such a company is skipped entirely.
                if (temp.get("is_clickable") != null && ((Boolean) temp.get("is_clickable")).equals(true)) {
                    count++;
                    if (count != 1) {
                        TextView tvComma = new TextView(activity);
                        tvComma.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tvComma.setText(",");
                        tvComma.setTextColor(activity.getResources().getColor(R.color.company_link_serp));
                        tvComma.setTypeface(null, Typeface.BOLD);
                        ll.addView(tvComma);
                    }

                    tvLeftBraket = new TextView(activity);
                    tvLeftBraket.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tvLeftBraket.setText("[");
                    tvLeftBraket.setTextColor(activity.getResources().getColor(R.color.company_link_serp));
                    tvLeftBraket.setTypeface(null, Typeface.BOLD);
                    ll.addView(tvLeftBraket);
                    ll.addView(createLinkView(activity, (String) temp.get("name"), (String) temp.get("type"), (String) temp.get("p_name"), (String) temp.get("display_name"), true, drugPName));

                    tvRightBraket = new TextView(activity);
                    tvRightBraket.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tvRightBraket.setText("]");
                    tvRightBraket.setTextColor(activity.getResources().getColor(R.color.company_link_serp));
                    tvRightBraket.setTypeface(null, Typeface.BOLD);
                    ll.addView(tvRightBraket);
                }
            }
        }

    }

    @Override
    public final int getCount() {
        // A null or empty list gives 0, so an adapter built with null items shows no rows.
        if (items != null && items.size() > 0) {

            return items.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the item map. Code that needs the
        // data has to read items directly.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        View vi;
        final HashMap currentItem = (HashMap) items.get(position);
        // A row counts as a header whenever the map holds a non-null KEY_HEADER value, whatever
        // that value is.
        final int isHeader = currentItem.get("KEY_HEADER") != null ? 1 : 0;

        final SearchResultRowHolder rowHolder;

        if (convertView == null) {

            // The row is inflated with a null parent. The holder then caches every child view,
            // some of them looked up inside the master, icon, name and data sub-layouts, so
            // recycled rows never search the view tree again.
            vi = inflater.inflate(R.layout.search_result_row, null);
            rowHolder = new SearchResultRowHolder();
            rowHolder.itemCheckBox = (CheckBox) vi.findViewById(R.id.ckItem);
            rowHolder.headerText = (TextView) vi.findViewById(R.id.tvHeader);
            rowHolder.contentLayout = (LinearLayout) vi.findViewById(R.id.content_layout);
            rowHolder.masterLayout = (LinearLayout) vi.findViewById(R.id.master_linear_layout);
            rowHolder.iconLayout = (RelativeLayout) vi.findViewById(R.id.icon_linear_layout);
            rowHolder.iconEnLayout = (RelativeLayout) vi.findViewById(R.id.icon_en_layout);
            rowHolder.iconZhLayout = (RelativeLayout) vi.findViewById(R.id.icon_zh_layout);
            rowHolder.drugImage = (ImageView) vi.findViewById(R.id.drug_image);
            rowHolder.phoneImage = (ImageView) vi.findViewById(R.id.phone_image);
            rowHolder.emailImage = (ImageView) vi.findViewById(R.id.email_image);
            rowHolder.verticalLayout = (LinearLayout) vi.findViewById(R.id.vertical_layout);
            rowHolder.dataLayout = (RelativeLayout) vi.findViewById(R.id.data_layout);
            rowHolder.nameLayout = (LinearLayout) rowHolder.masterLayout.findViewById(R.id.name_layout);
            rowHolder.monographImage = (ImageView) rowHolder.masterLayout.findViewById(R.id.monograph_image);
            rowHolder.newImage = (ImageView) rowHolder.iconLayout.findViewById(R.id.new_image);
            rowHolder.innovatorImage = (ImageView) rowHolder.iconLayout.findViewById(R.id.innovator_image);
            rowHolder.highlightImage = (ImageView) rowHolder.iconLayout.findViewById(R.id.highlight_image);
            rowHolder.newImageZh = (ImageView) rowHolder.iconLayout.findViewById(R.id.new_image_zh);
            rowHolder.innovatorImageZh = (ImageView) rowHolder.iconLayout.findViewById(R.id.innovator_image_zh);
            rowHolder.highlightImageZh = (ImageView) rowHolder.iconLayout.findViewById(R.id.highlight_image_zh);
            rowHolder.nameText = (TextView) rowHolder.nameLayout.findViewById(R.id.name);
            rowHolder.formattedNameText = (TextView) rowHolder.nameLayout.findViewById(R.id.test);
            rowHolder.monographImageNewLine = (ImageView) rowHolder.dataLayout.findViewById(R.id.monograph_image_new_line);

            // build flavor check, fixed at build time
            if ("CN".equals("VN")) {
                // The condition compares two fixed strings that differ, so this drawable is not
                // set as the code stands.
                rowHolder.newImage.setImageResource(R.drawable.new_image_vi);
            }

            // The highlight drawable is set only once per inflated view, at the moment of
            // inflation.
            rowHolder.highlightImage.setImageResource(R.drawable.highlight_zh);

            rowHolder.drugImage = (ImageView) rowHolder.drugImage.findViewById(R.id.drug_image);

            // The holder stored here is what the else branch reads back when the view is recycled.
            vi.setTag(rowHolder);
        } else {
            vi = convertView;
            rowHolder = (SearchResultRowHolder) convertView.getTag();
        }

        // The header row takes the select-all role. Its checked state comes from allSelected
        // because the checkbox may belong to a recycled view.
        if (isHeader != 0) {
            selectAllBox = rowHolder.itemCheckBox;
            selectAllBox.setChecked(allSelected);
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking the box ticks every registered item checkbox and rebuilds
                    // selectedItems from items starting at index 1, which assumes the header sits
                    // at index 0. With a header and four drugs, selectedItems ends up holding the
                    // four drug maps.
                    if (selectAllBox.isChecked()) {
                        for (int i = 0; i < checkBoxes.size(); i++) {
                            ((CheckBox) checkBoxes.get(i)).setChecked(true);
                            allSelected = true;
                        }
                        selectedItems.clear();
                        for (int i = 1; i < items.size(); i++) {
                            selectedItems.add((HashMap<String, String>) items.get(i));
                        }
                    } else {
                        // Unchecking clears every registered checkbox and empties the selection.
                        allSelected = false;
                        for (int i = 0; i < checkBoxes.size(); i++) {
                            ((CheckBox) checkBoxes.get(i)).setChecked(false);
                        }
                        selectedItems.clear();
                    }
                    // This runs in both branches, so every toggle of the select-all box sends the
                    // full current selection.
                    com.github.clans.fab.CacheHelper.sendSelectedItems(activity, selectedItems, "KEY_DRUGS");
                }
            });
            // A header row shows only its header text and its checkbox.
            rowHolder.headerText.setVisibility(View.VISIBLE);
            rowHolder.monographImage.setVisibility(View.GONE);
            rowHolder.drugImage.setVisibility(View.GONE);
            rowHolder.masterLayout.setVisibility(View.GONE);
            rowHolder.newImage.setVisibility(View.GONE);
            rowHolder.contentLayout.setVisibility(View.GONE);
            rowHolder.verticalLayout.setVisibility(View.GONE);
        } else if (currentItem.get("KEY_ADWHIRL") != null) {
            rowHolder.headerText.setVisibility(View.GONE);
            rowHolder.monographImage.setVisibility(View.GONE);
            rowHolder.newImage.setVisibility(View.GONE);
            rowHolder.contentLayout.setVisibility(View.GONE);
            rowHolder.masterLayout.setVisibility(View.VISIBLE);
        } else {
            rowHolder.headerText.setVisibility(View.GONE);
            rowHolder.monographImage.setVisibility(View.VISIBLE);
            rowHolder.newImage.setVisibility(View.VISIBLE);
            rowHolder.contentLayout.setVisibility(View.VISIBLE);
            rowHolder.masterLayout.setVisibility(View.VISIBLE);
            final CheckBox cbTemp = rowHolder.itemCheckBox;

            // Handles a recycled view that last showed the header. Dropping the reference keeps
            // later item clicks from ticking this drug's checkbox as if it were select-all.
            if (selectAllBox == cbTemp) {
                selectAllBox = null;
            }
            // Each CheckBox is registered only once, so the list grows to at most the number of
            // distinct inflated row views, not the number of items.
            if (!checkBoxes.contains(cbTemp)) {
                checkBoxes.add(cbTemp);
            }
            // The comparison is exact class equality, so subclasses of these two activities hide
            // the checkbox. The single "|" evaluates both comparisons.
            if (activity.getClass().equals(BookmarkListView.class) | activity.getClass().equals(HistoryListView.class)) {
                cbTemp.setVisibility(View.VISIBLE);
                // The checked state is re-derived on every bind because the checkbox may have been
                // recycled from another item. contains uses HashMap.equals, so two maps with equal
                // contents count as the same item.
                cbTemp.setChecked(selectedItems.contains(currentItem));
                cbTemp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (cbTemp.isChecked()) {
                            selectedItems.add((HashMap<String, String>) currentItem);
                        } else {
                            // Removes the first map in selectedItems that equals this one.
                            selectedItems.remove(currentItem);
                        }

                        // Everything counts as selected when the selection is one smaller than
                        // items, that is, every row except the header. With five items, the fourth
                        // checked drug turns the select-all box on, and unchecking any drug turns
                        // it off again.
                        if (selectedItems.size() == items.size() - 1) {
                            if (selectAllBox != null) {
                                selectAllBox.setChecked(true);
                            }
                            allSelected = true;
                        } else {
                            if (selectAllBox != null) {
                                selectAllBox.setChecked(false);
                            }
                            allSelected = false;
                        }
                        com.github.clans.fab.CacheHelper.sendSelectedItems(activity, selectedItems, "KEY_DRUGS");
                    }
                });
            } else {
                cbTemp.setVisibility(View.GONE);
            }

            // These params are applied to the company layout further down.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // Each optional field becomes its String value or null. Every show_* flag is treated
            // as on only when it equals "1".
            final String showRedLink = currentItem.get("show_red_link") != null ? (String) currentItem.get("show_red_link") : null;
            String showRibbon = currentItem.get("show_ribbon") != null ? (String) currentItem.get("show_ribbon") : null;
            final String showMore = currentItem.get("show_more") != null ? (String) currentItem.get("show_more") : null;
            String name = currentItem.get("name") != null ? (String) currentItem.get("name") : null;

            String drugPName = currentItem.get("p_name") != null ? (String) currentItem.get("p_name") : null;
            final String displayName = currentItem.get("display_name") != null ? (String) currentItem.get("display_name") : null;
            String showInnovator = currentItem.get("show_innovator") != null ? (String) currentItem.get("show_innovator") : null;
            String showHighlight = currentItem.get("show_highlight") != null ? (String) currentItem.get("show_highlight") : null;

            // tf (Medium) is used for the name views and tf2 (Regular) for the short text. Both
            // are loaded from assets on every data-row bind.
            Typeface tf = Typeface.createFromAsset(
                    activity.getAssets(), "fonts/Roboto-Medium.ttf");
            Typeface tf2 = Typeface.createFromAsset(
                    activity.getAssets(), "fonts/Roboto-Regular.ttf");
            rowHolder.nameText.setTypeface(tf);
            rowHolder.formattedNameText.setTypeface(tf);
            // name only decides whether a name is shown; the text itself comes from display_name.
            // When name is present, display_name must be present too, or the toUpperCase call
            // throws.
            if (name != null) {
                // The HTML view is chosen for sub or sup tags in any letter case, or for text
                // containing both ';' and '&'. For example, "H<sub>2</sub>O" or "A &amp; B" go to
                // formattedNameText, while "Aspirin" goes to the plain nameText.
                if (displayName.toUpperCase().contains("<SUB>") ||
                        displayName.toUpperCase().contains("<SUP>") ||
                        (displayName.toUpperCase().contains(";") && displayName.toUpperCase().contains("&"))) {

                    String temp = ContentUtils.addSmallToScripts(displayName);

                    rowHolder.formattedNameText.setText(Html.fromHtml(temp));
                    rowHolder.nameText.setText("");
                    rowHolder.nameText.setVisibility(View.GONE);
                    rowHolder.formattedNameText.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.nameText.setText(displayName);
                    rowHolder.formattedNameText.setText("");
                    rowHolder.nameText.setVisibility(View.VISIBLE);
                    rowHolder.formattedNameText.setVisibility(View.GONE);
                }
            } else {
                rowHolder.nameText.setVisibility(View.GONE);
                rowHolder.formattedNameText.setVisibility(View.GONE);
            }


            if (showRedLink != null && showRedLink.equals("1")) {
                rowHolder.monographImage.setVisibility(View.VISIBLE);
                // getLineCount is only meaningful once the TextView has been laid out, so the
                // check is posted to run after layout. If either name view wraps past one line,
                // the second monograph icon in the data layout is shown.
                rowHolder.nameText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rowHolder.nameText.getLineCount() <= 1 && rowHolder.formattedNameText.getLineCount() <= 1) {
                            rowHolder.monographImageNewLine.setVisibility(View.GONE);
                        } else {
                            rowHolder.monographImageNewLine.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                rowHolder.monographImage.setVisibility(View.GONE);
                rowHolder.monographImageNewLine.setVisibility(View.GONE);
            }

            // This stays true only when none of the ribbon, innovator or highlight flags is "1".
            // Each flag toggles both its English and its zh image.
            boolean isNewImageNull = true;
            if (showRibbon != null && showRibbon.equals("1")) {
                isNewImageNull = false;
                rowHolder.newImage.setVisibility(View.VISIBLE);
                rowHolder.newImageZh.setVisibility(View.VISIBLE);
            } else {
                rowHolder.newImage.setVisibility(View.GONE);
                rowHolder.newImageZh.setVisibility(View.GONE);
            }

            if (showInnovator != null && showInnovator.equals("1")) {
                isNewImageNull = false;
                rowHolder.innovatorImage.setVisibility(View.VISIBLE);
                rowHolder.innovatorImageZh.setVisibility(View.VISIBLE);
            } else {
                rowHolder.innovatorImage.setVisibility(View.GONE);
                rowHolder.innovatorImageZh.setVisibility(View.GONE);
            }

            if (showHighlight != null && showHighlight.equals("1")) {
                isNewImageNull = false;
                rowHolder.highlightImage.setVisibility(View.VISIBLE);
                rowHolder.highlightImageZh.setVisibility(View.VISIBLE);
            } else {
                rowHolder.highlightImage.setVisibility(View.GONE);
                rowHolder.highlightImageZh.setVisibility(View.GONE);
            }

            // iconEnLayout is hidden in both branches. When any badge is on, iconLayout and
            // iconZhLayout are shown; otherwise all three containers are hidden.
            if (isNewImageNull) {
                rowHolder.iconLayout.setVisibility(View.GONE);
                rowHolder.iconEnLayout.setVisibility(View.GONE);
                rowHolder.iconZhLayout.setVisibility(View.GONE);
            } else {
                rowHolder.iconEnLayout.setVisibility(View.GONE);
                rowHolder.iconZhLayout.setVisibility(View.GONE);
                rowHolder.iconLayout.setVisibility(View.VISIBLE);
                rowHolder.iconZhLayout.setVisibility(View.VISIBLE);
            }
            new CacheStore(activity.getApplicationContext(), 3);
            // The image is shown only when show_more is "1" and an "image" value exists. A
            // ScaledImageTask is started with that value and drugImage as its target.
            if (showMore != null && showMore.equals("1")) {

                String image;

                image = (String) currentItem.get("image");
                if (image != null) {
                    ScaledImageTask task = new ScaledImageTask(rowHolder.drugImage, null);
                    task.execute(image);

                    if (activity.getClass().equals(BookmarkListView.class) | activity.getClass().equals(HistoryListView.class)) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The value is passed to setMargins, which takes pixels. In the bookmark
                        // and history lists this places the image 60 pixels in from the left,
                        // below contentLayout.
                        int dps = 60;
                        lp.setMargins(dps, 0, 0, 0);
                        lp.addRule(RelativeLayout.BELOW, rowHolder.contentLayout.getId());
                        rowHolder.drugImage.setLayoutParams(lp);
                    }
                    rowHolder.drugImage.setVisibility(View.VISIBLE);

                } else {
                    rowHolder.drugImage.setVisibility(View.GONE);
                }
            } else {
                rowHolder.drugImage.setVisibility(View.GONE);
            }

            new StringBuffer();
            LinearLayout companyLayout = null;

            ArrayList companies = (ArrayList) currentItem.get("companies");

            final LinearLayout content = rowHolder.contentLayout;
            boolean hasEmptyLinks = false;

            // Every child below is created fresh on each bind. Without this clear, a recycled row
            // would keep piling up the short text, company and brand views from earlier items.
            if (content.getChildCount() > 0) {
                content.removeAllViews();
            }

            String emailTag = null;
            String phoneTag = null;

            // Records which of the three company types has a clickable entry and gathers the
            // contact tags. hasEmptyLinks is overwritten by each clickable company in turn, so the
            // last one decides it. For example, a clickable company with paid_type "3" followed by
            // a clickable one with paid_type "1" ends true and hides the contact strip, even
            // though tags were collected from the first. Non-clickable companies leave it
            // unchanged, at false.
            if (companies != null && companies.size() > 0) {
                hasEmptyLinks = false;
                boolean hasManufacturer = false, hasDistributor = false, hasMarketer = false;
                for (Object company : companies) {
                    HashMap hmTemp = (HashMap) company;
                    if (hmTemp.get("is_clickable") != null) {
                        if (Boolean.valueOf((hmTemp.get("is_clickable").equals(Boolean.valueOf(true))))) {
                            if (((String) hmTemp.get("type")).equals("manufacturer")) {
                                hasManufacturer = true;
                            } else if (((String) hmTemp.get("type")).equals("distributor")) {
                                hasDistributor = true;
                            } else if (((String) hmTemp.get("type")).equals("marketer")) {
                                hasMarketer = true;
                            }
                            if (Boolean.parseBoolean(hmTemp.get("is_clickable").toString())) {
                                // Clickable companies must have a non-null paid_type. Only
                                // paid_type "3" supplies an email or phone, and a later such
                                // company overwrites the tags of an earlier one.
                                if (hmTemp.get("paid_type").toString().equals("3")) {

                                    if (hmTemp.get("main_email") != null) {
                                        if (!hmTemp.get("main_email").equals("")) {
                                            // The email tag has the form "email|name" and is split
                                            // again when the email icon is clicked.
                                            emailTag = hmTemp.get("main_email").toString() + "|" + hmTemp.get("name").toString();
                                        }
                                    }

                                    if (hmTemp.get("main_phone") != null) {
                                        if (!hmTemp.get("main_phone").equals("")) {
                                            phoneTag = hmTemp.get("main_phone").toString();

                                        }
                                    }

                                    hasEmptyLinks = false;
                                } else {
                                    hasEmptyLinks = true;
                                }
                            } else {
                                hasEmptyLinks = true;
                            }
                        }
                    }
                }

                // The layout is created whenever the list is non-empty, even if nothing gets added
                // to it afterwards.
                companyLayout = new LinearLayout(activity);
                companyLayout.setLayoutParams(params);
                companyLayout.setOrientation(LinearLayout.HORIZONTAL);

                // With no clickable manufacturer, distributor or marketer, every company is listed
                // as plain text. The last entry is found with indexOf, which compares maps by
                // equals.
                if (!hasManufacturer && !hasDistributor && !hasMarketer) {
                    for (Object item : companies) {
                        HashMap hmTemp = (HashMap) item;
                        if (companies.indexOf(item) == companies.size() - 1) {
                            companyLayout.addView(createLinkView(activity, (String) hmTemp.get("name"), (String) hmTemp.get("type"), (String) hmTemp.get("p_name"), (String) hmTemp.get("display_name"), false, drugPName));
                        } else {
                            companyLayout.addView(createLinkView(activity, (String) hmTemp.get("name") + ", ", (String) hmTemp.get("type"), (String) hmTemp.get("p_name"), (String) hmTemp.get("display_name"), false, drugPName));
                        }
                    }
                } else {
                    // The groups are always appended in the order manufacturer, distributor,
                    // marketer, whatever order the companies list has.
                    if (hasManufacturer) {
                        addCompanyLinks(companies, "manufacturer", drugPName, companyLayout);
                    }
                    if (hasDistributor) {
                        addCompanyLinks(companies, "distributor", drugPName, companyLayout);
                    }

                    if (hasMarketer) {
                        addCompanyLinks(companies, "marketer", drugPName, companyLayout);
                    }
                }
            } else {
                hasEmptyLinks = true;
            }
            // An empty company list, or a last clickable company without paid_type "3", hides the
            // contact strip, clears both tags and removes the data layout's right margin.
            if (hasEmptyLinks) {
                rowHolder.verticalLayout.setVisibility(View.GONE);
                rowHolder.emailImage.setVisibility(View.GONE);
                rowHolder.phoneImage.setVisibility(View.GONE);

                rowHolder.emailImage.setTag(null);
                rowHolder.phoneImage.setTag(null);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                rl.setMargins(0, 0, 0, 0);
                rowHolder.dataLayout.setLayoutParams(rl);
            } else {
                rowHolder.verticalLayout.setVisibility(View.VISIBLE);

                if (emailTag != null) {
                    rowHolder.emailImage.setVisibility(View.VISIBLE);

                } else {
                    rowHolder.emailImage.setVisibility(View.GONE);
                }

                if (phoneTag != null) {
                    rowHolder.phoneImage.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.phoneImage.setVisibility(View.GONE);
                }

                // Tags are null when no contact was found; the checks below read them to decide on
                // listeners.
                rowHolder.emailImage.setTag(emailTag);
                rowHolder.phoneImage.setTag(phoneTag);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // While the vertical contact layout is shown, the data layout keeps a right margin
                // of 100 pixels.
                rl.setMargins(0, 0, 100, 0);
                rowHolder.dataLayout.setLayoutParams(rl);
            }

            if (rowHolder.emailImage.getTag() != null) {
                rowHolder.emailImage.setVisibility(View.VISIBLE);
                rowHolder.emailImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity.getApplicationContext(), EmailActivity.class);
                        // The activity is started from the application context, which is not an
                        // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // tag holds "email|company name"
                        String tag = v.getTag().toString();
                        // String.split takes a regular expression, so the pipe must be escaped; an
                        // unescaped "|" would split between every character. Part 0 is the email
                        // and part 1 is the company name.
                        String[] arrTag = tag.split("\\|");
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("main_email", arrTag[0]);
                        paramMap.put("name", arrTag[1]);

                        intent.putExtra(EmailActivity.EXTRA_PARAMS, paramMap);
                        intent.putExtra(EmailActivity.EXTRA_EMAIL_TYPE, ShareType.COMPANY);
                        activity.getApplicationContext().startActivity(intent);
                    }
                });
            } else {
                rowHolder.emailImage.setVisibility(View.GONE);
            }

            // The listener is attached only when a phone tag exists.
            if (rowHolder.phoneImage.getTag() != null) {
                rowHolder.phoneImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If showing the dialog with the adapter's activity throws any exception,
                        // the call is retried with that activity's parent.
                        try {
                            NavigationHelper.showCallDialog(activity, v.getTag().toString());
                        } catch (Exception e) {
                            NavigationHelper.showCallDialog(activity.getParent(), v.getTag().toString());
                        }
                    }
                });
            }

            // brand_package must be present, or toString throws. Unless it contains "pro",
            // "enhanced" or "distinctive" in any letter case, both contact icons are hidden,
            // overriding the choices above. For example, "Basic" hides them while "PRO plus" keeps
            // them; the vertical layout stays as it was set.
            String brandPackage = currentItem.get("brand_package").toString();
            if ((brandPackage.toLowerCase().contains("pro") || brandPackage.toLowerCase().contains("enhanced") || brandPackage.toLowerCase().contains("distinctive")) == false) {
                rowHolder.phoneImage.setVisibility(View.GONE);
                rowHolder.emailImage.setVisibility(View.GONE);
            }

      /*
      * short text - company link
      * */
            TextView tvShortText = new TextView(activity);
            tvShortText.setTypeface(tf2);
            String shortText = (String) currentItem.get("short_text");
            // build flavor check, fixed at build time
            if ("CN".equals("IN")) {
                // This branch depends on a comparison of two fixed strings that differ, so it does
                // not run as the code stands.
                if(shortText.isEmpty() && currentItem.containsKey("mims_class")){
                    shortText = "CIMS Class: "+currentItem.get("mims_class").toString();
                }
            }

            // The short text is rendered only when it is non-empty: as HTML, in gray, at a fixed
            // two lines. Its tag holds the same parsed text.
            if (shortText != null && shortText.length() > 0) {
                tvShortText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tvShortText.setText(Html.fromHtml(shortText));
                tvShortText.setTag(Html.fromHtml(shortText));
                tvShortText.setTextColor(activity.getResources().getColor(R.color.gray));
                tvShortText.setLines(2);
                content.addView(tvShortText);

                // The ribbon check comes first, so a ribbon row gets a minimum height of 70 pixels
                // even when its text contains "<sub>". Otherwise a lowercase "<sub>" gives 40, and
                // anything else gives 0, which resets a recycled view.
                if (showRibbon != null && showRibbon.equals("1")) {
                    tvShortText.setMinHeight((int) (70));
                } else if (shortText.contains("<sub>")) {
                    tvShortText.setMinHeight((int) (40));
                } else {
                    tvShortText.setMinHeight((int) (0));
                }
            }
            // Content children are added in the order short text, company links, innovator brands.
            if (companyLayout != null) {
                content.addView(companyLayout);
            }

            // innovator_brands must be a non-null list, because size is called on it
            // unconditionally.
            ArrayList brands = (ArrayList) currentItem.get("innovator_brands");

            if (brands.size() != 0) {
                LinearLayout brandsLayout = new LinearLayout(activity);
                brandsLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView seeInnovatorText = new TextView(activity);
                seeInnovatorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                seeInnovatorText.setTypeface(null, Typeface.ITALIC);
                seeInnovatorText.setText(R.string.str_see_innovator);

                brandsLayout.addView(seeInnovatorText);
                brandsLayout.addView(createSpacerView(activity));
                // A comma and a space follow every brand except the last. Three brands give:
                // label, space, A, comma, space, B, comma, space, C.
                int counter = 0;
                for (Object item : brands) {
                    final Map brand = (Map) item;
                    // Each brand needs p_name, display_name and a non-empty monographs list; the
                    // values are captured as finals so the listener keeps this brand's values.
                    final String tempPName = brand.get("p_name").toString();
                    final String tempDisplayName = brand.get("display_name").toString();

                    TextView tempView = new TextView(activity);
                    tempView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tempView.setTextColor(activity.getResources().getColor(R.color.blue));
                    tempView.setText(brand.get("display_name").toString());
                    tempView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList temp = (ArrayList) brand.get("monographs");
                            // The brand's first monograph is opened, whatever its position in
                            // the brands list.
                            Map temp2 = (Map) temp.get(0);
                            String monographPName = temp2.get("p_name").toString();
                            String monographType = temp2.get("type").toString();
                            NavigationHelper mNavigationHelper = new NavigationHelper();
                            // The monograph is opened through the application context with
                            // "Drug_SERP" as its source and the brand's p_name and display name.
                            mNavigationHelper.openMonographWithFlags(activity.getApplicationContext(), monographPName, monographType,
                                    tempPName, tempDisplayName, "Drug_SERP", false, true);
                        }
                    });
                    brandsLayout.addView(tempView);

                    if (counter != brands.size() - 1) {
                        TextView tempSeparator = new TextView(activity);
                        tempSeparator.setText(",");
                        brandsLayout.addView(tempSeparator);
                        brandsLayout.addView(createSpacerView(activity));
                    }

                    counter++;
                }

                content.addView(brandsLayout);
            }

        }

        return vi;
    }

    @Override
    public final void notifyDataSetChanged() {
        // refresh runs before the base notification, so observers are told about the change only
        // after the selection refresh has finished.
        refresh("KEY_DRUGS", true);
        super.notifyDataSetChanged();
    }
}
