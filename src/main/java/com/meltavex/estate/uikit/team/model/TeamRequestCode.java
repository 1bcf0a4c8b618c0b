package com.meltavex.estate.uikit.team.model;

/**
 * 从系统其他组件调用群组相关功能请求值定义。
 */
public interface TeamRequestCode {
}
