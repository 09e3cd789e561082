#!/bin/bash
# Starts the stand-in SNMP trap receiver for the alarm trap tests (Debian's snmptrapd with only ./snmptrapd.conf)
# on 127.0.0.1, .2, .3 and .4, UDP port 10162; received traps are appended to /tmp/eg-snmptrapd.log, one line each.
set -u
DIR="$(cd "$(dirname "$0")" && pwd)"
PID=/tmp/eg-snmptrapd.pid LOG=/tmp/eg-snmptrapd.log PERSIST=/tmp/eg-snmptrapd-persist
p=$(cat "$PID" 2>/dev/null) && [ -n "$p" ] && kill "$p" 2>/dev/null
for _ in $(seq 50); do [ -n "${p:-}" ] && kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
rm -f "$PID"
# Fresh persistent dir every start so createUser is applied again.
rm -rf "$PERSIST" && mkdir -p "$PERSIST" && chmod 700 "$PERSIST"
: > "$LOG" && chmod 644 "$LOG"
SNMP_PERSISTENT_DIR="$PERSIST" MIBS= /usr/sbin/snmptrapd -C -c "$DIR/snmptrapd.conf" -p "$PID" -m "" -On -Lf "$LOG" || { cat "$LOG" >&2; exit 1; }
for i in $(seq 20); do
  snmptrap -v2c -c public 127.0.0.1:10162 '' .1.3.6.1.4.1.9156.1.0.99 .1.3.6.1.4.1.9156.1.1.1 s "startcheck$i" >/dev/null 2>&1
  sleep 0.3
  grep -q "startcheck" "$LOG" && { echo "snmptrapd up (pid $(cat "$PID"))"; exit 0; }
done
echo "snmptrapd did not log a test trap within 6s; log $LOG:" >&2; cat "$LOG" >&2; exit 1
