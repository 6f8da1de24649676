-- Prosody for the app's XMPP side (core/XmppConnectionManager: service and host
-- "messenger.example", port 5222, TLS required). Loopback only. Started by servers/start.sh,
-- which makes the certificate this file names; everything it writes stays in target/servers/.

-- Paths are taken from where this file lies (servers/ in the checkout), so prosody and
-- prosodyctl find the same data with nothing but --config.
local here = debug.getinfo(1, "S").source:gsub("^@", ""):gsub("[^/]*$", "")
if here == "" then here = "./" end
local out = here .. "../target/servers/"

run_as_root = true
data_path = out .. "prosody-data"
pidfile = out .. "prosody.pid"
log = {
	{ levels = { min = "info" }, to = "file", filename = out .. "prosody.log" };
}

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
c2s_require_encryption = true

-- No server-to-server, no HTTP, no in-band registration: accounts are made by the backend
-- stand-in (stubs/backend/server.py) or by a test with prosodyctl.
modules_enabled = {
	"roster";   -- friend list, presence subscriptions
	"saslauth";
	"tls";
	"disco";
	"presence";
	"vcard";    -- vcard-temp: names, status text, pictures
	"ping";
	"smacks";   -- stream management and resumption, which the connection turns on
}
modules_disabled = { "s2s"; "s2s_auth_certs"; "register" }
allow_registration = false

authentication = "internal_hashed"
storage = "internal"

certificates = out
ssl = {
	certificate = out .. "server.crt";
	key = out .. "server.key";
}

VirtualHost "messenger.example"
