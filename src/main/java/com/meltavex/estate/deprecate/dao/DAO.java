package com.meltavex.estate.deprecate.dao;

/**
 * 数据访问对象
 */
public interface DAO {
}
