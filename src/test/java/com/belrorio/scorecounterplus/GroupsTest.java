/*
 * Covers the groups list and its add/edit form through the real DAOs and activities. data() seeds
 * one group, Poker, at index 0 with three templates, where Anna and Carl are created with equal
 * values and Ben's is lower; tests add more groups with chosen indexes as needed. Each test drives
 * the UI with menu items, row buttons, long presses and dialog choices. It then checks both the
 * database, through GroupDAO and TemplateDAO, and the rows the list shows. In sorting mode the
 * first edit-button click picks a group and the second picks its target row.
 */
package com.belrorio.scorecounterplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrorio.scorecounterplus.dao.GroupDAO;
import com.belrorio.scorecounterplus.dao.TemplateDAO;
import com.belrorio.scorecounterplus.model.Group;
import com.belrorio.scorecounterplus.util.Constants;
import com.belrorio.scorecounterplus.util.Globals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The groups screen: adding, editing, copying, deleting and sorting groups, its links and the consent entry. */
public class GroupsTest extends AppTest {
    private GroupDAO groups;
    private TemplateDAO templates;
    /**
     * Rebuilt by data() before every test, so each test starts with Poker as the only group.
     */
    private Group poker;

    @Before
    public void data() {
        groups = new GroupDAO(context);
        templates = new TemplateDAO(context);
        poker = groups.createGroup("Poker", 5, "Friday night", "red", 0, "");
        templates.createTemplate("Anna", "", "red", 0, 0, 0, 0, 1, 12, 0, 0, "", poker.getId());
        templates.createTemplate("Ben", "", "red", 0, 0, 0, 0, 1, 7, 0, 0, "", poker.getId());
        templates.createTemplate("Carl", "", "red", 0, 0, 0, 0, 1, 12, 0, 0, "", poker.getId());
    }

    private AddGroupActivity openAdd(ListGroupsActivity list) {
        menu(list, R.id.addGroup);
        return start(AddGroupActivity.class, nextStarted()).get();
    }

    @Test
    public void addGroup() {
        // Raising Poker's stored position to 4 means the new group must take 5, one past the
        // highest.
        groups.updateGroup(4L, poker.getId(), "position");
        ActivityController<ListGroupsActivity> controller = start(ListGroupsActivity.class, null);
        AddGroupActivity add = openAdd(controller.get());
        type(add, R.id.eName, "Darts");
        type(add, R.id.eIncrementValue, "3");
        type(add, R.id.eDescription, "Pub");
        // The swatches sit inside the first child of hColors. The sixth one is expected to be
        // saved as green.
        ViewGroup colours = (ViewGroup) ((ViewGroup) add.findViewById(R.id.hColors)).getChildAt(0);
        click(colours.getChildAt(5));
        menu(add, R.id.saveGroup);

        assertTrue(add.isFinishing());
        // On save the form starts the list. Passing that intent to the running list makes it show
        // the new row.
        controller.newIntent(nextStarted());
        // Index 1 is expected to be Darts, with Poker at position 4 listed first.
        Group darts = groups.getAllGroups().get(1);
        assertEquals("Darts", darts.getName());
        assertEquals(5, darts.getIndex());
        assertEquals(3, darts.getIncrementValue());
        assertEquals("Pub", darts.getDescription());
        assertEquals("green", darts.getColor());
        assertEquals("Darts", text(row(controller.get(), R.id.lGroups, 1), R.id.tName));
    }

    @Test
    public void addGroupRefusesEmptyAndTakenNamesAndRaisesTheIncrement() {
        AddGroupActivity add = openAdd(start(ListGroupsActivity.class, null).get());
        menu(add, R.id.saveGroup);
        assertEquals(string(R.string.empty_fields_message), toast());
        type(add, R.id.eName, "Poker");
        menu(add, R.id.saveGroup);
        // A taken name is refused with the name in quotes before the message, and no row is added.
        assertEquals("\"Poker\" " + string(R.string.group_already_exists), toast());
        assertEquals(1, groups.getAllGroups().size());

        type(add, R.id.eName, "Darts");
        // An increment of 0 is saved as 1.
        type(add, R.id.eIncrementValue, "0");
        menu(add, R.id.saveGroup);
        assertEquals(1, groups.getGroupById(groups.groupExists("Darts")).getIncrementValue());
    }

