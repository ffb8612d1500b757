/*
 * Drives the templates screen of the Poker group under Robolectric and checks both what the screen
 * shows and what the DAOs store afterwards. Each test starts from the fixture built in data(): one
 * group and three templates valued 12, 12 and 7, where the first row is Anna and the last row is
 * Ben. Screens are started through helpers from AppTest. Any intent a screen starts is fetched
 * with nextStarted() and then passed to the next screen, or back to the list through newIntent.
 * Stored values are checked by reading TemplateDAO again rather than the Template objects held in
 * fields.
 */
package com.belrorio.scorecounterplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.belrorio.scorecounterplus.dao.GroupDAO;
import com.belrorio.scorecounterplus.dao.ModelDAO;
import com.belrorio.scorecounterplus.dao.TemplateDAO;
import com.belrorio.scorecounterplus.model.Group;
import com.belrorio.scorecounterplus.model.Template;
import com.belrorio.scorecounterplus.util.Constants;
import com.belrorio.scorecounterplus.util.Globals;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The templates screen of a group: counting, adding, editing and previewing templates, and its banner. */
public class TemplatesTest extends AppTest {
    private GroupDAO groups;
    private TemplateDAO templates;
    private Group poker;
    /**
     * Carl is not kept in a field; he exists only so that Anna has a tie at 12.
     */
    private Template anna;
    /**
     * Ben is the single lower value, so his row stays last throughout the button tests.
     */
    private Template ben;

    @Before
    public void data() {
        groups = new GroupDAO(context);
        templates = new TemplateDAO(context);
        // Poker is the only group this fixture creates, which makes it row 0 on the groups screen.
        poker = groups.createGroup("Poker", 5, "", "red", 0, "");
        // The ninth argument is the value (12 here). The tenth is the start value, and a zero
        // there leaves the given value in place, as templateRules checks.
        anna = templates.createTemplate("Anna", "dealer", "red", 0, 0, 0, 0, 1, 12, 0, 0, "", poker.getId());
        templates.createTemplate("Carl", "", "red", 0, 0, 0, 0, 1, 12, 0, 0, "", poker.getId());
        ben = templates.createTemplate("Ben", "", "red", 0, 0, 0, 0, 1, 7, 0, 0, "", poker.getId());
    }

    private ListTemplatesActivity open() {
        return start(ListTemplatesActivity.class, groupIntent(poker)).get();
    }

    /**
     * The anna and ben fields are snapshots from creation time and never change, so the current
     * value is read from the database by id.
     */
    private int value(Template template) {
        return templates.getTemplateById(template.getId()).getValue();
    }

    @Test
    public void openGroupShowsTemplatesRanked() {
        // The groups screen starts the templates screen, and nextStarted() hands that intent on,
        // so the title and rows come from the intent the app built.
        tapRow(start(ListGroupsActivity.class, null).get(), R.id.lGroups, 0);
        ListTemplatesActivity list = start(ListTemplatesActivity.class, nextStarted()).get();
        assertEquals("Poker", list.getTitle().toString());
        assertEquals(3, rows(list, R.id.lTemplates));
        View first = row(list, R.id.lTemplates, 0);
        // Anna and Carl share 12 and both rank 1, so Ben shows position 2 rather than 3.
        assertEquals("1", text(first, R.id.tPosition));
        assertEquals("12", text(first, R.id.tValue));
        assertEquals("Anna", text(first, R.id.tName));
        assertEquals("dealer", text(first, R.id.tDescription));
        // A drawable carries no id of its own, so the Robolectric shadow reports which resource
        // built it.
        assertEquals(R.drawable.red_500_square_drawable,
                shadowOf(first.findViewById(R.id.vItem).getBackground()).getCreatedFromResId());
        View last = row(list, R.id.lTemplates, 2);
        assertEquals("2", text(last, R.id.tPosition));
        assertEquals("Ben", text(last, R.id.tName));
        assertEquals(R.drawable.blue_grey_500_square_drawable,
                shadowOf(last.findViewById(R.id.vItem).getBackground()).getCreatedFromResId());

        // A group with no templates must show the empty-list layout instead of the list.
        Group empty = groups.createGroup("Darts", 1, "", "green", 1, "");
        ListTemplatesActivity none = start(ListTemplatesActivity.class, groupIntent(empty)).get();
        assertTrue(none.findViewById(R.id.lEmptyListTemplates).isShown());
        assertFalse(none.findViewById(R.id.lTemplates).isShown());
    }

