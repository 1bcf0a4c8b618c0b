package com.meltavex.estate.uikit.team.model;

/**
 * 群的附加信息定义
 */
public interface TeamExtras {
}
