-- 测试用标签处理脚本：htmlparse由tags.lua转换html，出错时报告给监视器并返回nil
local monitor

function setMonitor(m)
	monitor = m
end

function setPackagePath(path)
	package.path = path .. "/?.lua;" .. package.path
end

function htmlparse(html)
	local ok, result = xpcall(function()
		return require("tags").transform(html)
	end, function(e)
		monitor:setError(tostring(e))
		monitor:setTrace(debug.traceback())
	end)
	if ok then
		return result
	end
	return nil
end