    @Test
    public void editGroupUpdatesInPlaceOrAddsAnother() {
        ActivityController<ListGroupsActivity> controller = start(ListGroupsActivity.class, null);
        click(row(controller.get(), R.id.lGroups, 0).findViewById(R.id.bEdit));
        Intent edit = nextStarted();
        AddGroupActivity form = start(AddGroupActivity.class, edit).get();
        assertEquals("Poker", text(form.getWindow().getDecorView(), R.id.eName));
        type(form, R.id.eName, "Texas");
        menu(form, R.id.saveGroup);
        // Saving an edit offers a choice. Item 0 updates the group in place, so the count stays 1.
        // Item 1, below, saves another group, so the count becomes 2.
        chooseItem(0);
        controller.newIntent(nextStarted());
        assertEquals(1, groups.getAllGroups().size());
        assertEquals("Texas", groups.getGroupById(poker.getId()).getName());
        assertEquals("Texas", text(row(controller.get(), R.id.lGroups, 0), R.id.tName));

        // The same edit intent is reused, so the form opens on the same group again.
        form = start(AddGroupActivity.class, edit).get();
        type(form, R.id.eName, "Omaha");
        menu(form, R.id.saveGroup);
        chooseItem(1);
        assertEquals(2, groups.getAllGroups().size());
    }

    @Test
    public void copyGroupWithItsTemplates() {
        ListGroupsActivity list = start(ListGroupsActivity.class, null).get();
        longPressRow(list, R.id.lGroups, 0);
        // Item 0 of the long-press menu copies the group. The copy gets the name plus a number in
        // brackets and its own three templates, and the source keeps its three.
        chooseItem(0);

        List<Group> all = groups.getAllGroups();
        assertEquals(2, all.size());
        // The order of the two is not relied on here. The copy is the one whose id differs from
        // Poker's.
        Group copy = all.get(0).getId() == poker.getId() ? all.get(1) : all.get(0);
        assertTrue(copy.getName().matches("Poker \\(\\d+\\)"));
        assertEquals(3, templates.getTemplatesOfGroup(copy.getId()).size());
        assertEquals(3, templates.getTemplatesOfGroup(poker.getId()).size());
        assertEquals(2, rows(list, R.id.lGroups));
    }

    @Test
    public void deleteGroupAndDeleteAll() {
        Group darts = groups.createGroup("Darts", 1, "", "green", 1, "");
        templates.createTemplate("Dan", "", "green", 0, 0, 0, 0, 1, 0, 0, 0, "", darts.getId());
        ListGroupsActivity list = start(ListGroupsActivity.class, null).get();
        longPressRow(list, R.id.lGroups, 0);
        // Item 1 deletes after a yes. Poker's templates go with it, while Darts keeps its one
        // template.
        chooseItem(1);
        yes();
        assertNull(groups.getGroupById(poker.getId()));
        assertEquals(0, templates.getTemplatesCount(poker.getId()));
        assertEquals(1, templates.getTemplatesCount(darts.getId()));
        assertEquals(1, rows(list, R.id.lGroups));

        menu(list, R.id.deleteAllGroups);
        yes();
        assertTrue(groups.getAllGroups().isEmpty());
        assertEquals(0, templates.getTemplatesCount(darts.getId()));
        // Once every group is gone, the empty-list text must be on screen.
        assertTrue(list.findViewById(R.id.tEmptyListGroups).isShown());
    }

    @Test
    public void sortGroups() {
        Group b = groups.createGroup("B", 1, "", "green", 1, "");
        Group c = groups.createGroup("C", 1, "", "blue", 2, "");
        ListGroupsActivity list = start(ListGroupsActivity.class, null).get();
        menu(list, R.id.sortGroups);
        // The first toast asks which group to move, and clicking Poker's edit button picks it. The
        // second toast asks for the target, and the click on row 2 supplies it.
        assertEquals(string(R.string.select_item_to_move), toast());
        click(row(list, R.id.lGroups, 0).findViewById(R.id.bEdit));
        assertEquals(string(R.string.select_new_position), toast());
        click(row(list, R.id.lGroups, 2).findViewById(R.id.bEdit));

        // Moving Poker from 0 down to 2 shifts B and C up by one: B 0, C 1, Poker 2.
        assertEquals(0, groups.getGroupById(b.getId()).getIndex());
        assertEquals(1, groups.getGroupById(c.getId()).getIndex());
        assertEquals(2, groups.getGroupById(poker.getId()).getIndex());
        assertEquals("Poker", text(row(list, R.id.lGroups, 2), R.id.tName));
    }

