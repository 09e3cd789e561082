#!/bin/bash
# Stand-in for tests: starts managerweb.py, the manager's alert servlet for the watchdog (EgCheckManager), on 127.0.0.1:19640.
set -u
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/eg-managerweb
mkdir -p "$run"
up() { python3 -c 'import urllib.request; urllib.request.urlopen("http://127.0.0.1:19640/control", timeout=2)' 2>/dev/null; }
up && { echo "manager alert servlet stand-in already up on 127.0.0.1:19640"; exit 0; }
nohup python3 "$here/managerweb.py" 19640 >>"$run/managerweb.log" 2>&1 </dev/null &
echo $! >"$run/managerweb.pid"
for _ in $(seq 40); do up && break; sleep 0.25; done
up || { echo "manager alert servlet stand-in does not answer on 127.0.0.1:19640" >&2; tail -n 20 "$run/managerweb.log" >&2; exit 1; }
echo "manager alert servlet stand-in up on 127.0.0.1:19640 (pid $(cat "$run/managerweb.pid"))"
