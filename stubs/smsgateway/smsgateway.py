# Stand-in for tests: the HTTP SMS gateway that EgSms posts to ([SMS_SETTINGS] SmsGatewayUrl).
# POST /sms  form fields "to" and "text" (application/x-www-form-urlencoded, UTF-8): appends one line
#            "<to><TAB><text>" to the message log (backslash, tab and newline in the text written as
#            \\, \t and \n) and answers 200 "queued"; 400 when a field is missing or empty
# GET  /sms  answers how many messages the log holds
# The message log is the first argument (default /tmp/eg-smsgateway/sms.log); the port the second.
import os
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LOG = sys.argv[1] if len(sys.argv) > 1 else '/tmp/eg-smsgateway/sms.log'
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, text):
        body = text.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path.split('?')[0] != '/sms':
            return self.reply(404, 'not found\n')
        with lock, open(LOG, encoding='utf-8') as f:
            self.reply(200, '%d messages\n' % sum(1 for _ in f))

    def do_POST(self):
        form = self.rfile.read(int(self.headers.get('Content-Length', '0'))).decode('utf-8')
        if self.path.split('?')[0] != '/sms':
            return self.reply(404, 'not found\n')
        fields = dict(urllib.parse.parse_qsl(form))
        to, text = fields.get('to', '').strip(), fields.get('text', '')
        if not to or not text:
            return self.reply(400, 'to and text are required\n')
        text = text.replace('\\', '\\\\').replace('\t', '\\t').replace('\r', '').replace('\n', '\\n')
        with lock, open(LOG, 'a', encoding='utf-8') as f:
            f.write('%s\t%s\n' % (to, text))
        self.reply(200, 'queued\n')

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.log_date_time_string(), fmt % args))


os.makedirs(os.path.dirname(LOG), exist_ok=True)
open(LOG, 'a').close()
os.chmod(LOG, 0o644)
ThreadingHTTPServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 19650), Handler).serve_forever()