    @Test
    public void quickAddTemplateAndSuggestions() {
        // A stored model is what makes the suggestion appear, since no template name starts with
        // "Annab".
        new ModelDAO(context).createModel("Annabel", "", 1, 1);
        ListTemplatesActivity list = open();
        AutoCompleteTextView name = list.findViewById(R.id.eSetText);
        name.setText("Annab");
        assertEquals("Annabel", name.getAdapter().getItem(0));

        name.setText("Dora");
        click(list.findViewById(R.id.bAddTemplate));
        assertTrue(templates.templateExists("Dora", poker.getId()) != -1);
        // templateExists returns the id, or -1 when the name is absent, so the same call serves as
        // both a presence check and a lookup.
        assertEquals("red", templates.getTemplateById(templates.templateExists("Dora", poker.getId())).getColor());
        // A quick add also stores the name as a model, so it is offered later as a suggestion.
        assertTrue(new ModelDAO(context).modelExists("Dora") != -1);
        assertEquals("", name.getText().toString());
        assertEquals(4, rows(list, R.id.lTemplates));

        // With the field now empty, a second press adds nothing; instead it refocuses the field
        // and raises the soft keyboard.
        click(list.findViewById(R.id.bAddTemplate));
        assertEquals(4, templates.getTemplatesCount(poker.getId()));
        assertTrue(name.hasFocus());
        assertTrue(shadowOf(context.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void countWithPlusAndMinus() {
        ListTemplatesActivity list = open();
        // Each press moves the value by 5: 7 + 5 = 12. Two minus presses then give 12 - 5 - 5 = 2.
        click(row(list, R.id.lTemplates, 2).findViewById(R.id.bPlus));
        assertEquals(12, value(ben));
        // Any change stamps the template with a time.
        assertTrue(templates.getTemplateById(ben.getId()).getTimestamp() > 0);
        click(row(list, R.id.lTemplates, 2).findViewById(R.id.bMinus));
        click(row(list, R.id.lTemplates, 2).findViewById(R.id.bMinus));
        assertEquals(2, value(ben));
        assertEquals("2", text(row(list, R.id.lTemplates, 2), R.id.tValue));
    }

    @Test
    public void countPastTheIntRangeKeepsTheValue() {
        // One plus press of 5 would pass Integer.MAX_VALUE. The screen shows a toast and keeps the
        // old value instead of wrapping around.
        templates.updateTemplateValue(Integer.MAX_VALUE - 1, 1, anna.getId());
        ListTemplatesActivity list = open();
        click(row(list, R.id.lTemplates, 0).findViewById(R.id.bPlus));
        assertEquals(string(R.string.value_out_of_range), toast());
        assertEquals(Integer.MAX_VALUE - 1, value(anna));
    }

    @Test
    public void addOrSubtractAnAmount() {
        ListTemplatesActivity list = open();
        // A long press asks for an amount: 7 + 10 = 17, then 17 - 20 = -3.
        longClick(row(list, R.id.lTemplates, 2).findViewById(R.id.bPlus));
        answer("10");
        assertEquals(17, value(ben));
        longClick(row(list, R.id.lTemplates, 2).findViewById(R.id.bMinus));
        answer("20");
        assertEquals(-3, value(ben));
        // The stamp is saved so the test can show that amounts of 0 and empty input leave both the
        // value and the time untouched.
        long stamp = templates.getTemplateById(ben.getId()).getTimestamp();
        longClick(row(list, R.id.lTemplates, 2).findViewById(R.id.bPlus));
        answer("0");
        longClick(row(list, R.id.lTemplates, 2).findViewById(R.id.bPlus));
        answer("");
        assertEquals(-3, value(ben));
        assertEquals(stamp, templates.getTemplateById(ben.getId()).getTimestamp());
    }

    @Test
    public void templateOptions() {
        ListTemplatesActivity list = open();
        longClick(row(list, R.id.lTemplates, 2).findViewById(R.id.vItem));
        chooseItem(0);
        Intent edit = nextStarted();
        assertEquals(AddTemplateActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the whole Template as a serializable extra under "template".
        assertEquals(ben.getId(), ((Template) edit.getSerializableExtra("template")).getId());

        longClick(row(list, R.id.lTemplates, 2).findViewById(R.id.vItem));
        chooseItem(1);
        answer("-40");
        assertEquals(-40, value(ben));

        // The start value is changed in the database, so the screen is reopened to load it.
        templates.updateTemplate(9, anna.getId(), "start_value");
        list = open();
        longClick(row(list, R.id.lTemplates, 0).findViewById(R.id.vItem));
        chooseItem(2);
        yes();
        // A reset puts both the value and the start value at 0; it does not restore the former
        // start value of 9.
        assertEquals(0, value(anna));
        assertEquals(0, templates.getTemplateById(anna.getId()).getStartValue());

        longClick(row(list, R.id.lTemplates, 0).findViewById(R.id.vItem));
        chooseItem(3);
        yes();
        assertNull(templates.getTemplateById(anna.getId()));
        assertEquals(2, rows(list, R.id.lTemplates));
    }

    @Test
    public void editTemplateWithTheForm() {
        // Completed and locked are set beforehand to prove that saving the form keeps them, along
        // with the value of 7.
        templates.updateTemplate(1, ben.getId(), "completed");
        templates.updateTemplate(1, ben.getId(), "locked");
        ActivityController<ListTemplatesActivity> controller = start(ListTemplatesActivity.class, groupIntent(poker));
        longClick(row(controller.get(), R.id.lTemplates, 2).findViewById(R.id.vItem));
        chooseItem(0);
        AddTemplateActivity form = start(AddTemplateActivity.class, nextStarted()).get();
        type(form, R.id.eName, "Benjamin");
        menu(form, R.id.saveTemplate);
        // After save, a choice dialog appears, and its first item finishes the edit.
        chooseItem(0);
        // The list receives the returned intent as a new intent on the same activity, so its rows
        // must update without a restart.
        controller.newIntent(nextStarted());
        assertEquals("Benjamin", templates.getTemplateById(ben.getId()).getName());
        assertEquals(7, value(ben));
        assertEquals(1, templates.getTemplateById(ben.getId()).getCompleted());
        assertEquals(1, templates.getTemplateById(ben.getId()).getLocked());
        assertEquals("Benjamin", text(row(controller.get(), R.id.lTemplates, 2), R.id.tName));
    }

    @Test
    public void addTemplateWithTheForm() {
        ActivityController<ListTemplatesActivity> controller = start(ListTemplatesActivity.class, groupIntent(poker));
        menu(controller.get(), R.id.addTemplate);
        AddTemplateActivity form = start(AddTemplateActivity.class, nextStarted()).get();
        // Saving with no name shows a toast and stores nothing.
        menu(form, R.id.saveTemplate);
        assertEquals(string(R.string.empty_fields_message), toast());
        assertEquals(3, templates.getTemplatesCount(poker.getId()));

        type(form, R.id.eName, "Dora");
        type(form, R.id.eDescription, "guest");
        type(form, R.id.eMinValue, "-10");
        type(form, R.id.eMaxValue, "100");
        // A negative increment is not stored: -2 is saved as 1.
        type(form, R.id.eIncrementValue, "-2");
        // A start value of 4 also becomes the initial value, following the rule that a non-zero
        // start value is the value.
        type(form, R.id.eStartValue, "4");
        menu(form, R.id.saveTemplate);
        controller.newIntent(nextStarted());

        Template dora = templates.getTemplateById(templates.templateExists("Dora", poker.getId()));
        assertEquals("guest", dora.getDescription());
        assertEquals(-10, dora.getMinValue());
        assertEquals(100, dora.getMaxValue());
        assertEquals(1, dora.getIncrementValue());
        assertEquals(4, dora.getStartValue());
        assertEquals(4, dora.getValue());
        assertEquals(4, rows(controller.get(), R.id.lTemplates));
    }

    @Test
    public void wholeGroupActions() {
        ListTemplatesActivity list = open();
        menu(list, R.id.resetAllTemplates);
        yes();
        for (Template template : templates.getTemplatesOfGroup(poker.getId())) {
            assertEquals(0, template.getValue());
        }
        // The template is added behind the screen's back, so only the refresh menu item makes it
        // appear (3 + 1 = 4 rows).
        templates.createTemplate("Dora", "", "red", 0, 0, 0, 0, 1, 0, 0, 0, "", poker.getId());
        menu(list, R.id.refreshTemplates);
        assertEquals(4, rows(list, R.id.lTemplates));
        menu(list, R.id.deleteAllTemplates);
        yes();
        assertEquals(0, templates.getTemplatesCount(poker.getId()));
        assertTrue(list.findViewById(R.id.lEmptyListTemplates).isShown());
    }

    @Test
    public void previewTemplate() {
        // A time is stored first so the preview has a date to show.
        templates.updateTemplateValue(12, 1700000000000L, anna.getId());
        ListTemplatesActivity list = open();
        click(row(list, R.id.lTemplates, 0).findViewById(R.id.vItem));
        TemplatePreviewActivity preview = start(TemplatePreviewActivity.class, nextStarted()).get();
        View screen = preview.getWindow().getDecorView();
        // The preview title is the group's name, not the template's.
        assertEquals("Poker", preview.getTitle().toString());
        assertEquals("Anna", text(screen, R.id.tName));
        assertEquals("12", text(screen, R.id.tValue));
        assertEquals("dealer", text(screen, R.id.tDescription));
        assertFalse(text(screen, R.id.tDate).isEmpty());
    }

    @Test
    public void bannerOnlyForNonPremiumUsers() {
        FrameLayout ads = open().findViewById(R.id.ad_view_container);
        assertTrue(ads.isShown());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // The premium flag is saved in preferences, and a fresh screen is opened so it starts with
        // that flag set.
        Globals.savePreferences(Constants.ITEM_SKU_PREMIUM, true, Constants.INAPP_XML_FILENAME, context);
        assertFalse(open().findViewById(R.id.ad_view_container).isShown());
    }

    @Test
    public void templateRules() {
        // Dense rank: values 12, 12, 7, 3 rank 0, 0, 1, 2.
        templates.createTemplate("Dora", "", "red", 0, 0, 0, 0, 1, 3, 0, 0, "", poker.getId());
        // Positions are 0-based here; the list shows them plus one.
        assertEquals(0, templates.getTemplatePosition(12, poker.getId()));
        assertEquals(1, templates.getTemplatePosition(7, poker.getId()));
        assertEquals(2, templates.getTemplatePosition(3, poker.getId()));
        // A non-zero start value is the value; zero keeps the given value.
        assertEquals(5, templates.createTemplate("E", "", "red", 0, 0, 0, 0, 1, 12, 5, 0, "", poker.getId()).getValue());
        assertEquals(12, templates.createTemplate("F", "", "red", 0, 0, 0, 0, 1, 12, 0, 0, "", poker.getId()).getValue());
        // After E (5) and F (12) are added, three templates hold 12, and Anna still comes first.
        List<Template> group = templates.getTemplatesOfGroup(poker.getId());
        assertEquals(12, group.get(0).getValue());
        assertEquals("Anna", group.get(0).getName());
    }
}
