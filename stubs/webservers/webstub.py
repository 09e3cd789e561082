#!/usr/bin/env python3
# Stand-in for tests: a static web server on 127.0.0.1 that serves, on each port listed in sites,
# the pages of one folder under www/ with that line's Server: header, over TLS where the line says
# tls (certificate and key given as arguments).
import functools, http.server, os, ssl, sys, threading

here = os.path.dirname(os.path.abspath(__file__))
cert, key = sys.argv[1], sys.argv[2]
tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
tls.load_cert_chain(cert, key)


class Pages(http.server.SimpleHTTPRequestHandler):
    def version_string(self):
        return self.server_version

    def log_message(self, *args):
        pass


class Server(http.server.ThreadingHTTPServer):
    daemon_threads = True
    use_tls = False

    def finish_request(self, request, client_address):
        request.settimeout(10)
        if self.use_tls:  # handshake in the connection's own thread, so one slow client blocks no other
            request = tls.wrap_socket(request, server_side=True)
        super().finish_request(request, client_address)

    def handle_error(self, request, client_address):
        pass  # clients that hang up or speak plain HTTP to a TLS port


servers = []
for line in open(os.path.join(here, "sites")):
    if line.startswith("#") or not line.strip():
        continue
    port, mode, folder, header = line.split(None, 3)
    handler = type("Pages_" + port, (Pages,), {"server_version": header.strip()})
    server = Server(("127.0.0.1", int(port)), functools.partial(handler, directory=os.path.join(here, "www", folder)))
    server.use_tls = mode == "tls"
    servers.append(server)
for server in servers:
    threading.Thread(target=server.serve_forever).start()
