#!/bin/bash
# Stand-in for tests: an Active Directory domain controller (Debian's Samba as AD DC) on 127.0.0.1 only:
# LDAP 389, LDAPS 636, global catalog 3268/3269, Kerberos KDC 88, DNS 53. Realm EGTEST.EXAMPLE
# (NetBIOS EGTEST), base DC=egtest,DC=example, no DNS forwarder. Kept in /var/lib/eg-samba.
# Directory content (created when missing), all passwords as below:
#   OU=EgStaff                       puser1 (EgUser#Pass1), the service account egsvc (EgSvc#Pass1)
#   CN=Users                         puser2 (EgUser#Pass2)
#   groups (global security)         EgInner {puser1}, EgOuter {EgInner} (so puser1 is nested in it),
#                                    EgDirect {puser2}
#   Administrator / EgAdmin#Pass1;   SPN ldap/localhost on the DC, for Kerberos binds to ldap://localhost
# The domain's DNS name resolves to the DC through /etc/hosts (as AD's DNS would answer), so code that
# finds the DCs by resolving the domain name stays on 127.0.0.1.
set -u
DIR=/var/lib/eg-samba
CONF=$DIR/etc/smb.conf
LOG=/tmp/eg-samba.log
ADMIN='Administrator%EgAdmin#Pass1'

answers() { ldbsearch -H ldap://127.0.0.1 -U "$ADMIN" -b '' -s base defaultNamingContext 2>/dev/null | grep -q '^defaultNamingContext'; }

if ! answers; then
  if [ ! -f "$DIR/private/sam.ldb" ]; then
    rm -rf "$DIR" && mkdir -p "$DIR"
    # xattr_tdb keeps the sysvol ACLs in a file, for file systems without security xattrs
    samba-tool domain provision --targetdir="$DIR" --realm=EGTEST.EXAMPLE --domain=EGTEST --server-role=dc \
      --dns-backend=SAMBA_INTERNAL --host-name=egdc1 --host-ip=127.0.0.1 --adminpass='EgAdmin#Pass1' \
      --option="interfaces=lo" --option="bind interfaces only=yes" \
      --option="vfs objects=dfs_samba4 acl_xattr xattr_tdb" >"$LOG" 2>&1 \
      || { echo "Samba provisioning failed; log $LOG:" >&2; tail -40 "$LOG" >&2; exit 1; }
    # plain simple binds on 389 (the code binds with user@domain), and nothing forwarded off this machine
    sed -i -e '/dns forwarder/d' -e '/^\[global\]/a\	ldap server require strong auth = no' "$CONF"
  fi
  (cd "$DIR" && setsid samba -s "$CONF" >>"$LOG" 2>&1 </dev/null &)
  for _ in $(seq 60); do answers && break; sleep 0.5; done
  answers || { echo "Samba AD DC does not answer on 127.0.0.1:389; log $LOG:" >&2; tail -40 "$LOG" >&2; exit 1; }
fi

grep -q '[[:space:]]egtest\.example\b' /etc/hosts || echo '127.0.0.1 egtest.example egdc1.egtest.example' >>/etc/hosts

tool() { samba-tool "$@" -s "$CONF" >>"$LOG" 2>&1; }
base='DC=egtest,DC=example'
ldbsearch -H "$DIR/private/sam.ldb" -b "OU=EgStaff,$base" -s base dn 2>/dev/null | grep -q '^dn:' \
  || tool ou create "OU=EgStaff,$base"
for u in "puser1 EgUser#Pass1 OU=EgStaff" "egsvc EgSvc#Pass1 OU=EgStaff" "puser2 EgUser#Pass2 CN=Users"; do
  set -- $u
  tool user show "$1" || tool user create "$1" "$2" --userou="$3"
done
for g in EgInner EgOuter EgDirect; do tool group show "$g" || tool group add "$g"; done
tool group addmembers EgInner puser1
tool group addmembers EgOuter EgInner
tool group addmembers EgDirect puser2
tool spn list 'EGDC1$' | grep -q 'ldap/localhost' || tool spn add ldap/localhost 'EGDC1$'
samba-tool user show puser1 -s "$CONF" 2>/dev/null | grep -q '^memberOf: CN=EgInner' \
  || { echo "Samba AD DC: directory content missing; log $LOG:" >&2; tail -40 "$LOG" >&2; exit 1; }
echo "Samba AD DC up on 127.0.0.1 (LDAP 389/636, GC 3268/3269, KDC 88, DNS 53), realm EGTEST.EXAMPLE"
