#!/usr/bin/env bash
# Starts the vCenter SOAP SDK stand-in for tests (vcenter.py) on 127.0.0.1:18444; idempotent.
cd "$(dirname "$0")"
up() { (exec 3<>/dev/tcp/127.0.0.1/18444) 2>/dev/null; }
up && exit 0
nohup python3 vcenter.py > /tmp/stub-vcenter.log 2>&1 &
for i in $(seq 1 50); do up && exit 0; sleep 0.2; done
echo "vCenter stand-in did not start" >&2; exit 1
