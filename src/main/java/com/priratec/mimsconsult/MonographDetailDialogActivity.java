/*
 * Shows one drug monograph as a swipeable pager of sections, opened at the section whose id the
 * launching intent names. onCreate reads the monograph map and builds an ordered list of section
 * items from whichever fields are filled in. If the monograph has neither a poison schedule nor a
 * poison class, onCreate draws the pager at once; otherwise it first starts a PoisonScheduleTask.
 * Replies are handled in onResult on the UI thread. A schedule reply stores the fetched list in
 * the monograph, rebuilds the sections and redraws the pager, while a login reply saves a session
 * token and starts a new schedule request. renderSection turns the template-backed sections into
 * HTML with Mustache, using the same monograph map as its values.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.PoisonScheduleTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passes itself as the TaskCallback to each PoisonScheduleTask it creates, so LOGIN and
 * GET_POISON_SCHEDULE replies both come back through onResult on this activity, which owns the
 * monograph map and the pager they update.
 */
public class MonographDetailDialogActivity extends AbstractActivity implements TaskCallback {

    /**
     * Replaced by a new instance on every refreshPager call rather than updated.
     */
    private MonographDetailDialogPagerAdapter adapter;
    /**
     * Ordered MonographDetailDialogItem list. Its order is the page order and the order in which
     * refreshPager searches for initialKey. It is always replaced by a new list from
     * buildSections, never edited in place.
     */
    ArrayList sections = new ArrayList();

    /**
     * Monograph fields keyed by the same strings used as section ids. It comes from the intent,
     * and onResult adds "poison_schedule_list" to it. The same map is given to the adapter, so its
     * entries are what the pages read.
     */
    HashMap monograph = new HashMap();
    ViewPager pager;
    ProgressDialog progressDialog;
    /**
     * Token read from a successful LOGIN reply and passed to the follow-up schedule request.
     */
    String sessionToken;
    /**
     * Id of the section the pager opens on, taken from the "KEY" extra.
     */
    private String initialKey = "";
    /**
     * Holds the monograph's "type" entry once onCreate runs. "F" changes the dosage label, and
     * only "B" and "G" admit the administration section.
     */
    private String monographType = "";
    /**
     * Text of poison_schedule, or else poison_class. It stays null when neither is filled, and
     * onCreate then skips the network task.
     */
    String poisonSchedule;
    PoisonScheduleTask loadTask;

