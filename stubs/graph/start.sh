#!/bin/bash
# Starts the stand-in Microsoft Graph mail service for the tests (graph.py) on 127.0.0.1:2580; it hands
# mails to the stand-in SMTP server of stubs/mail on 127.0.0.1:2525.
set -u
DIR="$(cd "$(dirname "$0")" && pwd)"
PID=/tmp/eg-graph.pid LOG=/tmp/eg-graph.log
p=$(cat "$PID" 2>/dev/null) && [ -n "$p" ] && kill "$p" 2>/dev/null
for _ in $(seq 50); do [ -n "${p:-}" ] && kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
nohup /usr/bin/python3 "$DIR/graph.py" 2580 127.0.0.1 2525 "$DIR/apps" > "$LOG" 2>&1 &
echo $! > "$PID"
for _ in $(seq 20); do
  (exec 3<>/dev/tcp/127.0.0.1/2580) 2>/dev/null && { echo "graph stand-in up (pid $(cat "$PID"))"; exit 0; }
  sleep 0.5
done
echo "graph stand-in did not answer within 10s; log $LOG:" >&2; cat "$LOG" >&2; exit 1
