#!/usr/bin/env bash
# Starts the XenServer XAPI stand-in for tests (xapi.py) on 127.0.0.1:18081 and :18082; idempotent.
cd "$(dirname "$0")"
up() { (exec 3<>/dev/tcp/127.0.0.1/18081 && exec 3<>/dev/tcp/127.0.0.1/18082) 2>/dev/null; }
up && exit 0
nohup python3 xapi.py > /tmp/stub-xenapi.log 2>&1 &
for i in $(seq 1 50); do up && exit 0; sleep 0.2; done
echo "XAPI stand-in did not start" >&2; exit 1
