-- Stand-in for the app's XMPP server (talk.messaging.example): Debian's prosody, run by stubs/start without systemd.
-- Paths: the run directory is <repo>/target/stubs (or $STUBS_RUN), found from this file's own location.
local here = debug.getinfo(1, "S").source:gsub("^@", "")
if here:sub(1, 1) ~= "/" then here = ENV_PWD .. "/" .. here end
local root = here:gsub("/stubs/prosody/[^/]*$", "")
local run = ENV_STUBS_RUN or (root .. "/target/stubs")

run_as_root = true
pidfile = run .. "/prosody.pid"
data_path = run .. "/prosody-data"
log = { info = run .. "/prosody.log"; error = run .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
-- no server-to-server, no HTTP, no direct TLS port
s2s_ports = {}
c2s_direct_tls_ports = {}
http_ports = {}
https_ports = {}

plugin_paths = { root .. "/stubs/prosody" }
modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "vcard_legacy"; "ping"; "register"; "offline"; "posix"; "admin_shell"; "sasl_condition_only";
}
modules_disabled = { "s2s" }

-- TLS required on c2s; PLAIN allowed only inside TLS (Smack 4.0.7 has no SCRAM)
c2s_require_encryption = true
allow_unencrypted_plain_auth = false
authentication = "internal_plain"
storage = "internal"

-- in-band registration only from this machine
allow_registration = true
registration_whitelist = { "127.0.0.1", "::1" }
whitelist_registration_only = true
min_seconds_between_registrations = 0

admin_socket = run .. "/prosody.sock"
certificates = run .. "/tls"
ssl = {
	certificate = run .. "/tls/server.crt";
	key = run .. "/tls/server.key";
}

VirtualHost "talk.messaging.example"
