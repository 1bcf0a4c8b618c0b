/*
 * A debug item list whose base-class filePath holds the given server name and whose contents come
 * from loading the named category.
 */
package com.meltavex.estate.deprecate.debugtools;

public class ServerItems extends DebugInfoItems {
    public final String label = "ServerItems";

    private ServerItems(String serverName) {
        filePath = serverName;
    }

    /**
     * The category is loaded immediately, so the returned items are ready to show.
     */
    public static ServerItems create(String category, String serverName) {
        ServerItems items = new ServerItems(serverName);
        items.loadCategory(category);
        return items;
    }

}
