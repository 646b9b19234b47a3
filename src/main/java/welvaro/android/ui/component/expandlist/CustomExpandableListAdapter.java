package welvaro.android.ui.component.expandlist;

import android.widget.BaseExpandableListAdapter;

/**
 * The adapter that CustomExpandableListView takes; the list's owner supplies the groups and
 * children.
 */
public abstract class CustomExpandableListAdapter extends BaseExpandableListAdapter {
}
