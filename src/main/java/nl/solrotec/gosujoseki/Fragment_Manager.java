/*
 * Keeps a navigation history of board fragments as a stack, with at most one entry per activity
 * group id. Adding a fragment for a group drops that group's old entry and puts the new one on
 * top. previous_component reads the entry below the top without removing anything, so calling it
 * before previous_fragment yields the component being returned to. Both need the two entries that
 * has_previous checks for.
 */
package nl.solrotec.gosujoseki;

import game.enums.Component;

import java.util.ArrayList;
import java.util.List;

class Fragment_Manager
{
    private final List<History_Tuple> history;

    Fragment_Manager()
    { history = new ArrayList<>(); }

    boolean has_previous()
    {
        return history.size() > 1; // Current Fragment, and a previous one
    }

    void add_fragment(Component activity, Fragment_Board fragment)
    {
        // Remove existing history of same type (replace)
        int id = find_activity(activity);
        if(id >= 0)
            history.remove(id);

        // The group key comes from Component.get_id, while the Component itself is kept for
        // previous_component.
        history.add(new History_Tuple(activity.get_id(), fragment, activity));
    }

    // Remove top of history stack, return previous fragment
    Fragment_Board previous_fragment()
    {
        // Pops the current entry and returns the new top; this needs at least two entries, as
        // has_previous reports.
        history.remove(history.size()-1);
        return history.get(history.size()-1).fragment;
    }

    // Return previous Component
    Component previous_component()
    {
        return history.get(history.size()-2).type;
    }

    private int find_activity(Component activity)
    {
        for(int x = 0; x < history.size(); ++x)
        {
            // Groups are compared by Component.get_id, so components that share an id replace each
            // other.
            if(history.get(x).activity_group == activity.get_id())
                return x;
        }

        return -1;
    }

    private class History_Tuple
    {
        final Component type;
        final Fragment_Board fragment;
        final int activity_group;

        private History_Tuple(int activity_group, Fragment_Board fragment, Component type)
        {
            this.type = type;
            this.fragment = fragment;
            this.activity_group = activity_group;
        }
    }
}
