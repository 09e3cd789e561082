#!/usr/bin/env bash
# Starts the Oracle VM Manager web-services stand-in for tests (ovm.py) on 127.0.0.1:17002; idempotent.
cd "$(dirname "$0")"
up() { (exec 3<>/dev/tcp/127.0.0.1/17002) 2>/dev/null; }
up && exit 0
nohup python3 ovm.py > /tmp/stub-ovm.log 2>&1 &
for i in $(seq 1 50); do up && exit 0; sleep 0.2; done
echo "Oracle VM Manager stand-in did not start" >&2; exit 1
