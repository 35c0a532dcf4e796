package net.miredex.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface which helps with the showing the child elements in the Shopping
 * List Expandable List View.
 * 
 * 
 */
public interface IDisplayViewElement {

    /**
     * Method that gets the number of child rows to be displayed in the list.
     * 
     * @return a number >= 0 indicating the number of children to be displayed.
     *         Return less than zero indicating there are no child items.
     */
    int getItemCount();

    /**
     * Method that gets the name of this collection of child items.
     * 
     * @return the name of the collection.
     */
    String getName();

    /**
     * Method used to show the text of the child row in the list.
     * 
     * @param position
     *            the position of child element in the collection that should be
     *            displayed on the screen.
     * @param v
     *            the view that could potentially be reused.
     * @param inflater
     *            the layoutInflater that could be used to inflate the view.
     * @return a view which will be used by the list to render the child item.
     */
    View getView(int position, View v, ViewGroup group,
            LayoutInflater inflater);

    /**
     * Method to return the name of the parent group to which these items belong
     * to.
     * 
     * @param groupPosition
     *            the position of the group.
     * @param isExpanded
     *            if true the group is expanded, false otherwise.
     * @param convertView
     *            the convert view that could be re-used.
     * @param parent
     *            the parent view group.
     * @param inflater
     *            the layout inflater that may be used to inflate a view.
     * @return the group view that is used by the list view.
     */
    View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent, LayoutInflater inflater);

    /**
     * Method to get the child object at the given position.
     * 
     * @param position
     *            the position of the item in the collection.
     * @return the object in the collection.
     */
    Object getItem(int position);

    /**
     * Method to return the actual resource id of the view object.
     * 
     * @return the resource id displayed by the List View.
     */
    int getResourceId();

    /**
     * Method that returns true if the child items of the group are selectable.
     * 
     * @return true if items are enabled.
     */
    boolean isChildSelectable();

    /**
     * Returns an id for the child item at the given position.
     */
    int getItemID(int position);
}
