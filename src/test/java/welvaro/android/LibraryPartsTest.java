/*
 * Robolectric tests of three reusable UI pieces, each built on a fresh Activity. The first checks
 * that the expandable list keeps one group expanded after a click. The second checks that the
 * singleton progress-dialog helper reuses its dialog on one screen and makes a new one for a later
 * screen. The third checks that a seek bar whose range comes from an attribute set reports
 * progress from its plus and minus buttons only within that range. The only object kept across
 * calls is the helper from getInstance, which holds its current dialog between show, setMessage
 * and hide calls.
 */
package welvaro.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welvaro.android.helper.ProgressDialogHelper;
import welvaro.android.listener.OnSeekbarChangeListener;
import welvaro.android.ui.component.expandlist.CustomExpandableListAdapter;
import welvaro.android.ui.component.expandlist.CustomExpandableListView;
import welvaro.android.ui.component.seekbar.SeekBarView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list that keeps one group open, the one progress dialog and the seek bar's range. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void clickingAGroupLeavesOnlyThatGroupOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomExpandableListView list = new CustomExpandableListView(activity);
        // The adapter gives three groups with one child each; the group and child views are bare
        // TextViews, since only the expansion state is asserted.
        list.setAdapter(new CustomExpandableListAdapter() {
            public int getGroupCount() { return 3; }
            public int getChildrenCount(int group) { return 1; }
            public Object getGroup(int group) { return group; }
            public Object getChild(int group, int child) { return child; }
            public long getGroupId(int group) { return group; }
            public long getChildId(int group, int child) { return child; }
            public boolean hasStableIds() { return true; }
            public boolean isChildSelectable(int group, int child) { return false; }
            public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) { return new TextView(activity); }
            public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) { return new TextView(activity); }
        });
        // Group 0 starts open, so the click on group 2 can show that opening another group
        // collapses the one already open.
        list.expandGroup(0);
        // The packed position of group 2 is turned into a flat list position; with group 0 and its
        // one child expanded, that is flat position 3 (group 0, child, group 1, group 2).
        list.performItemClick(null, list.getFlatListPosition(CustomExpandableListView.getPackedPositionForGroup(2)), 2);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(2));
        // A second click on the group that is already open must leave it open, so a click does not
        // toggle it closed.
        list.performItemClick(null, list.getFlatListPosition(CustomExpandableListView.getPackedPositionForGroup(2)), 2);
        assertTrue(list.isGroupExpanded(2));
    }

    @Test
    public void oneProgressDialogIsShownUpdatedAndHidden() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ProgressDialogHelper helper = ProgressDialogHelper.getInstance();
        // The first call makes a dialog on the given activity and sets the message on it.
        helper.showProgressDialog(first.get(), "Loading");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", shadowOf(dialog).getMessage().toString());
        helper.setMessage("Half");
        assertEquals("Half", shadowOf(dialog).getMessage().toString());
        // Showing again on the same activity must reuse the dialog, so the latest dialog is still
        // the same object.
        helper.showProgressDialog(first.get(), "Again");
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // The first screen closes; the next one gets a dialog of its own.
        first.pause().stop().destroy();
        // Once the first activity is destroyed, showing on a new activity must give a different
        // dialog whose owner is that new activity.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        helper.showProgressDialog(second, "Next");
        ProgressDialog next = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, next);
        assertSame(second, next.getOwnerActivity());
        // Hiding must dismiss the dialog, not only hide it, so both of the checks below must hold.
        helper.hideProcessDialog();
        assertFalse(next.isShowing());
        assertTrue(shadowOf(next).hasBeenDismissed());
    }

    @Test
    public void seekBarStepsWithinItsMinimumAndMaximum() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The range 10 to 12 comes only from the custom attributes, so every value the listener
        // receives should fall inside it.
        SeekBarView bar = new SeekBarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.seekBarMin, "10").addAttribute(R.attr.seekBarMax, "12").build());
        List<Integer> changes = new ArrayList<>();
        bar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            public void onChange(int progress, int source) { changes.add(progress); }
            public void onStartTrackingTouch(int progress) { }
            public void onStopTrackingTouch(int progress) { }
        });
        // Three plus clicks and three minus clicks give 10 to 11 to 12, then a plus at the maximum
        // that reports nothing, then 11 and 10, then a minus at the minimum that reports nothing:
        // four changes in all.
        for (int id : new int[]{R.id.plusBtn, R.id.plusBtn, R.id.plusBtn, R.id.minusBtn, R.id.minusBtn, R.id.minusBtn}) {
            bar.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList(11, 12, 11, 10), changes);
    }
}
