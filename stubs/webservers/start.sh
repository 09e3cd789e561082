#!/bin/bash
# Stand-in for tests: web servers on 127.0.0.1 for the web/application server discoveries: Debian's
# nginx (19680), apache2 (19681) and cups (631), and webstub.py with the product ports in sites
# (19601-19611, TLS ports with a self-signed certificate made here for 127.0.0.1).
set -u
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/eg-webservers
mkdir -p "$run"
up() { timeout 1 bash -c "</dev/tcp/127.0.0.1/$1" 2>/dev/null; }
ports=$(grep -v '^#' "$here/sites" | awk '{print $1}')

if [ ! -s "$run/cert.pem" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext "subjectAltName=IP:127.0.0.1,DNS:localhost" \
    -keyout "$run/key.pem" -out "$run/cert.pem" >>"$run/start.log" 2>&1
fi
all_up=1; for p in $ports; do up "$p" || all_up=0; done
if [ $all_up = 0 ]; then
  nohup python3 "$here/webstub.py" "$run/cert.pem" "$run/key.pem" >>"$run/webstub.log" 2>&1 &
  echo $! >"$run/webstub.pid"
fi
up 19680 || nginx -c "$here/nginx.conf" >>"$run/start.log" 2>&1
up 19681 || /usr/sbin/apache2 -f "$here/apache2.conf" -k start >>"$run/start.log" 2>&1
up 631 || cupsd >>"$run/start.log" 2>&1

for p in $ports 19680 19681 631; do
  for _ in $(seq 40); do up "$p" && break; sleep 0.25; done
  up "$p" || { echo "no web server on 127.0.0.1:$p; logs in $run:" >&2; tail -n 20 "$run"/*.log >&2; exit 1; }
done
echo "web servers up on 127.0.0.1: $(echo $ports) 19680 (nginx) 19681 (apache2) 631 (cups)"