    // Renders the mustache asset of a section; sections without a supported template give ""
    String renderSection(MonographDetailDialogItem item, HashMap values) throws IOException {
        // The asset named by item.content is opened before the id is checked, so this must only be
        // called for items whose content names an existing asset; otherwise open throws
        // IOException and nothing is rendered.
        String html = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(item.content)));
        try {
        if (item.id.equals("pregnancy_category")) {
            // emptyStringIsFalse makes "" count as false in template sections, so empty fields
            // hide their blocks instead of rendering empty markup.
            Template template = Mustache.compiler().emptyStringIsFalse(true).compile(reader);
            // The country code is written into the caller's map, so it is still there after this
            // call returns.
            values.put("country_code", "CN");
            html = template.execute(values);
        } else if (item.id.equals("packing_and_price")) {
            // Returns directly, and the finally block still closes the reader. The tooltip class
            // is removed. Each href="http…" followed by a space becomes a class plus an onclick
            // that passes 'open_url|http…|label' to the page's Android bridge, where the label is
            // the table diagram string. For example, with that label as LABEL, <a href="httpX" >
            // becomes <a  class='single image-link'
            // onclick="Android.callJSONParameter('open_url|httpX|LABEL');">.
            return Mustache.compiler().emptyStringIsFalse(true).compile(reader).execute(values)
                    .replaceAll("class=\"HtmlToolTip\"", "")
                    .replaceAll("href=\"http([^<]*)\" ",
                            " class='single image-link' onclick=\"Android.callJSONParameter('open_url|http$1|"
                                    + getString(R.string.str_tablediagram) + "');\"");
        } else if (item.id.equals("mimsclasses") || item.id.equals("poison_class") || item.id.equals("poison_schedule")) {
            // These three ids render with no rewriting. Any other id, including one whose asset
            // opened fine, leaves html as "".
            html = Mustache.compiler().emptyStringIsFalse(true).compile(reader).execute(values);
        }
        } finally {
            // Closing in finally covers the early return from the packing branch and an exception
            // thrown by the template.
            reader.close();
        }
        return html;
    }

    private static ArrayList filterByKeys(ArrayList sections, ArrayList allowedKeys) {
        ArrayList filteredSections = new ArrayList();

        int i, j;
        if ("CN".equals("VN")) {
            for (i = 0; i < allowedKeys.size(); i++) {
                String key = (String) allowedKeys.get(i);

                for (j = 0; j < sections.size(); j++) {
                    if (key.equals(((MonographDetailDialogItem) sections.get(j)).id)) {
                        filteredSections.add(sections.get(j));
                        break;
                    }
                }
            }
        }

        return filteredSections;
    }

    /**
     * Builds a new section list in a fixed display order, which becomes the pager's page order.
     * Each block adds an item only when its field is non-null and not equal to "", so a missing
     * key and an empty string are treated the same. Each item's id is the monograph key, its name
     * is an English label, and its title and subtitle are localized labels.
     */
    private ArrayList buildSections(HashMap monograph) {
        ArrayList sections = new ArrayList();

        if (monograph.get("contents") != null && !monograph.get("contents").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "contents";
            item.name = "Contents";
            item.title = "成份";
            item.subtitle = "Thành phần";
            sections.add(item);
        }
        if (monograph.get("indication") != null && !monograph.get("indication").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "indication";
            item.name = "Indications";
            item.title = "适应症";
            item.subtitle = "Chỉ định";
            sections.add(item);
        }
        if (monograph.get("dosage") != null && !monograph.get("dosage").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "dosage";

            // Only type "F" gets the combined label; every other type gets the short one.
            if (monographType.equals("F")) {
                item.name = "Dosage and Administration";
            } else {
                item.name = "Dosage";
            }

            item.title = "用法用量";
            item.subtitle = "Liều dùng";
            sections.add(item);
        }
        // The administration section is added only for types "B" and "G". For other types a filled
        // administration field is ignored.
        if (monograph.get("administration") != null && !monograph.get("administration").equals("") && (monographType.equals("B") || monographType.equals("G"))) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "administration";
            item.name = "Administration";
            item.title = "服药与进食";
            item.subtitle = "Cách dùng";
            sections.add(item);
        }
        if (monograph.get("overdosage") != null && !monograph.get("overdosage").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "overdosage";
            item.name = "Overdosage";
            item.title = "药物过量";
            item.subtitle = "Quá liều";
            sections.add(item);
        }
        if (monograph.get("contra_indication") != null && !monograph.get("contra_indication").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "contra_indication";
            item.name = "Contraindications";
            item.title = "禁忌";
            item.subtitle = "Chống chỉ định";
            sections.add(item);
        }
        if (monograph.get("warning") != null && !monograph.get("warning").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "warning";
            item.name = "Warnings";
            item.title = "警告";
            item.subtitle = "Chú ý đề phòng";
            sections.add(item);
        }
        // precaution is a fallback. It is added only when special_precaution is absent or "", and
        // it uses the same labels. For example, special_precaution "" with precaution "Avoid…"
        // gives one item with id "precaution".
        if (monograph.get("special_precaution") != null && !monograph.get("special_precaution").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "special_precaution";
            item.name = "Special Precautions";
            item.title = "注意事项";
            item.subtitle = "Thận trọng";
            sections.add(item);
        } else if (monograph.get("precaution") != null && !monograph.get("precaution").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "precaution";
            item.name = "Special Precautions";
            item.title = "注意事项";
            item.subtitle = "Thận trọng";
            sections.add(item);
        }
        if (monograph.get("use_in_pregnancy") != null && !monograph.get("use_in_pregnancy").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "use_in_pregnancy";
            item.name = "Use in Pregnancy";
            // The title is set to "", unlike its neighbours.
            item.title = "";
            item.subtitle = "Thận trọng lúc dùng";
            sections.add(item);
        }
        if (monograph.get("use_in_children") != null && !monograph.get("use_in_children").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "use_in_children";
            item.name = "Use in Children";
            item.title = "儿童用药";
            item.subtitle = "Sử dụng ở trẻ em";
            sections.add(item);
        }
        if (monograph.get("use_in_elderly") != null && !monograph.get("use_in_elderly").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "use_in_elderly";
            item.name = "Use in Elderly";
            item.title = "老年患者用药";
            item.subtitle = "Sử dụng ở người già";
            sections.add(item);
        }
        if (monograph.get("use_in_pregnancy_lactation") != null && !monograph.get("use_in_pregnancy_lactation").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "use_in_pregnancy_lactation";
            item.name = "Use in Pregnancy Lactation";
            item.title = "孕妇及哺乳期妇女用药";
            item.subtitle = "Lúc có thai và lúc nuôi con bú";
            sections.add(item);
        }
        if (monograph.get("side_effect") != null && !monograph.get("side_effect").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "side_effect";
            item.name = "Side Effects";
            item.title = "－不良反应";
            item.subtitle = "Tác dụng ngoại ý";
            sections.add(item);
        }
        if (monograph.get("adverse_reaction") != null && !monograph.get("adverse_reaction").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "adverse_reaction";
            item.name = "Adverse Drug Reactions";
            item.title = "不良反应";
            item.subtitle = "Phản ứng phụ";
            sections.add(item);
        }
        // Same fallback rule: interaction is used only when drug_interaction is absent or "".
        if (monograph.get("drug_interaction") != null && !monograph.get("drug_interaction").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "drug_interaction";
            item.name = "Drug Interactions";
            item.title = "药物相互作用";
            item.subtitle = "Tương tác thuốc";
            sections.add(item);
        } else if (monograph.get("interaction") != null && !monograph.get("interaction").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "interaction";
            item.name = "Drug Interactions";
            item.title = "药物相互作用";
            item.subtitle = "Tương tác thuốc";
            sections.add(item);
        }
        if (monograph.get("lab_inteference") != null && !monograph.get("lab_inteference").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "lab_inteference";
            item.name = "Lab Interference";
            item.title = "对实验室检查的影响";
            item.subtitle = "Ảnh hưởng đến các xét nghiệm";
            sections.add(item);
        }
        if (monograph.get("food_inteference") != null && !monograph.get("food_inteference").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "food_inteference";
            item.name = "Food Interference";
            item.title = "食物对药物作用的影响";
            item.subtitle = "Tương tác với thức ăn";
            sections.add(item);
        }
        // pregnancy_category must be an ArrayList when present, because it is cast before its size
        // is read. Only a non-empty list qualifies, and it is the only one of the two that gets
        // the template asset. Otherwise the plain-text field is used.
        if (monograph.get("pregnancy_category") != null && ((ArrayList) monograph.get("pregnancy_category")).size() != 0) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "pregnancy_category";
            item.name = "US FDA Pregnancy Category";
            item.title = "FDA妊娠分级";
            item.subtitle = "Phân loại (US FDA) trong thai kỳ";
            item.content = "pregnancy.mustache";
            sections.add(item);
        } else if (monograph.get("pregnancy_category_not_formatted_text") != null && !monograph.get("pregnancy_category_not_formatted_text").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "pregnancy_category_not_formatted_text";
            item.name = "US FDA Pregnancy Category";
            item.title = "FDA妊娠分级";
            item.subtitle = "Phân loại (US FDA) trong thai kỳ";
            sections.add(item);
        }
        if (monograph.get("caution") != null && !monograph.get("caution").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "caution";
            item.name = "Caution For Usage";
            item.title = "患者用药须知";
            item.subtitle = "Thận trọng lúc dùng";
            sections.add(item);
        }
        if (monograph.get("storage") != null && !monograph.get("storage").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "storage";
            item.name = "Storage";
            item.title = "储藏/有效期";
            item.subtitle = "Bảo quản";
            sections.add(item);
        }
        if (monograph.get("description") != null && !monograph.get("description").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "description";
            item.name = "Description";
            item.title = "成份详述/性状";
            item.subtitle = "Mô tả";
            sections.add(item);
        }
        if (monograph.get("action") != null && !monograph.get("action").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "action";
            item.name = "Mechanism of Action";
            item.title = "药理作用";
            item.subtitle = "Cơ chế tác động";
            sections.add(item);
        }
        if (monograph.get("pharmacodynamics") != null && !monograph.get("pharmacodynamics").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "pharmacodynamics";
            item.name = "Pharmacodynamics";
            item.title = "毒理研究";
            item.subtitle = "Dược lực học";
            sections.add(item);
        }
        if (monograph.get("pharmacokinetics") != null && !monograph.get("pharmacokinetics").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "pharmacokinetics";
            item.name = "Pharmacokinetics";
            item.title = "药代动力学";
            item.subtitle = "Dược động học";
            sections.add(item);
        }
        // This item gets a template asset, and renderSection renders it with no rewriting.
        if (monograph.get("mimsclasses") != null && !monograph.get("mimsclasses").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "mimsclasses";
            item.name = "MIMS Class";
            item.title = "MIMS药理分类";
            item.subtitle = "Phân nhóm MIMS";
            item.content = "mimsclass.mustache";
            sections.add(item);
        }
        if (monograph.get("atc_classification") != null && !monograph.get("atc_classification").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "atc_classification";
            item.name = "ATC Classification";
            item.title = "ATC编码";
            item.subtitle = "Phân loại ATC";
            sections.add(item);
        }
        // The schedule falls back to the class. Both use poison.mustache, and renderSection
        // accepts both ids. onCreate picks poisonSchedule with the same order of precedence, so
        // the section and the fetched list refer to the same field.
        if (monograph.get("poison_schedule") != null && !monograph.get("poison_schedule").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "poison_schedule";
            if ("CN".equals("PH") || "CN".equals("SG") || "CN".equals("MY")) {
                item.name = "Regulatory Classification";
            } else if ("CN".equals("HK")) {
                item.name = "Poison Classification";
            } else if ("CN".equals("TH")) {
                item.name = "Thai FDA Category";
            } else {
                item.name = "Drug Classification";
            }
            item.title = "药物监管分级";
            item.subtitle = "Mục lục độc tính";
            item.content = "poison.mustache";
            sections.add(item);
        } else if (monograph.get("poison_class") != null && !monograph.get("poison_class").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "poison_class";
            if ("CN".equals("PH") || "CN".equals("SG") || "CN".equals("MY")) {
                item.name = "Regulatory Classification";
            } else if ("CN".equals("HK")) {
                item.name = "Poison Classification";
            } else if ("CN".equals("TH")) {
                item.name = "Thai FDA Category";
            } else {
                item.name = "Drug Classification";
            }
            item.title = "药物监管分级";
            item.subtitle = "Mục lục độc tính";
            item.content = "poison.mustache";
            sections.add(item);
        }
        // Several items from here on set no title and keep whatever MonographDetailDialogItem sets
        // up by default.
        if (monograph.get("additional_info") != null && !monograph.get("additional_info").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "additional_info";
            item.name = "Additional Information";
            item.subtitle = "Thông tin bổ sung";
            sections.add(item);
        }
        if (monograph.get("special_feature") != null && !monograph.get("special_feature").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "special_feature";
            item.name = "Special Features";
            item.title = "产品特色";
            item.subtitle = "Thông tin cần biết";
            sections.add(item);
        }
        if (monograph.get("characteristic") != null && !monograph.get("characteristic").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "characteristic";
            item.name = "Characteristic";
            item.subtitle = "Đặc điểm";
            sections.add(item);
        }
        if (monograph.get("chemical_properties") != null && !monograph.get("chemical_properties").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "chemical_properties";
            item.name = "Chemical Properties";
            item.subtitle = "Đặc tính";
            sections.add(item);
        }
        if (monograph.get("pharmacology") != null && !monograph.get("pharmacology").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "pharmacology";
            item.name = "Pharmacology";
            item.subtitle = "Dược lực";
            sections.add(item);
        }
        if (monograph.get("preclinical_safety_data") != null && !monograph.get("preclinical_safety_data").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "preclinical_safety_data";
            item.name = "Precilinical Safety Data";
            item.subtitle = "An toàn tiền lâm sàng";
            sections.add(item);
        }
        if (monograph.get("toxicology") != null && !monograph.get("toxicology").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "toxicology";
            item.name = "Toxicology";
            item.subtitle = "Độc tính";
            sections.add(item);
        }
        if (monograph.get("reconstitution") != null && !monograph.get("reconstitution").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "reconstitution";
            item.name = "Reconstitution";
            item.subtitle = "Hướng dẫn pha thuốc";
            sections.add(item);
        }
        if (monograph.get("principles_of_action") != null && !monograph.get("principles_of_action").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "principles_of_action";
            item.name = "Principal of Action";
            item.subtitle = "Nguyên lý tác dụng";
            sections.add(item);
        }
        if (monograph.get("antibacterial_spectre") != null && !monograph.get("antibacterial_spectre").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "antibacterial_spectre";
            item.name = "Antibacterial Spectre";
            item.subtitle = "Phổ kháng khuẩn";
            sections.add(item);
        }
        if (monograph.get("use_in_lactation") != null && !monograph.get("use_in_lactation").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "use_in_lactation";
            item.name = "Use in Lactation";
            item.subtitle = "Lúc nuôi con bú";
            sections.add(item);
        }
        if (monograph.get("incompatibility") != null && !monograph.get("incompatibility").equals("")) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "incompatibility";
            item.name = "Incompatibility";
            item.subtitle = "Tương kỵ";
            sections.add(item);
        }

        // packing_and_price may be a list or a single value. A value that is not an ArrayList
        // qualifies when it is not "", and an ArrayList qualifies only when it has items. For
        // example, an empty ArrayList is skipped, while a one-item list or a non-empty string adds
        // the section. getClass tests the exact class, so a list of another class counts as a
        // single value.
        if (
                monograph.get("packing_and_price") != null &&
                        !monograph.get("packing_and_price").equals("") &&
                        (
                                monograph.get("packing_and_price").getClass() != ArrayList.class
                                        ||
                                        ((ArrayList) monograph.get("packing_and_price")).size() != 0
                        )
        ) {
            MonographDetailDialogItem item = new MonographDetailDialogItem(this);
            item.id = "packing_and_price";
            item.name = "Presentation/Packing";
            item.title = "规格/包装";
            item.subtitle = "Trình bày / Đóng gói";
            item.content = "packing_price_html.mustache";
            sections.add(item);
        }

        // The list is new on each call; callers assign it to sections and drop the previous list.
        return sections;
    }

    final void refreshPager() {
        // A new adapter is built from the current sections and monograph, so changes made to
        // either since the last call show up.
        adapter = new MonographDetailDialogPagerAdapter(
                this, getApplicationContext(), sections, monograph
        );
        // Views are populated before the adapter is attached to the pager.
        adapter.populateViews();

        pager = ((ViewPager) findViewById(R.id.pager));
        pager.setAdapter(adapter);

        // Linear scan for the first section whose id equals initialKey. For example, KEY "storage"
        // with an empty storage field matches nothing, index stays -1, and the activity is
        // finished.
        int index = -1;
        for (int i = 0; i < sections.size(); i++) {
            if (((MonographDetailDialogItem) sections.get(i)).id.equals(initialKey)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            finish();
        }

        pager.setCurrentItem(index);
    }

    /**
     * Handles task replies. A null response shows the network error alert and changes nothing
     * else. Otherwise it reads the response body and status and handles them by request type.
     */
    @Override
    public final void onResult(HashMap response, final ApiRequest request) {
        if (response == null)
            dialogHelper.showAlertDialog(
                    this,
                    getString(R.string.str_request_error),
                    getString(R.string.str_network_error_long_desc),
                    false
            );
        else {
            try {
                // Both entries are cast to String. Any other type throws, the outer catch prints
                // the stack trace, and the reply is ignored.
                final String responseString = (String) response.get("RESPONSE_STRING");
                final String responseStatus = (String) response.get("RESPONSE_STATUS");

                // The handling is posted to the UI thread because it shows dialogs and replaces
                // the pager's adapter, which Android allows only on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        switch (request) {
                            case LOGIN:
                                try {
                                    // A 404 is handled like a 200: both bodies are parsed for
                                    // MIMSCONSULT_RESPONSE.value, which holds either a token or
                                    // one of the two error words checked below.
                                    if (
                                            responseStatus.equalsIgnoreCase("200") ||
                                                    responseStatus.equalsIgnoreCase("404")
                                    ) {
                                        String token = (new JSONObject(responseString))
                                                .getJSONObject("MIMSCONSULT_RESPONSE")
                                                .getString("value");

                                        // Both credential failures only dismiss the progress
                                        // dialog. No message is shown and no schedule request
                                        // follows.
                                        if (token.equalsIgnoreCase("INVALID_CREDENTIAL")) {
                                            if (progressDialog != null)
                                                progressDialog.dismiss();
                                        } else if (token.equalsIgnoreCase("USER_NOT_FOUND")) {
                                            if (progressDialog != null)
                                                progressDialog.dismiss();
                                        } else {
                                            sessionToken = token;

                                            HashMap profileMap = userPrefs.getSavedCredentials();

                                            // Store Medical Specialty & Profession to preferences
                                            String profession = (String) profileMap.get("profession");
                                            String speciality = (String) profileMap.get("specialty");
                                            // Missing profile fields are saved as "N/A" rather
                                            // than null.
                                            profession =
                                                    profession == null ?
                                                            "N/A" :
                                                            profession;
                                            speciality =
                                                    speciality == null ?
                                                            "N/A" :
                                                            speciality;

                                            // The cached API version record controls what follows.
                                            // With no cached record, the login is not saved and no
                                            // request starts.
                                            CacheStore apiCache = new CacheStore(getApplicationContext(), 5);
                                            HashMap cachedVersion = apiCache.getApiVersion();

                                            if (cachedVersion != null) {
                                                String supportedVersion = (String) cachedVersion.get("supported_version");
                                                ArticleInfo article = userPrefs.getUserInfo();
                                                // The token is saved together with the stored user's
                                                // title and source and the supported version, even
                                                // when that version is null.
                                                userPrefs.saveLoginWithToken(
                                                        article.title, article.source,
                                                        profession, speciality, sessionToken, supportedVersion
                                                );

                                                // A new task is created for each successful login
                                                // and replaces loadTask. It receives the stored
                                                // title, the session token, the poison schedule and
                                                // the supported version, in that order.
                                                if (supportedVersion != null) {
                                                    loadTask = new PoisonScheduleTask(MonographDetailDialogActivity.this);
                                                    loadTask.execute(
                                                            new String[]{
                                                                    article.title, sessionToken,
                                                                    poisonSchedule, supportedVersion
                                                            }
                                                    );
                                                }
                                            }
                                        }
                                    } else {
                                        // Any other status shows an error dialog with code 1 and
                                        // dismisses the progress dialog.
                                        ErrorDialogHelper.showErrorDialog(MonographDetailDialogActivity.this, responseStatus, 1);
                                        progressDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    // A malformed body, or one without the expected keys, takes
                                    // the same path as a bad status.
                                    e.printStackTrace();
                                    ErrorDialogHelper.showErrorDialog(MonographDetailDialogActivity.this, responseStatus, 1);
                                    progressDialog.dismiss();
                                }
                                break;
                            case GET_POISON_SCHEDULE:
                                // Jackson parses the body into a HashMap. Its "poisonSchedule"
                                // list is stored in the monograph as "poison_schedule_list", so
                                // the adapter built by refreshPager can read it.
                                if (responseStatus.equalsIgnoreCase("200")) {
                                    ObjectMapper mapper = new ObjectMapper();

                                    try {
                                        HashMap hashMap = mapper.readValue(responseString, HashMap.class);
                                        ArrayList poiSchedList = (ArrayList) hashMap.get("poisonSchedule");

                                        monograph.put("poison_schedule_list", poiSchedList);

                                        // Sections are rebuilt from the whole monograph before the
                                        // pager is redrawn.
                                        sections = buildSections(monograph);

                                        refreshPager();
                                    } catch (Exception e) {
                                        // On any parse or rendering failure only the progress
                                        // dialog is dismissed, and the pager is not redrawn.
                                        progressDialog.dismiss();
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Failed schedule requests pass code 3 to the error dialog,
                                    // where failed logins pass 1.
                                    ErrorDialogHelper.showErrorDialog(MonographDetailDialogActivity.this, responseStatus, 3);
                                    progressDialog.dismiss();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                // Catches failures while reading the response, before anything is posted to the UI
                // thread.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void restoreState() {
        // Sets the slide-up animation pair for the next activity transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public final void saveState() {
        // Sets the slide-down animation pair for the next activity transition.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the adapter and pager for the new configuration. The current page goes back to
        // the initialKey section, not the page the user swiped to.
        refreshPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monograph_detail_dialog_layout);

        // The intent must carry a serializable HashMap under "MONOGRAPH" that has a "type" entry;
        // "KEY" names the section to open first.
        monograph = (HashMap) getIntent().getSerializableExtra("MONOGRAPH");
        initialKey = getIntent().getStringExtra("KEY");
        getIntent().getStringExtra("TITLE");

        monographType = (String) monograph.get("type");

        // The sections are built before any network result. If a schedule list arrives later,
        // onResult rebuilds them.
        sections = buildSections(monograph);

        if ("CN".equals("VN")) {
            if (monographType.equals("V")) {
                ArrayList visibleKeys = new ArrayList();
                visibleKeys.add("contents");
                visibleKeys.add("description");
                visibleKeys.add("chemical_properties");
                visibleKeys.add("characteristic");
                visibleKeys.add("action");
                visibleKeys.add("principles_of_action");
                visibleKeys.add("antibacterial_spectre");
                visibleKeys.add("pharmacology");
                visibleKeys.add("pharmacokinetics");
                visibleKeys.add("toxicology");
                visibleKeys.add("preclinical_safety_data");
                visibleKeys.add("indication");
                visibleKeys.add("dosage");
                visibleKeys.add("reconstitution");
                visibleKeys.add("special_precaution");
                visibleKeys.add("warning");
                visibleKeys.add("overdosage");
                visibleKeys.add("contra_indication");
                visibleKeys.add("use_in_pregnancy_lactation");
                visibleKeys.add("use_in_pregnancy");
                visibleKeys.add("use_in_lactation");
                visibleKeys.add("drug_interaction");
                visibleKeys.add("incompatibility");
                visibleKeys.add("side_effect");
                visibleKeys.add("caution");
                visibleKeys.add("storage");
                visibleKeys.add("mimsclasses");
                visibleKeys.add("atc_classification");
                visibleKeys.add("validity");

                sections = filterByKeys(sections, visibleKeys);
            }
        }

        // Prepared here with a please-wait message and can be cancelled. The failure paths in
        // onResult dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.str_please_wait));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);

        // Same order of precedence as buildSections: poison_schedule first, then poison_class.
        // toString accepts a value of any type.
        if (
                monograph.get("poison_schedule") != null &&
                        !monograph.get("poison_schedule").equals("")
        )
            poisonSchedule = monograph.get("poison_schedule").toString();
        else if (
                monograph.get("poison_class") != null &&
                        !monograph.get("poison_class").equals("")
        )
            poisonSchedule = monograph.get("poison_class").toString();

        // userPrefs is set before any task starts, because the LOGIN handling in onResult reads
        // it.
        userPrefs = new AppPreferences(getApplicationContext());
        ArticleInfo article = userPrefs.getUserInfo();
        // With no schedule to fetch, the pager is drawn at once. Otherwise it is drawn only when a
        // schedule reply succeeds.
        if (poisonSchedule == null)
            refreshPager();
        else {
            // The task gets this activity as its callback and four strings from the stored user
            // info: title, author, poisonSchedule and url.
            loadTask = new PoisonScheduleTask(this);
            loadTask.execute(
                    new String[]{article.title, article.author, poisonSchedule, article.url}
            );
        }
    }

}
