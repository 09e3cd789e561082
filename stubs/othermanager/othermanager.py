# Stand-in for the other manager of a cluster, for the alarm trap tests (EgSnmpTrap event-ID sync):
# GET  /final/servlet/com.eg.upload     answers 200 (the manager is running)
# POST /final/servlet/com.eg.SnmpIDdata stores the posted body (a Java-serialized Hashtable of event IDs)
#                                        in /tmp/eg-othermanager/SnmpIDdata.ser and answers 200 "OK"
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STORE = "/tmp/eg-othermanager"

class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body=b""):
        self.send_response(code)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.reply(200 if self.path.split("?")[0] == "/final/servlet/com.eg.upload" else 404)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        if self.path.split("?")[0] != "/final/servlet/com.eg.SnmpIDdata":
            return self.reply(404)
        tmp = os.path.join(STORE, "SnmpIDdata.ser.tmp")
        with open(tmp, "wb") as f:
            f.write(body)
        os.chmod(tmp, 0o644)
        os.replace(tmp, os.path.join(STORE, "SnmpIDdata.ser"))
        self.reply(200, b"OK\n")

    def log_message(self, fmt, *args):
        pass

os.makedirs(STORE, exist_ok=True)
os.chmod(STORE, 0o777)
ThreadingHTTPServer(("127.0.0.1", 18162), Handler).serve_forever()
