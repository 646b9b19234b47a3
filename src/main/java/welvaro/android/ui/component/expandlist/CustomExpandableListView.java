/*
 * An ExpandableListView that opens one group at a time when groups are clicked. Every group click
 * collapses each group, counted through the adapter, and then expands the clicked one. Each
 * constructor stores the context and installs this click handler.
 */
package welvaro.android.ui.component.expandlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView {

    private Context context;

    public CustomExpandableListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    private void init() {
        // Returning true consumes the click, so the default expand/collapse toggle never runs.
        // Clicking a group that is already open therefore collapses it and reopens it, leaving it
        // open.
        this.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                collapseAllGroup();
                expandGroup(groupPosition);
                return true;
            }
        });
    }

    private void collapseAllGroup() {
        // The cast requires the adapter to be a CustomExpandableListAdapter. If no adapter is set,
        // nothing is collapsed.
        CustomExpandableListAdapter listAdapter = (CustomExpandableListAdapter) this.getExpandableListAdapter();
        if (listAdapter != null) {
            int groupCount = listAdapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                collapseGroup(i);
            }
            listAdapter.notifyDataSetChanged();
        }
    }
}
