local tags = {}

function tags.transform(html)
	if html:find("FAIL_TAG", 1, true) then
		error("tag failed")
	end
	return (html:gsub("<p>", "<p class=\"tag\">"))
end

return tags
