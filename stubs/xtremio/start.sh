#!/usr/bin/env bash
# Starts the XtremIO XMS REST stand-in for tests (xms.py) on 127.0.0.1:18445; idempotent.
cd "$(dirname "$0")"
up() { (exec 3<>/dev/tcp/127.0.0.1/18445) 2>/dev/null; }
up && exit 0
nohup python3 xms.py > /tmp/stub-xtremio.log 2>&1 &
for i in $(seq 1 50); do up && exit 0; sleep 0.2; done
echo "XtremIO XMS stand-in did not start" >&2; exit 1
