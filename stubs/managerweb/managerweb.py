# Stand-in for tests: the manager web application's alert servlet that the watchdog (EgCheckManager) polls.
# POST /final/servlet/com.eg.EgManagerAlertServlet
#     manager up:   200 and four lines: the manager's database state (OK, or CONNECTIONFAILED when its
#                   database is down), its init state, the manager init state, needMgrRestart=true|false
#     manager down: 503 (the watchdog then treats the manager as not running)
# GET  /control        answers the current state, e.g. "manager=up db=up restart=false"
# POST /control        form fields manager=up|down, db=up|down, restart=true|false (any subset) set the state
#                      that the servlet reports; answers the new state
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SERVLET = '/final/servlet/com.eg.EgManagerAlertServlet'
ALLOWED = {'manager': ('up', 'down'), 'db': ('up', 'down'), 'restart': ('true', 'false')}
state = {'manager': 'up', 'db': 'up', 'restart': 'false'}
lock = threading.Lock()


def describe():
    return ' '.join('%s=%s' % (k, state[k]) for k in ('manager', 'db', 'restart')) + '\n'


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, text):
        body = text.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path.split('?')[0] != '/control':
            return self.reply(404, 'not found\n')
        with lock:
            self.reply(200, describe())

    def do_POST(self):
        form = self.rfile.read(int(self.headers.get('Content-Length', '0'))).decode('utf-8')
        path = self.path.split('?')[0]
        if path == '/control':
            changes = dict(urllib.parse.parse_qsl(form))
            for k, v in changes.items():
                if k not in ALLOWED or v not in ALLOWED[k]:
                    return self.reply(400, 'bad setting %s=%s\n' % (k, v))
            with lock:
                state.update(changes)
                return self.reply(200, describe())
        if path != SERVLET:
            return self.reply(404, 'not found\n')
        with lock:
            if state['manager'] == 'down':
                return self.reply(503, 'manager not running\n')
            self.reply(200, '%s\ninitialized\ninitialized\nneedMgrRestart=%s\n'
                       % ('OK' if state['db'] == 'up' else 'CONNECTIONFAILED', state['restart']))

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.log_date_time_string(), fmt % args))


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 19640), Handler).serve_forever()
