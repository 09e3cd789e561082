# Stand-in for tests: an XtremIO XMS REST API (http://127.0.0.1:18445/api/json/v2) answering the calls
# the discovery makes (XMS type list, XMS details, cluster list; Basic auth) from the clusters below.
import base64, json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

USER, PASSWORD = "admin", "xmspass"
XMS = {"1": {"name": "xms-01", "restapi-protocol-version": "2.1", "sw-version": "4.0.25-27"}}
CLUSTERS = ["xbrick-01", "xbrick-02"]


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *a):
        pass

    def reply(self, code, obj):
        data = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Basic ") or base64.b64decode(auth[6:]).decode() != USER + ":" + PASSWORD:
            return self.reply(401, {"message": "Unauthorized", "error_code": 401})
        base = "http://" + self.headers.get("Host", "127.0.0.1:18445") + "/api/json/v2/types/"
        path = self.path.rstrip("/")
        if path == "/api/json/v2/types/xms":
            return self.reply(200, {"xmss": [{"href": base + "xms/" + i, "name": x["name"]} for i, x in XMS.items()],
                                    "links": [{"href": base + "xms", "rel": "self"}]})
        if path.startswith("/api/json/v2/types/xms/") and path.rsplit("/", 1)[1] in XMS:
            return self.reply(200, {"content": XMS[path.rsplit("/", 1)[1]]})
        if path == "/api/json/v2/types/clusters":
            return self.reply(200, {"clusters": [{"href": base + "clusters/%d" % (i + 1), "name": c} for i, c in enumerate(CLUSTERS)]})
        self.reply(400, {"message": "bad_request", "error_code": 400})


ThreadingHTTPServer(("127.0.0.1", 18445), Handler).serve_forever()
