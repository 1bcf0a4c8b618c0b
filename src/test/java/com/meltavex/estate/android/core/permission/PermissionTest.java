package com.meltavex.estate.android.core.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PermissionTest {

    @Test
    public void decodeDropsUnknownValuesAndEncodeJoinsInOrder() {
        Permission[] decoded = Permission.decode("DELETE_LEAD,NO_SUCH,MANAGE_TEAM");
        assertArrayEquals(new Permission[]{Permission.DELETE_LEAD, Permission.MANAGE_TEAM}, decoded);
        assertEquals("DELETE_LEAD,MANAGE_TEAM", Permission.encode(decoded));
    }
}
