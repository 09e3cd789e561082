# Stand-in for tests: the manager's report web pages on 127.0.0.1:19620 for the report mailing.
# POST /final/servlet/com.eg.ErSchedulerdummy?throughSchedule=true            -> opens a session, answers its id (one line)
# POST /final/servlet/com.eg.ErSchedulerdummy;jsessionid=<id>?throughSchedule=true
#      body: a Java-serialized String "name=value&..."                     -> keeps those parameters in the session
# GET  /final/<report path>[;jsessionid=<id>]?<query>                        -> the report page: one table row (40px high)
#      per parameter, those kept in the session first, then those of the query; an unknown session gives a short
#      "session expired" page instead.
import html, secrets, struct, sys, threading, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sessions = {}
lock = threading.Lock()


def java_string(body):
    """The String of a Java serialization stream holding one String object."""
    if body[:4] != b'\xac\xed\x00\x05':
        raise ValueError('not a Java serialization stream')
    tag = body[4]
    if tag == 0x74:
        n = struct.unpack('>H', body[5:7])[0]
        return body[7:7 + n].decode('utf-8', 'replace')
    if tag == 0x7c:
        n = struct.unpack('>Q', body[5:13])[0]
        return body[13:13 + n].decode('utf-8', 'replace')
    raise ValueError('no String in the stream')


def split_path(raw):
    path, _, query = raw.partition('?')
    path, _, sid = path.partition(';jsessionid=')
    return path, (sid or None), query


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, text, ctype='text/plain; charset=utf-8'):
        data = text.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        path, sid, _ = split_path(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if path != '/final/servlet/com.eg.ErSchedulerdummy':
            return self.reply(404, 'not found\n')
        try:
            params = java_string(body)
        except ValueError as e:
            return self.reply(400, '%s\n' % e)
        with lock:
            if sid is None:
                sid = secrets.token_hex(16)
                sessions[sid] = []
            elif sid not in sessions:
                return self.reply(403, 'unknown session\n')
            sessions[sid] += [tuple(p.split('=', 1)) for p in params.split('&') if '=' in p]
        self.reply(200, sid + '\n')

    def do_GET(self):
        path, sid, query = split_path(self.path)
        if not path.startswith('/final/'):
            return self.reply(404, 'not found\n')
        rows = []
        if sid is not None:
            with lock:
                if sid not in sessions:
                    return self.reply(200, '<html><body><p>Session expired</p></body></html>', 'text/html; charset=utf-8')
                rows += [('session', k, v) for k, v in sessions[sid]]
        rows += [('query', k, v) for k, v in urllib.parse.parse_qsl(query, keep_blank_values=True)]
        cells = ''.join('<tr style="height:40px"><td>%s</td><td>%s</td><td>%s</td></tr>'
                        % tuple(html.escape(x) for x in r) for r in rows)
        self.reply(200, '<html><head><title>Report %s</title></head><body><h1>Report %s</h1>'
                   '<table border="1" style="width:100%%">%s</table></body></html>'
                   % (html.escape(path), html.escape(path), cells), 'text/html; charset=utf-8')

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.log_date_time_string(), fmt % args))


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 19620), Handler).serve_forever()
