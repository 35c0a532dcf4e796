/*
 * Drives an expandable list from a list of IDisplayViewElement objects, each acting as one group
 * that supplies its own child count, child IDs and child views. Group headers come from the
 * element itself, and when it returns no view a plain text row showing the element's name is used
 * instead. Expand and collapse callbacks record group names in a set, and
 * getExpandedGroupPositions maps those names back to positions in the current list, so after
 * setElements a caller can re-expand the same groups even if their positions changed.
 */
package net.miredex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.miredex.FestivalFoods.R;
import net.miredex.ui.common.IDisplayViewElement;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class DisplayViewElementAdapter extends BaseExpandableListAdapter {

        private ArrayList<IDisplayViewElement> elements;
        private LayoutInflater layoutInflater;
        // expanded groups are tracked by name so they survive a change of elements
        private Set<String> expandedGroups =  new HashSet<String>();

        public DisplayViewElementAdapter(ArrayList<IDisplayViewElement> _elements, Context _context) {
                elements = _elements;
                layoutInflater = LayoutInflater.from(_context);
        }

        public Object getChild(int groupPosition, int childPosition) {
                return getGroup(groupPosition).getItem(childPosition);
        }

        /**
         * Returns 0 when no element sits at the given group position.
         */
        public long getChildId(int groupPosition, int childPosition) {
                long elementID = 0;
                IDisplayViewElement parentElement = getGroup(groupPosition);

                if(parentElement != null)
                        elementID = parentElement.getItemID(childPosition);

                return elementID;
        }

        /**
         * The element receives a null parent rather than the list's parent view, together with the
         * adapter's shared inflater; a missing group yields a null view.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                View view = null;
                IDisplayViewElement element = getGroup(groupPosition);

                if(element != null)
                        view = element.getView(childPosition, convertView, null, layoutInflater);

                return view;
        }

        public int getChildrenCount(int groupPosition) {
                int count = 0;
                IDisplayViewElement element = getGroup(groupPosition);

                if(element != null)
                        count = element.getItemCount();

                return count;
        }

        public IDisplayViewElement getGroup(int groupPosition) {
                return Utilities.getItemAtIndex(elements, groupPosition);
        }

        public int getGroupCount() {
                int groupCount = 0;
                if(elements != null)
                        groupCount = elements.size();
                return groupCount;
        }

        /**
         * The position itself is used as the group ID.
         */
        public long getGroupId(int groupPosition) {
                return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                IDisplayViewElement parentElement = getGroup(groupPosition);
                View view = parentElement.getGroupView(groupPosition, isExpanded, convertView, parent, layoutInflater);

                if(view == null) {
                        TextView groupTextView = null;

                        // A recycled view is reused only when its class is exactly TextView, so
                        // subclasses and views from element-supplied layouts lead to a fresh
                        // inflation.
                        if(convertView != null && convertView.getClass() == TextView.class )
                                groupTextView = (TextView) convertView;
                        else
                                groupTextView = (TextView) this.layoutInflater.inflate(R.layout.recipegroup, null);

                        Utilities.setValue(groupTextView, parentElement.getName());

                        view = groupTextView;
                }
                return view;
        }

        public boolean hasStableIds() {
                return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
        }

        /**
         * A name not in the set is ignored, so the message is logged only for real removals.
         */
        public void onGroupCollapsed(int groupPosition) {
                String groupName = elements.get(groupPosition).getName();
                if (expandedGroups.contains(groupName)) {
                        expandedGroups.remove(groupName);
                        Utilities.LogMessage("The group " + groupName + " has been removed from the Expansion Group");
                }
        }

        /**
         * Adding a name already present leaves the set unchanged, but the message is logged
         * anyway.
         */
        public void onGroupExpanded(int groupPosition) {
                String groupName = elements.get(groupPosition).getName();
                expandedGroups.add(groupName);
                Utilities.LogMessage("The group " + groupName + " has been added to the Expansion Group");
        }

        public ArrayList<Integer> getExpandedGroupPositions() {
                Utilities.LogMessage("Begin getExpandedGroupPositions()");

                // Example: with expanded names Soups and Bread and elements named Bread, Cake,
                // Soups, the result holds 2 and 0 in the set's iteration order, which a HashSet
                // does not fix; names absent from the list are skipped, and only the first element
                // with a matching name counts.
                ArrayList<Integer> output = new ArrayList<Integer>();

                if(Utilities.hasData(expandedGroups)) {

                        // The set's contents are built into a message only when
                        // Constants.isLoggingActive is on.
                        if(Constants.isLoggingActive) {
                                String display = "Contents of ExpandedGroups: ";
                                for (String group: expandedGroups)
                                        display += group + " ";
                                Utilities.LogMessage(display);
                        }

                        for(String expandedGroup: expandedGroups) {
                                for(int iterator = 0; iterator < elements.size(); iterator++) {
                                        IDisplayViewElement element = elements.get(iterator);
                                        if(element.getName().compareTo(expandedGroup) == 0){
                                                output.add(iterator);
                                                break;
                                        }
                                }
                        }
                }
                Utilities.LogMessage("End getExpandedGroupPositions()");

                return output;
        }

        /**
         * The expanded-name set survives this swap, which is what lets getExpandedGroupPositions
         * find the same groups in the new list.
         */
        public void setElements(ArrayList<IDisplayViewElement> newElements) {
                elements = newElements;
        }

}
