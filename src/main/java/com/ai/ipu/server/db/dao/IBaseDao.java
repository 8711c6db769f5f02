/*
 * The DAO contract is a single setup hook, which may fail with any checked exception.
 */
package com.ai.ipu.server.db.dao;

/**
 * DAO接口，由DaoManager创建并初始化
 */
public interface IBaseDao {
	void init() throws Exception;
}
