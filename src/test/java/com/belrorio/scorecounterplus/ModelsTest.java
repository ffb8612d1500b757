/*
 * Tests the saved-names screen, opened from a group's templates list, and ModelDAO's own rules.
 * data() creates a new Poker group. openModels clicks that group's models button and starts the
 * list with the intent this produced. The tests cover the empty case, search, adding a name to the
 * group, deleting, the add/edit form, search leaving the shown rows alone until its result comes,
 * and the DAO's counting and 1000-name cap.
 */
package com.belrorio.scorecounterplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.belrorio.scorecounterplus.dao.GroupDAO;
import com.belrorio.scorecounterplus.dao.ModelDAO;
import com.belrorio.scorecounterplus.dao.TemplateDAO;
import com.belrorio.scorecounterplus.model.Group;
import com.belrorio.scorecounterplus.model.Model;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The saved names of the models screen. */
public class ModelsTest extends AppTest {
    private ModelDAO models;
    private TemplateDAO templates;
    private Group poker;

    @Before
    public void data() {
        models = new ModelDAO(context);
        templates = new TemplateDAO(context);
        poker = new GroupDAO(context).createGroup("Poker", 1, "", "red", 0, "");
    }

    private ListTemplatesActivity openGroup() {
        return start(ListTemplatesActivity.class, groupIntent(poker)).get();
    }

    private ActivityController<ListModelsActivity> openModels() {
        click(openGroup().findViewById(R.id.bModels));
        return start(ListModelsActivity.class, nextStarted());
    }

    private String name(ListModelsActivity list, int i) {
        return text(row(list, R.id.lModels, i), R.id.tName);
    }

    @Test
    public void noSavedNames() {
        click(openGroup().findViewById(R.id.bModels));
        // With no saved names, the button only shows a toast and starts nothing.
        assertEquals(string(R.string.no_data), toast());
        assertNull(nextStarted());
    }

    @Test
    public void savedNamesListSearchAddAndDelete() {
        models.createModel("Zoe", "", 1, 1);
        Model anna = models.createModel("Anna", "friend", 5, 2);
        models.createModel("Annabel", "", 2, 3);
        ListModelsActivity list = openModels().get();
        assertEquals("Anna", name(list, 0));
        assertEquals("Annabel", name(list, 1));
        assertEquals("Zoe", name(list, 2));

        // The search text Ann matches Anna and Annabel but not Zoe.
        type(list, R.id.eSetText, "Ann");
        click(list.findViewById(R.id.bSearchModel));
        assertEquals(2, rows(list, R.id.lModels));
        // Tapping a name adds it to Poker as a template and counts the use: Anna's counter goes
        // from 5 to 6.
        tapRow(list, R.id.lModels, 0);
        assertTrue(templates.templateExists("Anna", poker.getId()) != -1);
        assertEquals(6, models.getModelById(anna.getId()).getCounter());
        assertEquals(string(R.string.added_to) + " Poker", toast());

        // Refresh drops the search filter and shows all three rows again.
        menu(list, R.id.refreshModels);
        assertEquals(3, rows(list, R.id.lModels));
        // Row 2 is Zoe, and a long press deletes it after a yes.
        longPressRow(list, R.id.lModels, 2);
        yes();
        assertEquals(-1, models.modelExists("Zoe"));
        assertEquals(2, rows(list, R.id.lModels));

        menu(list, R.id.deleteAllModels);
        yes();
        assertEquals(0, models.getModelsCount());
        assertTrue(list.findViewById(R.id.lEmptyListModels).isShown());
    }

