#!/bin/bash
# Starts the stand-in SNMP agent for the discovery tests (Debian's snmpd with only ./snmpd.conf) on 127.0.0.1:161 UDP+TCP.
set -u
DIR="$(cd "$(dirname "$0")" && pwd)"
PID=/tmp/eg-snmpd.pid LOG=/tmp/eg-snmpd.log PERSIST=/tmp/eg-snmpd-persist
# Stop a previous instance of ours and any system snmpd holding port 161.
service snmpd stop >/dev/null 2>&1 || true
for f in "$PID" /run/snmpd.pid /var/run/snmpd.pid; do
  p=$(cat "$f" 2>/dev/null) && [ -n "$p" ] && kill "$p" 2>/dev/null
  for _ in $(seq 50); do kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
  rm -f "$f"
done
# Fresh persistent dir every start so createUser is applied again.
rm -rf "$PERSIST" && mkdir -p "$PERSIST" && chmod 700 "$PERSIST"
: > "$LOG"
SNMP_PERSISTENT_DIR="$PERSIST" /usr/sbin/snmpd -C -c "$DIR/snmpd.conf" -p "$PID" -Lf "$LOG" || { cat "$LOG" >&2; exit 1; }
for _ in $(seq 10); do
  snmpget -v2c -c public -t 0.5 -r 0 -On 127.0.0.1 .1.3.6.1.4.1.318.1.1.1.1.1.1.0 >/dev/null 2>&1 && { echo "snmpd up (pid $(cat "$PID"))"; exit 0; }
  sleep 0.5
done
echo "snmpd did not answer within 10s; log $LOG:" >&2; cat "$LOG" >&2; exit 1
