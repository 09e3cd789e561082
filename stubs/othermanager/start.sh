#!/bin/bash
# Starts the stand-in other cluster manager for the alarm trap tests (./othermanager.py) on 127.0.0.1:18162.
set -u
DIR="$(cd "$(dirname "$0")" && pwd)"
PID=/tmp/eg-othermanager.pid LOG=/tmp/eg-othermanager.log
up() { [ "$(curl -s -o /dev/null -w '%{http_code}' http://127.0.0.1:18162/final/servlet/com.eg.upload)" = 200 ]; }
up && { echo "other manager stand-in already up"; exit 0; }
nohup /usr/bin/python3 "$DIR/othermanager.py" >"$LOG" 2>&1 </dev/null &
echo $! > "$PID"
for _ in $(seq 30); do up && { echo "other manager stand-in up (pid $(cat "$PID"))"; exit 0; }; sleep 0.2; done
echo "other manager stand-in did not answer on 127.0.0.1:18162; log $LOG:" >&2; cat "$LOG" >&2; exit 1
