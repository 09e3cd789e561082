# Stand-in for tests: a vCloud Director REST API (API 5.5, XML) on http://127.0.0.1:18443 answering
# the calls the discovery makes (sessions, adminVM query, vCenter registrations, orgs, VDCs, vApps)
# from the cloud described below.
import base64, re, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs, urlencode
from xml.sax.saxutils import quoteattr, escape

USER, PASSWORD = "administrator@System", "vcdpass"
VCENTERS = {"aaa1": ("vcenter-01", "https://10.30.0.5:443"), "bbb2": ("vcenter-02", "https://10.30.0.6:443")}
ADMIN_VMS = [  # (vm, vCenter id, ESX host, guest OS, status)
    ("app01", "aaa1", "127.0.0.1", "Microsoft Windows Server 2016 (64-bit)", "POWERED_ON"),
    ("desk01", "aaa1", "esx-12.lab.local", "Microsoft Windows 10 (64-bit)", "POWERED_ON"),
    ("desk02", "aaa1", "127.0.0.1", "Microsoft Windows 10 (64-bit)", "POWERED_OFF"),
    ("lnx01", "bbb2", "esx-21.lab.local", "CentOS 7 (64-bit)", "POWERED_ON"),
    ("desk03", "bbb2", "esx-22.lab.local", "Microsoft Windows 7 (64-bit)", "POWERED_ON"),
    ("broken", "bbb2", "esx-23.lab.local", "Ubuntu Linux (64-bit)", "UNRESOLVED"),
]
ORGS = {  # org -> vdc -> vApp -> (router external IP or None, [(vm, id, [NIC IPs])])
    "OrgA": {"vdcA1": {"web-app": ("10.40.0.10", [("web01", "w1", ["192.168.100.11"]),
                                                  ("web02", "w2", ["192.168.100.12", "172.16.0.12"])]),
                       "db-app": (None, [("db01", "d1", ["192.168.100.21"])])}},
    "OrgB": {"vdcB1": {"test-app": ("10.40.0.20", [("test01", "t1", [])])}},
}
MAX_PAGE_SIZE = 4  # the server's cap on a query page (vCloud's maxPageSize), small so that paging is used
tokens = set()


def ref(tag, base, path, name, typ=None):
    return "<%s href=%s name=%s%s/>" % (tag, quoteattr(base + path), quoteattr(name), "" if typ is None else " type=" + quoteattr(typ))


def matches(vm, flt):
    fields = {"status": vm[4]}
    for cond in flt.strip("()").split(";"):
        m = re.match(r"(\w+)(==|!=)(.*)", cond)
        if m and (fields.get(m.group(1)) == m.group(3)) != (m.group(2) == "=="):
            return False
    return True


