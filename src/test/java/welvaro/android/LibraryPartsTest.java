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
import org.robolectric.shadows.ShadowDialog;

import welvaro.android.helper.ProgressDialogHelper;
import welvaro.android.ui.component.expandlist.CustomExpandableListAdapter;
import welvaro.android.ui.component.expandlist.CustomExpandableListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list that keeps one group open and the one progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void clickingAGroupLeavesOnlyThatGroupOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomExpandableListView list = new CustomExpandableListView(activity);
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
        list.expandGroup(0);
        list.performItemClick(null, list.getFlatListPosition(CustomExpandableListView.getPackedPositionForGroup(2)), 2);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(2));
        list.performItemClick(null, list.getFlatListPosition(CustomExpandableListView.getPackedPositionForGroup(2)), 2);
        assertTrue(list.isGroupExpanded(2));
    }

    @Test
    public void oneProgressDialogIsShownUpdatedAndHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialogHelper helper = ProgressDialogHelper.getInstance();
        helper.showProgressDialog(activity, "Loading");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", shadowOf(dialog).getMessage().toString());
        helper.setMessage("Half");
        assertEquals("Half", shadowOf(dialog).getMessage().toString());
        helper.hideProcessDialog();
        assertFalse(dialog.isShowing());
        helper.showProgressDialog(activity, "Again");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        helper.hideProcessDialog();
    }
}
