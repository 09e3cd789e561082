# Stand-in for tests: a XenServer XAPI (XML-RPC) pool master on 127.0.0.1, answering the calls the
# discovery code makes (session login/logout, host records, VM guest metrics) from the pools below.
# Port 18081 serves the pool as first seen; port 18082 the same pool after host xen-c was removed.
import itertools, threading
from socketserver import ThreadingMixIn
from xmlrpc.server import SimpleXMLRPCServer

USER, PASSWORD = "root", "xenpass"
VMS = {  # VM -> guest OS name reported by its guest metrics
    "vm-w2019": "Microsoft Windows Server 2019 Standard", "vm-centos": "CentOS Linux release 7.9",
    "vm-win10": "Microsoft Windows 10 Enterprise", "vm-win11": "Microsoft Windows 11 Pro",
    "vm-nometrics": None,
}
HOSTS = {
    "xen-a": ("10.10.0.11", ["vm-w2019", "vm-centos"]),
    "xen-b": ("10.10.0.12", ["vm-win10", "vm-win11", "vm-nometrics"]),
    "xen-c": ("10.10.0.13", []),
}
POOLS = {18081: ["xen-a", "xen-b", "xen-c"], 18082: ["xen-a", "xen-b"]}
sessions = set()
counter = itertools.count(1)


def ok(value):
    return {"Status": "Success", "Value": value}


def fail(*desc):
    return {"Status": "Failure", "ErrorDescription": list(desc)}


class Pool:
    def __init__(self, hosts):
        self.hosts = hosts

    def _dispatch(self, method, params):
        if method == "session.login_with_password":
            if params[0] != USER or params[1] != PASSWORD:
                return fail("SESSION_AUTHENTICATION_FAILED", params[0], "Authentication failure")
            ref = "OpaqueRef:session-%d" % next(counter)
            sessions.add(ref)
            return ok(ref)
        if not params or params[0] not in sessions:
            return fail("SESSION_INVALID", params[0] if params else "")
        if method == "session.logout":
            sessions.discard(params[0])
            return ok("")
        if method == "session.get_this_host":
            return ok("OpaqueRef:host-" + self.hosts[0])
        if method == "host.get_API_version_major":
            return ok("2")
        if method == "host.get_API_version_minor":
            return ok("16")
        if method == "host.get_all_records":
            return ok({"OpaqueRef:host-" + h: {"uuid": h, "name_label": h, "hostname": h, "address": HOSTS[h][0],
                                               "resident_VMs": ["OpaqueRef:" + v for v in HOSTS[h][1]]}
                       for h in self.hosts})
        if method == "VM.get_guest_metrics":
            vm = params[1].split("vm-", 1)[1]
            return ok("OpaqueRef:NULL" if VMS.get("vm-" + vm) is None else "OpaqueRef:metrics-vm-" + vm)
        if method == "VM_guest_metrics.get_os_version":
            if not params[1].startswith("OpaqueRef:metrics-"):
                return fail("HANDLE_INVALID", "VM_guest_metrics", params[1])
            return ok({"name": VMS[params[1].split("metrics-", 1)[1]], "distro": "", "major": "0"})
        return fail("MESSAGE_METHOD_UNKNOWN", method)


class Server(ThreadingMixIn, SimpleXMLRPCServer):
    daemon_threads = True


for port, hosts in POOLS.items():
    server = Server(("127.0.0.1", port), logRequests=False, allow_none=False)
    server.register_instance(Pool(hosts))
    threading.Thread(target=server.serve_forever).start()
