/*
 * Callback that receives the contact item of a clicked drawer entry.
 */
package com.meltavex.estate.uikit.recent.util;

import com.meltavex.estate.uikit.contact.core.item.ChatDrawerContactItem;

/**
 * 抽屉item点击响应
 */
public interface DrawerItemClk {
   public void onItemClick(ChatDrawerContactItem contactItem);
}
