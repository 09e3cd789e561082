#!/bin/bash
# Stand-in for tests: starts smsgateway.py, the SMS gateway EgSms posts to, on 127.0.0.1:19650; messages go to /tmp/eg-smsgateway/sms.log.
set -u
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/eg-smsgateway
mkdir -p "$run"
chmod 755 "$run"
up() { python3 -c 'import urllib.request; urllib.request.urlopen("http://127.0.0.1:19650/sms", timeout=2)' 2>/dev/null; }
up && { echo "SMS gateway stand-in already up on 127.0.0.1:19650"; exit 0; }
nohup python3 "$here/smsgateway.py" "$run/sms.log" 19650 >>"$run/smsgateway.log" 2>&1 </dev/null &
echo $! >"$run/smsgateway.pid"
for _ in $(seq 40); do up && break; sleep 0.25; done
up || { echo "SMS gateway stand-in does not answer on 127.0.0.1:19650" >&2; tail -n 20 "$run/smsgateway.log" >&2; exit 1; }
echo "SMS gateway stand-in up on 127.0.0.1:19650 (pid $(cat "$run/smsgateway.pid"))"
