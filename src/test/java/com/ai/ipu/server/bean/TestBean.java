/*
 * A test bean whose methods are invoked by name as data actions. They echo input, return a two-row
 * list, fail on purpose, create and destroy a session, count visits in context data, render pages,
 * and call another bean locally.
 */
package com.ai.ipu.server.bean;

import com.ai.ipu.server.frame.bean.AbstractBean;
import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.context.impl.DefaultContextData;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ai.ipu.server.servlet.ServletManager;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;

/**
 * 测试应用的Bean，由src/test/resources/server-data.xml配置
 */
public class TestBean extends AbstractBean {

	public IData echo(IData param) {
		return param;
	}

	public IDataset list(IData param) {
		IDataset list = new DatasetList();
		// Each row is built from JSON text. The tests expect the second row to keep ROW 2, and the
		// first row to carry the record count 2.
		list.add(new DataMap("{\"ROW\":1}"));
		list.add(new DataMap("{\"ROW\":2}"));
		return list;
	}

	public IData fail(IData param) throws Exception {
		throw new Exception("bean failed");
	}

	/** 登录：创建会话，上下文数据带USER */
	public IData login(IData param) throws Exception {
		IContextData contextData = new DefaultContextData();
		((IData) contextData).put("USER", param.getString("USER"));
		IData result = new DataMap();
		// createSession returns the new ID, which the client must send back as SESSION_ID on later
		// requests.
		result.put("SESSION_ID", AbstractSessionManager.getInstance().createSession(contextData));
		return result;
	}

	/** 校验后返回上下文数据，并修改上下文数据中的VISITS */
	public IData visit(IData param) throws Exception {
		IData contextData = (IData) getContextData();
		IData result = new DataMap();
		// The result copies the data before the increment, so each visit reports the previous
		// count. The first visit has no VISITS, and the second reports 1.
		result.putAll(contextData);
		// VISITS defaults to "0", so the first call stores 1. This put also marks the context data
		// dirty.
		contextData.put("VISITS", Integer.parseInt(contextData.getString("VISITS", "0")) + 1);
		return result;
	}

	public IData logout(IData param) throws Exception {
		// After logout, visits with the same session ID are answered as having no session object.
		AbstractSessionManager.getInstance().destorySession();
		return new DataMap();
	}

	/** 从Bean中输出页面 */
	public void page(IData param) throws Exception {
		if ("template".equals(param.getString("MODE"))) {
			// Both branches take the page name and the parameters as JSON text. Only MODE=template
			// goes through openTemplate.
			ServletManager.openTemplate("EchoPage", param.toString());
		} else {
			ServletManager.openPage("EchoPage", param.toString());
		}
	}

	/** 本地调用另一个Bean方法，并返回web根目录 */
	public IData local(IData param) throws Exception {
		// Goes through ServletManager by class and method name instead of calling echo directly.
		// The test expects A to come back, and WEB_ROOT to be the canonical src/test/webapp path
		// with a trailing slash.
		IData result = (IData) ServletManager.invokeLocal(TestBean.class.getName(), "echo", param);
		result.put("WEB_ROOT", ServletManager.getWebResourcePath());
		return result;
	}
}
