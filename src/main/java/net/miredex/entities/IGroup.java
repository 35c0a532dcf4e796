package net.miredex.entities;

/**
 * A named group with a numeric ID, such as a brand.
 */
public interface IGroup {



    /**
     * The unique group ID
     *
     * @see getGroupName
     *
     */
    int getGroupID();

    /**
     * Returns the human readable name of the group.
     *
     * @see getGroupID
     */
    String getGroupName();
}
