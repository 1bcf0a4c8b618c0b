package com.meltavex.estate.deprecate.net;

/**
 * 网络请求接口 Provider，按项目扩展
 */
public interface INetProvider {
}
