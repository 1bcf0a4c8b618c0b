package com.meltavex.estate.deprecate.debugtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The server list of the debug config screen is read from the shipped debug_config.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerItemsTest {
    private static final String CONFIG = new File("src/main/assets/debug_config.xml").getAbsolutePath();

    @Test
    public void serverCategoryGivesEachServerAsASelectableRow() {
        ServerItems items = ServerItems.create("homethy_server", CONFIG);

        assertEquals(2, items.getItems().size());
        assertEquals("Local backend", items.getItems().get(0).getTag());
        assertEquals("http://127.0.0.1:8080/", items.getItems().get(0).getDisplayText());
    }

    @Test
    public void unknownCategoryOrMissingFileLoadsNothing() {
        assertTrue(ServerItems.create("no_such_category", CONFIG).getItems().isEmpty());
        assertTrue(ServerItems.create("homethy_server", CONFIG + ".missing").getItems().isEmpty());
    }
}
