/*
 * Serializable id-and-name pair used in an ActionTemplate's add and delete item arrays.
 */
package com.meltavex.estate.android.network.entity;

import java.io.Serializable;

public class ActionTemplateItem implements Serializable {
    public long id;
    public String name;
}