def resource(path, query, base):
    if path == "/api/query" and query.get("type") == ["adminVM"]:
        size, page = min(int(query.get("pageSize", ["25"])[0]), MAX_PAGE_SIZE), int(query.get("page", ["1"])[0])
        vms = [v for v in ADMIN_VMS if matches(v, query.get("filter", [""])[0])]
        more = len(vms) > page * size
        vms = vms[(page - 1) * size:page * size]
        link = '<Link rel="nextPage" href=%s/>' % quoteattr(base + "/api/query?" + urlencode({**{k: v[0] for k, v in query.items()}, "page": page + 1}))
        return "<QueryResultRecords>%s%s</QueryResultRecords>" % (link if more else "", "".join(
            '<AdminVMRecord name=%s vc=%s hostName=%s guestOs=%s status=%s/>' % (
                quoteattr(v[0]), quoteattr("urn:vcloud:vimserver:" + v[1]), quoteattr(v[2]), quoteattr(v[3]), quoteattr(v[4]))
            for v in vms))
    if path == "/api/admin/extension":
        return '<VMWExtension>%s</VMWExtension>' % ref("VimServerReferences", base, "/api/admin/extension/vimServerReferences", "")
    if path == "/api/admin/extension/vimServerReferences":
        return "<VMWVimServerReferences>%s</VMWVimServerReferences>" % "".join(
            ref("VimServerReference", base, "/api/admin/extension/vimServer/" + i, n) for i, (n, u) in VCENTERS.items())
    m = re.match(r"/api/admin/extension/vimServer/(\w+)$", path)
    if m and m.group(1) in VCENTERS:
        name, url = VCENTERS[m.group(1)]
        return '<VimServer href=%s name=%s><Url>%s</Url></VimServer>' % (quoteattr(base + path), quoteattr(name), escape(url))
    if path == "/api/admin":
        return "<VCloud><OrganizationReferences>%s</OrganizationReferences></VCloud>" % "".join(
            ref("OrganizationReference", base, "/api/admin/org/" + o, o) for o in ORGS)
    m = re.match(r"/api/admin/org/(\w+)$", path)
    if m and m.group(1) in ORGS:
        return "<AdminOrg name=%s><Vdcs>%s</Vdcs></AdminOrg>" % (quoteattr(m.group(1)), "".join(
            ref("Vdc", base, "/api/admin/vdc/%s.%s" % (m.group(1), v), v) for v in ORGS[m.group(1)]))
    m = re.match(r"/api/admin/vdc/(\w+)\.(\w+)$", path)
    if m and m.group(2) in ORGS.get(m.group(1), {}):
        return "<AdminVdc name=%s><ResourceEntities>%s</ResourceEntities></AdminVdc>" % (quoteattr(m.group(2)), "".join(
            ref("ResourceEntity", base, "/api/vApp/vapp-%s.%s.%s" % (m.group(1), m.group(2), a), a, "application/vnd.vmware.vcloud.vApp+xml")
            for a in ORGS[m.group(1)][m.group(2)]))
    m = re.match(r"/api/vApp/vapp-(\w+)\.(\w+)\.([\w-]+)$", path)
    if m and m.group(3) in ORGS.get(m.group(1), {}).get(m.group(2), {}):
        router, vms = ORGS[m.group(1)][m.group(2)][m.group(3)]
        net = "<NetworkConfigSection><NetworkConfig networkName=\"vAppNet\"><Configuration>%s<FenceMode>%s</FenceMode></Configuration></NetworkConfig></NetworkConfigSection>" % (
            "" if router is None else "<RouterInfo><ExternalIp>%s</ExternalIp></RouterInfo>" % router, "bridged" if router is None else "natRouted")
        children = "".join('<Vm name=%s id=%s href=%s><NetworkConnectionSection>%s</NetworkConnectionSection></Vm>' % (
            quoteattr(n), quoteattr("urn:vcloud:vm:" + i), quoteattr(base + "/api/vApp/vm-" + i), "".join(
                "<NetworkConnection network=\"vAppNet\"><NetworkConnectionIndex>%d</NetworkConnectionIndex><IpAddress>%s</IpAddress></NetworkConnection>" % (k, ip)
                for k, ip in enumerate(ips))) for n, i, ips in vms)
        return "<VApp name=%s>%s<Children>%s</Children></VApp>" % (quoteattr(m.group(3)), net, children)
    return None


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *a):
        pass

    def reply(self, code, body="", headers=()):
        data = ('<?xml version="1.0" encoding="UTF-8"?>' + body).encode() if body else b""
        self.send_response(code)
        self.send_header("Content-Type", "application/*+xml;version=5.5")
        self.send_header("Content-Length", str(len(data)))
        for h in headers:
            self.send_header(*h)
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path != "/api/sessions":
            return self.reply(404)
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Basic ") or base64.b64decode(auth[6:]).decode() != USER + ":" + PASSWORD:
            return self.reply(401, "<Error majorErrorCode=\"401\" message=\"Bad credentials\"/>")
        token = uuid.uuid4().hex
        tokens.add(token)
        self.reply(200, "<Session user=%s/>" % quoteattr(USER), [("x-vcloud-authorization", token)])

    def do_DELETE(self):
        tokens.discard(self.headers.get("x-vcloud-authorization"))
        self.reply(204)

    def do_GET(self):
        if self.headers.get("x-vcloud-authorization") not in tokens:
            return self.reply(403, "<Error majorErrorCode=\"403\" message=\"Not logged in\"/>")
        url = urlparse(self.path)
        body = resource(url.path, parse_qs(url.query), "http://" + self.headers.get("Host", "127.0.0.1:18443"))
        self.reply(404, "<Error majorErrorCode=\"404\"/>") if body is None else self.reply(200, body)


ThreadingHTTPServer(("127.0.0.1", 18443), Handler).serve_forever()