    @Test
    public void searchLeavesTheShownListAloneUntilItsResult() {
        models.createModel("Anna", "", 5, 2);
        models.createModel("Zoe", "", 1, 1);
        ListModelsActivity list = openModels().get();
        ListView shown = list.findViewById(R.id.lModels);
        // Ben matches no name, so the search result is an empty list.
        type(list, R.id.eSetText, "Ben");
        // The search runs; the screen lays out again before its result arrives.
        list.findViewById(R.id.bSearchModel).performClick();
        // Measuring and laying out at a fixed 480 by 800 makes the list build its rows now. Its
        // child count therefore shows the data the adapter holds at this moment.
        shown.requestLayout();
        shown.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        shown.layout(0, 0, 480, 800);
        assertEquals(2, shown.getChildCount());
        idle();
        assertTrue(list.findViewById(R.id.lEmptyListModels).isShown());
    }

    @Test
    public void searchedNameKeepsItsDescriptionInTheEditScreen() {
        models.createModel("Anna", "friend", 5, 2);
        ListModelsActivity list = openModels().get();
        type(list, R.id.eSetText, "An");
        click(list.findViewById(R.id.bSearchModel));
        // Editing a row of a filtered result must still pass the name's description to the form.
        click(row(list, R.id.lModels, 0).findViewById(R.id.bEdit));
        AddModelActivity form = start(AddModelActivity.class, nextStarted()).get();
        assertEquals("friend", text(form.getWindow().getDecorView(), R.id.eDescription));
    }

    @Test
    public void addAndEditSavedName() {
        models.createModel("Anna", "", 5, 2);
        ActivityController<ListModelsActivity> controller = openModels();
        menu(controller.get(), R.id.addModel);
        Intent add = nextStarted();
        AddModelActivity form = start(AddModelActivity.class, add).get();
        type(form, R.id.eName, "Zoe");
        type(form, R.id.eDescription, "cousin");
        menu(form, R.id.saveModel);
        // Passing the form's started intent to the running list makes it show the new name.
        controller.newIntent(nextStarted());
        idle();
        Model zoe = models.getModelById(models.modelExists("Zoe"));
        assertEquals("cousin", zoe.getDescription());
        assertEquals(2, rows(controller.get(), R.id.lModels));

        click(row(controller.get(), R.id.lModels, 1).findViewById(R.id.bEdit));
        form = start(AddModelActivity.class, nextStarted()).get();
        type(form, R.id.eName, "Zoey");
        menu(form, R.id.saveModel);
        // Item 0 of the save choice renames in place, so the count stays 2.
        chooseItem(0);
        assertEquals("Zoey", models.getModelById(zoe.getId()).getName());
        assertEquals(2, models.getModelsCount());
    }

    @Test
    public void addSavedNameRefusesEmptyAndTakenNames() {
        models.createModel("Anna", "", 5, 2);
        AddModelActivity form = start(AddModelActivity.class, null).get();
        menu(form, R.id.saveModel);
        assertEquals(string(R.string.empty_fields_message), toast());
        type(form, R.id.eName, "Anna");
        menu(form, R.id.saveModel);
        // A taken name is refused with the name in quotes before the message, and nothing is
        // added.
        assertEquals("\"Anna\" " + string(R.string.model_already_exists), toast());
        assertEquals(1, models.getModelsCount());
    }

    @Test
    public void modelRules() {
        // A name used again counts up instead of being stored twice.
        models.createNewModel("Anna", "", 1);
        models.createNewModel("Anna", "", 1);
        assertEquals(1, models.getModelsCount());
        // The second use raises the counter from 1 to 2.
        assertEquals(2, models.getModelById(models.modelExists("Anna")).getCounter());
        // At most 1000 names: the least used, then the oldest, goes first.
        for (int i = 0; i < 998; i++) {
            models.createModel("m" + i, "", 3, i);
        }
        models.createModel("old", "", 1, 0);
        models.createModel("new", "", 1, 5000);
        // Anna at counter 2, the 998 names at counter 3 and old at counter 1 fill 1000. Adding new
        // at counter 1 ties with old on the lowest counter, and old's 0 is older than new's 5000,
        // so old is removed.
        assertEquals(1000, models.getModelsCount());
        assertEquals(-1, models.modelExists("old"));
        assertTrue(models.modelExists("new") != -1);
    }
}
