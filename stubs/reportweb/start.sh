#!/bin/bash
# Stand-in for tests: starts reportweb.py, the manager's report pages and schedule session servlet, on 127.0.0.1:19620.
set -u
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/eg-reportweb
mkdir -p "$run"
up() { timeout 1 bash -c "</dev/tcp/127.0.0.1/19620" 2>/dev/null; }
if ! up; then
  nohup python3 "$here/reportweb.py" 19620 >>"$run/reportweb.log" 2>&1 </dev/null &
  echo $! >"$run/reportweb.pid"
fi
for _ in $(seq 40); do up && break; sleep 0.25; done
up || { echo "report web stand-in does not answer on 127.0.0.1:19620" >&2; tail -n 20 "$run/reportweb.log" >&2; exit 1; }
echo "report web stand-in up on 127.0.0.1:19620"
