#!/bin/bash
# Stand-in for tests: a DNS resolver (dnsmasq) on 127.0.0.1:10053 that answers only from ./hosts.conf,
# for IPV6Helper's PTR lookups (the tests point dnsjava at it with the dns.server property).
set -u
DIR="$(cd "$(dirname "$0")" && pwd)"
PID=/tmp/eg-dnsmasq.pid
# A query for stubhost.example.test A; any answer echoes the id 0x1234.
answers() {
  exec 3<>/dev/udp/127.0.0.1/10053 || return 1
  printf '\x12\x34\x01\x00\x00\x01\x00\x00\x00\x00\x00\x00\x08stubhost\x07example\x04test\x00\x00\x01\x00\x01' >&3
  local id; id=$(timeout 1 head -c 2 <&3 | od -An -tx1 | tr -d ' \n'); exec 3<&-
  [ "$id" = "1234" ]
}
p=$(cat "$PID" 2>/dev/null) && [ -n "$p" ] && kill "$p" 2>/dev/null && sleep 0.5
/usr/sbin/dnsmasq --conf-file="$DIR/hosts.conf" --pid-file="$PID" --log-facility=/tmp/eg-dnsmasq.log \
  || { cat /tmp/eg-dnsmasq.log >&2; exit 1; }
for _ in $(seq 20); do
  answers && { echo "dnsmasq up on 127.0.0.1:10053 (pid $(cat $PID))"; exit 0; }
  sleep 0.25
done
echo "dnsmasq did not answer on 127.0.0.1:10053; log /tmp/eg-dnsmasq.log:" >&2; cat /tmp/eg-dnsmasq.log >&2; exit 1
