package com.meltavex.estate.uikit.contact.core.item;

/**
 * 通讯录页面的list中的item
 */

public abstract class AbsContactItem {

}
