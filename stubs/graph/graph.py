# Stand-in for the tests of the Microsoft Graph mail service (not the real one): takes the OAuth2
# client-credentials token request and users/<user>/sendMail, and hands each mail to an SMTP server.
# Usage: graph.py <port> <smtp host> <smtp port> <apps file>
import base64, json, secrets, smtplib, sys, urllib.parse
from email.message import EmailMessage
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT, SMTP_HOST, SMTP_PORT, APPS = int(sys.argv[1]), sys.argv[2], int(sys.argv[3]), sys.argv[4]
apps = set()
for line in open(APPS):
    if line.strip() and not line.startswith('#'):
        apps.add(tuple(line.split()[:3]))
tokens = {}


class Graph(BaseHTTPRequestHandler):
    def reply(self, code, body=None):
        data = json.dumps(body).encode() if body is not None else b''
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        path = urllib.parse.unquote(self.path).strip('/').split('/')
        if len(path) == 4 and path[1:] == ['oauth2', 'v2.0', 'token']:
            return self.token(path[0], urllib.parse.parse_qs(body.decode()))
        if len(path) == 4 and path[0] == 'v1.0' and path[1] == 'users' and path[3] == 'sendMail':
            return self.send_mail(path[2], body)
        self.reply(404, {'error': {'code': 'NotFound', 'message': self.path}})

    def token(self, tenant, form):
        get = lambda k: form.get(k, [''])[0]
        if get('grant_type') != 'client_credentials':
            return self.reply(400, {'error': 'unsupported_grant_type'})
        if (tenant, get('client_id'), get('client_secret')) not in apps:
            return self.reply(401, {'error': 'invalid_client'})
        token = secrets.token_urlsafe(24)
        tokens[token] = tenant
        self.reply(200, {'token_type': 'Bearer', 'expires_in': 3599, 'access_token': token})

    def send_mail(self, user, body):
        auth = self.headers.get('Authorization', '')
        if not auth.startswith('Bearer ') or auth[7:] not in tokens:
            return self.reply(401, {'error': {'code': 'InvalidAuthenticationToken'}})
        try:
            m = json.loads(body)['message']
            addrs = lambda k: [r['emailAddress']['address'] for r in m.get(k) or []]
            to, cc, bcc = addrs('toRecipients'), addrs('ccRecipients'), addrs('bccRecipients')
            if not to + cc + bcc:
                raise ValueError('no recipients')
            msg = EmailMessage()
            msg['From'], msg['Subject'] = user, m.get('subject', '')
            if to: msg['To'] = ', '.join(to)
            if cc: msg['Cc'] = ', '.join(cc)
            b = m.get('body', {})
            msg.set_content(b.get('content', ''), subtype='html' if b.get('contentType', '').lower() == 'html' else 'plain')
            for a in m.get('attachments') or []:
                maintype, _, subtype = (a.get('contentType') or 'application/octet-stream').partition('/')
                msg.add_attachment(base64.b64decode(a['contentBytes']), maintype=maintype, subtype=subtype or 'octet-stream', filename=a.get('name'))
        except Exception as e:
            return self.reply(400, {'error': {'code': 'ErrorInvalidRequest', 'message': str(e)}})
        try:
            with smtplib.SMTP(SMTP_HOST, SMTP_PORT, timeout=30) as s:
                s.send_message(msg, from_addr=user, to_addrs=to + cc + bcc)
        except Exception as e:
            return self.reply(503, {'error': {'code': 'ErrorMailboxStoreUnavailable', 'message': str(e)}})
        self.reply(202)


ThreadingHTTPServer(('127.0.0.1', PORT), Graph).serve_forever()
