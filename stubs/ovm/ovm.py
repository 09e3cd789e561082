# Stand-in for tests: an Oracle VM Manager web-services endpoint (http://127.0.0.1:17002/ovm/core/wsapi/rest,
# XML) answering the calls the discovery makes (login, server pools, servers, logout) from the pools below.
import base64, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape

USER, PASSWORD = "admin", "ovmpass"
BASE = "/ovm/core/wsapi/rest"
SERVERS = {  # id -> (name, run state, management IP)
    "0004fb00000300001": ("ovs-01", "RUNNING", "10.50.0.31"),
    "0004fb00000300002": ("ovs-02", "RUNNING", "10.50.0.32"),
    "0004fb00000300003": ("ovs-03", "STOPPED", "10.50.0.33"),
    "0004fb00000300004": ("ovs-04", "STARTING", "10.50.0.34"),
}
POOLS = {"pool-prod": ["0004fb00000300001", "0004fb00000300002", "0004fb00000300003"], "pool-test": ["0004fb00000300004"]}
sessions = set()


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *a):
        pass

    def reply(self, code, body="", headers=()):
        data = ('<?xml version="1.0" encoding="UTF-8"?>' + body).encode() if body else b""
        self.send_response(code)
        self.send_header("Content-Type", "application/xml")
        self.send_header("Content-Length", str(len(data)))
        for h in headers:
            self.send_header(*h)
        self.end_headers()
        self.wfile.write(data)

    def session(self):
        return (self.headers.get("Cookie") or "").replace("JSESSIONID=", "")

    def do_POST(self):
        if self.path == BASE + "/login":
            auth = self.headers.get("Authorization", "")
            if not auth.startswith("Basic ") or base64.b64decode(auth[6:]).decode() != USER + ":" + PASSWORD:
                return self.reply(401, "<error>Invalid user name or password</error>")
            sid = uuid.uuid4().hex
            sessions.add(sid)
            return self.reply(200, "<loginResult>ok</loginResult>", [("Set-Cookie", "JSESSIONID=%s; Path=/ovm" % sid)])
        if self.path == BASE + "/logout":
            sessions.discard(self.session())
            return self.reply(200)
        self.reply(404)

    def do_GET(self):
        if self.session() not in sessions:
            return self.reply(401, "<error>Not logged in</error>")
        if self.path == BASE + "/ServerPool":
            return self.reply(200, "<serverPools>%s</serverPools>" % "".join(
                "<serverPool><id>%s</id><name>%s</name><serverIds>%s</serverIds></serverPool>" % (
                    escape(p), escape(p), "".join("<id>%s</id>" % s for s in ids)) for p, ids in POOLS.items()))
        sid = self.path[len(BASE + "/Server/"):] if self.path.startswith(BASE + "/Server/") else None
        if sid in SERVERS:
            name, state, ip = SERVERS[sid]
            return self.reply(200, "<server><id>%s</id><name>%s</name><serverRunState>%s</serverRunState><ipAddress>%s</ipAddress></server>"
                              % (sid, escape(name), state, ip))
        self.reply(404, "<error>no such object</error>")


ThreadingHTTPServer(("127.0.0.1", 17002), Handler).serve_forever()
