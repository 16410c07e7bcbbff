-- Sends SASL <failure/> with its condition only: Smack 4.0.7, the app's XMPP library, takes the last child of
-- <failure/> as the condition, so prosody's added <text/> would hide <not-authorized/> from the app.
local filters = require "util.filters";

local xmlns_sasl = "urn:ietf:params:xml:ns:xmpp-sasl";

local function drop_text(stanza)
	if stanza.name == "failure" and stanza.attr.xmlns == xmlns_sasl then
		stanza:maptags(function (tag)
			if tag.name == "text" then
				return nil;
			end
			return tag;
		end);
	end
	return stanza;
end

local function add_filter(session)
	filters.add_filter(session, "stanzas/out", drop_text);
end

filters.add_filter_hook(add_filter);

function module.unload()
	filters.remove_filter_hook(add_filter);
end