    @Test
    public void sortingMovesUpAndRenumbersTheRest() {
        Group b = groups.createGroup("B", 1, "", "green", 1, "");
        // The indexes 0, 1, 5 and 9 have gaps, and after the move they are renumbered 0 to 3.
        Group c = groups.createGroup("C", 1, "", "blue", 5, "");
        Group d = groups.createGroup("D", 1, "", "teal", 9, "");
        ListGroupsActivity list = start(ListGroupsActivity.class, null).get();
        menu(list, R.id.sortGroups);
        click(row(list, R.id.lGroups, 3).findViewById(R.id.bEdit));
        // Picking the same row twice is refused, and D stays selected for the next click.
        click(row(list, R.id.lGroups, 3).findViewById(R.id.bEdit));
        assertEquals(string(R.string.select_different_position), toast());
        // D moves up to row 1 and the rows below it shift down: Poker 0, D 1, B 2, C 3.
        click(row(list, R.id.lGroups, 1).findViewById(R.id.bEdit));

        assertEquals(0, groups.getGroupById(poker.getId()).getIndex());
        assertEquals(1, groups.getGroupById(d.getId()).getIndex());
        assertEquals(2, groups.getGroupById(b.getId()).getIndex());
        assertEquals(3, groups.getGroupById(c.getId()).getIndex());
        // sortItems refuses to move a group onto itself.
        assertFalse(list.sortItems(b, b));
    }

    @Test
    public void sortingNeedsTwoGroups() {
        ListGroupsActivity list = start(ListGroupsActivity.class, null).get();
        menu(list, R.id.sortGroups);
        // With only Poker there is nothing to sort, so sorting mode stays off.
        assertEquals(string(R.string.not_enough_entries_to_enable_sorting), toast());
        assertFalse(ListGroupsActivity.sortingContext);
    }

    @Test
    public void groupRowShowsWinnersCountAndIndicator() {
        groups.createGroup("Darts", 1, "", "green", 1, "");
        ListGroupsActivity list = start(ListGroupsActivity.class, null).get();
        View row = row(list, R.id.lGroups, 0);
        TextView winner = row.findViewById(R.id.tWinner);
        // Anna and Carl tie, so both are listed, one per line, in the group's red.
        assertEquals("Anna\nCarl", winner.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.red_500), winner.getCurrentTextColor());
        assertEquals("3", text(row, R.id.tTemplates));
        assertEquals("Friday night", text(row, R.id.tDescription));
        // A group with templates shows the arrow icon. Darts has none, so its winner line is gone
        // and it shows the add icon.
        assertEquals(R.mipmap.ic_keyboard_arrow_right_white_18dp,
                shadowOf(((ImageView) row.findViewById(R.id.iIndicator)).getDrawable()).getCreatedFromResId());

        View empty = row(list, R.id.lGroups, 1);
        assertEquals(View.GONE, empty.findViewById(R.id.tWinner).getVisibility());
        assertEquals(R.mipmap.ic_add_white_18dp,
                shadowOf(((ImageView) empty.findViewById(R.id.iIndicator)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void links() {
        ListGroupsActivity list = start(ListGroupsActivity.class, null).get();
        menu(list, R.id.rate);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Constants.PLAY_STORE_APP_LINK, rate.getDataString());
        menu(list, R.id.moreApps);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        menu(list, R.id.share);
        // The started intent carries the send intent in EXTRA_INTENT, the way a chooser does, so
        // the shared text is read from there.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constants.WEB_APP_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        menu(list, R.id.emailSupport);
        Intent mail = nextStarted();
        assertEquals("mailto:", mail.getDataString());
        assertEquals(Constants.SUPPORT_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Score counter 1.13", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With no active network, no mail is started and a not-online toast appears instead.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        menu(list, R.id.emailSupport);
        assertEquals(string(R.string.not_online), toast());
        assertNull(nextStarted());
    }

    @Test
    public void consentEntryOnlyForEeaOrUnknownNonPremiumUsers() {
        // The consent entry is hidden by default and shown once the EEA-or-unknown preference is
        // set. It is hidden again for a premium user even then.
        assertFalse(menuVisible(start(ListGroupsActivity.class, null).get(), R.id.changeConsent));
        Globals.savePreferences(Constants.IS_EEA_OR_UNKNOWN_XML_KEY, true, Constants.GENERAL_XML_FILENAME, context);
        ListGroupsActivity list = start(ListGroupsActivity.class, null).get();
        assertTrue(menuVisible(list, R.id.changeConsent));
        menu(list, R.id.changeConsent);
        Globals.savePreferences(Constants.ITEM_SKU_PREMIUM, true, Constants.INAPP_XML_FILENAME, context);
        assertFalse(menuVisible(start(ListGroupsActivity.class, null).get(), R.id.changeConsent));
    }
}
