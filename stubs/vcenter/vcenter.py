# Stand-in for tests: a vCenter SOAP SDK endpoint (http://127.0.0.1:18444/sdk) answering the vim25
# calls the discovery makes (RetrieveServiceContent, Login, CreateContainerView, RetrieveProperties,
# Logout) from the host systems below.
import itertools, uuid
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

USER, PASSWORD = "administrator@vsphere.local", "vcpass"
HOSTS = [("esx-01.lab.local", "10.20.0.21"), ("esx-02.lab.local", "10.20.0.22"), ("esx-03.lab.local", "10.20.0.23")]
sessions = set()
views = itertools.count(1)
ENV = ('<?xml version="1.0" encoding="UTF-8"?><soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" '
       'xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>')


def fault(fault_type, text):
    return 500, ('<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>%s</faultstring><detail>'
                 '<%sFault xmlns="urn:vim25" xsi:type="%s"/></detail></soapenv:Fault>' % (text, fault_type, fault_type))


def answer(call, args, cookie):
    name = call.tag.split("}")[-1]
    if name == "RetrieveServiceContent":
        return 200, ('<RetrieveServiceContentResponse xmlns="urn:vim25"><returnval><rootFolder type="Folder">group-d1</rootFolder>'
                     '<propertyCollector type="PropertyCollector">propertyCollector</propertyCollector>'
                     '<viewManager type="ViewManager">ViewManager</viewManager>'
                     '<sessionManager type="SessionManager">SessionManager</sessionManager></returnval></RetrieveServiceContentResponse>'), None
    if name == "Login":
        if args.get("userName") != USER or args.get("password") != PASSWORD:
            return fault("InvalidLogin", "Cannot complete login due to an incorrect user name or password.") + (None,)
        sid = uuid.uuid4().hex
        sessions.add(sid)
        return 200, ('<LoginResponse xmlns="urn:vim25"><returnval><key>%s</key><userName>%s</userName></returnval></LoginResponse>'
                     % (sid, USER)), 'vmware_soap_session="%s"; Path=/; HttpOnly' % sid
    if cookie not in sessions:
        return fault("NotAuthenticated", "The session is not authenticated.") + (None,)
    if name == "Logout":
        sessions.discard(cookie)
        return 200, '<LogoutResponse xmlns="urn:vim25"/>', None
    if name == "CreateContainerView":
        if args.get("type") != "HostSystem":
            return fault("InvalidArgument", "only HostSystem views are held") + (None,)
        return 200, ('<CreateContainerViewResponse xmlns="urn:vim25"><returnval type="ContainerView">session[%s]view-%d'
                     '</returnval></CreateContainerViewResponse>' % (cookie, next(views))), None
    if name == "RetrieveProperties":
        paths = [e.text for e in call.iter() if e.tag.split("}")[-1] == "pathSet"]
        objs = ""
        for i, (host, ip) in enumerate(HOSTS):
            props = ""
            if "name" in paths:
                props += '<propSet><name>name</name><val xsi:type="xsd:string">%s</val></propSet>' % host
            if "config.network.vnic" in paths:
                props += ('<propSet><name>config.network.vnic</name><val xsi:type="ArrayOfHostVirtualNic"><HostVirtualNic>'
                          '<device>vmk0</device><key>key-vim.host.VirtualNic-vmk0</key><spec><ip><dhcp>false</dhcp>'
                          '<ipAddress>%s</ipAddress><subnetMask>255.255.255.0</subnetMask></ip></spec></HostVirtualNic></val></propSet>' % ip)
            objs += '<returnval><obj type="HostSystem">host-%d</obj>%s</returnval>' % (100 + i, props)
        return 200, '<RetrievePropertiesResponse xmlns="urn:vim25">%s</RetrievePropertiesResponse>' % objs, None
    return fault("MethodNotFound", "method %s is not held by this stand-in" % name) + (None,)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *a):
        pass

    def do_POST(self):
        if self.path != "/sdk":
            self.send_error(404)
            return
        body = ET.fromstring(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        call = [e for e in body.iter() if e.tag.split("}")[-1] == "Body"][0][0]
        args = {c.tag.split("}")[-1]: c.text for c in call}
        cookie = (self.headers.get("Cookie") or "").replace("vmware_soap_session=", "").strip('"')
        code, payload, set_cookie = answer(call, args, cookie)
        data = (ENV % payload).encode()
        self.send_response(code)
        self.send_header("Content-Type", "text/xml; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        if set_cookie:
            self.send_header("Set-Cookie", set_cookie)
        self.end_headers()
        self.wfile.write(data)


ThreadingHTTPServer(("127.0.0.1", 18444), Handler).serve_forever()
