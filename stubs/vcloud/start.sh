#!/usr/bin/env bash
# Starts the vCloud Director REST stand-in for tests (vcloud.py) on 127.0.0.1:18443; idempotent.
cd "$(dirname "$0")"
up() { (exec 3<>/dev/tcp/127.0.0.1/18443) 2>/dev/null; }
up && exit 0
nohup python3 vcloud.py > /tmp/stub-vcloud.log 2>&1 &
for i in $(seq 1 50); do up && exit 0; sleep 0.2; done
echo "vCloud stand-in did not start" >&2; exit 1
