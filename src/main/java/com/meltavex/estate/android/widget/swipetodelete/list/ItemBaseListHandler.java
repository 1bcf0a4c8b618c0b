/*
 * Routes list interactions to the adapter attached to a ListView, choosing the call by the
 * adapter's runtime type. It handles ItemBaseListAdapter, LineItemBaseListAdapter, and a
 * HeaderViewListAdapter wrapping a LineItemBaseListAdapter, which ListView returns once headers or
 * footers are added. Each dispatch method returns quietly when the list or its adapter is null and
 * does nothing, or returns false, for any other adapter type. The gesture detector and the manager
 * call in with header-adjusted positions, the adapter calls back for delete clicks and for the
 * ListView, and subclasses implement onMenuItemClick.
 */
package com.meltavex.estate.android.widget.swipetodelete.list;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.meltavex.estate.android.widget.std.LineItemBaseListAdapter;

/**
 * Handlers for different item list interactions, e.g. delete item, taps on menu
 * items etc.
 */
public abstract class ItemBaseListHandler {
    /**
     * Set only in the constructor and may be null; each dispatch method checks for null before
     * use.
     */
    private ListView listView;

    public ItemBaseListHandler(ListView listView) {
        this.listView = listView;
    }

    /**
     * @return the listView
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * Returns false when there is no list or adapter, or when the adapter type is not matched.
     */
    public boolean hasMarkedItems() {
        if (listView == null || listView.getAdapter() == null) {
            return false;
        }

        if (listView.getAdapter() instanceof ItemBaseListAdapter) {
            return ((ItemBaseListAdapter) listView.getAdapter()).hasMarkedItems();
        } else if (listView.getAdapter() instanceof LineItemBaseListAdapter) {
            return ((LineItemBaseListAdapter) listView.getAdapter()).hasMarkedItems();
        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            if (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() instanceof LineItemBaseListAdapter) {
                return ((LineItemBaseListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).hasMarkedItems();
            }
        }

        return false;
    }

    /**
     * A tap toggles that row's menu. The position has already had header rows subtracted by the
     * caller.
     */
    public void onItemTapped(int position) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }

        if (listView.getAdapter() instanceof ItemBaseListAdapter) {
            ((ItemBaseListAdapter) listView.getAdapter()).toggleMenu(position);
        } else if (listView.getAdapter() instanceof LineItemBaseListAdapter) {
            ((LineItemBaseListAdapter) listView.getAdapter()).toggleMenu(position);
        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            if (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() instanceof LineItemBaseListAdapter) {
                ((LineItemBaseListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).toggleMenu(position);
            }
        }
    }

    /**
     * The two adapter families name removal differently: deleteItem on ItemBaseListAdapter and
     * removeItem on LineItemBaseListAdapter.
     */
    public void deleteItem(int position) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }

        if (listView.getAdapter() instanceof ItemBaseListAdapter) {
            ((ItemBaseListAdapter) listView.getAdapter()).deleteItem(position);
        } else if (listView.getAdapter() instanceof LineItemBaseListAdapter) {
            ((LineItemBaseListAdapter) listView.getAdapter()).removeItem(position);
        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            if (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() instanceof LineItemBaseListAdapter) {
                ((LineItemBaseListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).removeItem(position);
            }
        }
    }

    /**
     * When marked is true the item is marked for delete. When it is false the mark is removed,
     * through unmarkDelete or cancelDelete depending on the adapter.
     */
    public void setItemMarked(boolean marked, int position) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }

        if (marked) {
            if (listView.getAdapter() instanceof ItemBaseListAdapter) {
                ((ItemBaseListAdapter) listView.getAdapter()).markForDelete(position);
            } else if (listView.getAdapter() instanceof LineItemBaseListAdapter) {
                ((LineItemBaseListAdapter) listView.getAdapter()).markForDelete(position);
            } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                if (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() instanceof LineItemBaseListAdapter) {
                    ((LineItemBaseListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).markForDelete(position);
                }
            }
        } else {
            if (listView.getAdapter() instanceof ItemBaseListAdapter) {
                ((ItemBaseListAdapter) listView.getAdapter()).unmarkDelete(position);
            } else if (listView.getAdapter() instanceof LineItemBaseListAdapter) {
                ((LineItemBaseListAdapter) listView.getAdapter()).cancelDelete(position);
            } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                if (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() instanceof LineItemBaseListAdapter) {
                    ((LineItemBaseListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).cancelDelete(position);
                }
            }
        }
    }

    /**
     * Removes every marked item, through deleteMarkedItems or removeMarkedItems depending on the
     * adapter.
     */
    public void deleteMarkedItems() {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }

        if (listView.getAdapter() instanceof ItemBaseListAdapter) {
            ((ItemBaseListAdapter) listView.getAdapter()).deleteMarkedItems();
        } else if (listView.getAdapter() instanceof LineItemBaseListAdapter) {
            ((LineItemBaseListAdapter) listView.getAdapter()).removeMarkedItems();
        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            if (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() instanceof LineItemBaseListAdapter) {
                ((LineItemBaseListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).removeMarkedItems();
            }
        }
    }

    /**
     * Receives the row position and the tapped button's tag string.
     */
    public abstract void onMenuItemClick(int position, String tag);
}
