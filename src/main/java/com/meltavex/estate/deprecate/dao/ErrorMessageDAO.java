package com.meltavex.estate.deprecate.dao;

/**
 * 错误消息
 */
public class ErrorMessageDAO implements DAO {
}
