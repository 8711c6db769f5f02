/*
 * Caches DAO instances under a key made of the class name plus the joined connection pool names,
 * and creates each one by reflection on its first request. init is called on every lookup, whether
 * the DAO is cached or new. Failures are logged and rethrown as DBException or BaseException.
 */
package com.ai.ipu.server.db.dao;

import com.ai.ipu.basic.reflect.ClassUtil;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.BaseException;
import com.ailk.database.DBException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 数据库操作管理器，控制创建DAO实例对象及其引用。<br/>
 */
public class DaoManager {

	/**
	 * 日志
	 */
	private static final transient Logger LOG = Logger.getLogger(DaoManager.class);
	/**
	 * 存放DAO实例对象
	 */
	private static Map<String, IBaseDao> daos = new ConcurrentHashMap<String, IBaseDao>(100000);

	private DaoManager() {
	}

	/**
	 * 生成的DAO实例对象的key由类全名+连接池拼装为唯一标识
	 * 
	 * @param connNames
	 *            连接池名称,{@code null}或空字符串为默认连接池
	 * @throws DBException
	 *             创建实例失败
	 * @return 返回dao对象指定数据库连接池操作的实例
	 */
	public static final <Type extends IBaseDao> Type findDao(Class<Type> clazz, String... connNames) throws Exception {
		// join with no separator concatenates the names. For example, com.x.UserDao with pools crm
		// and bill gives the key com.x.UserDaocrmbill. With no pool names nothing is added to the
		// class name.
		String key = clazz.getName() + StringUtils.join(connNames);
		try {
			Type dao = (Type) daos.get(key);
			if (dao == null) {
				// Classes that ClassUtil reports as having such fields are reported through
				// MobileUtility.error before any reflection happens.
				if (ClassUtil.isExistField(clazz)) {
					MobileUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
				}
				// The pool names are passed to the constructor by reflection.
				dao = (Type) ReflectUtil.newInstance(clazz, connNames);
				daos.put(key, dao);
			}
			// Runs on each lookup, not only when the DAO is created.
			dao.init();

			return dao;

		} catch (InstantiationException e) {
			LOG.error("InstantiationException:", e);
			throw new DBException("daoinstance can not created[" + key + "]");
		} catch (IllegalAccessException e) {
			LOG.error("IllegalAccessException:", e);
			throw new DBException("daoinstance access exception[" + key + "]");
		} catch (Exception e) {
			LOG.error("Exception:", e);
			throw new BaseException(e);
		}
	}

}
