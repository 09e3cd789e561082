#!/bin/bash
# Stand-in for tests: plain TCP listeners on 127.0.0.1 for the port-based discoveries (socat), plus
# login-banner services for AixDiscovery: 2323 sends an AIX banner, 2424 a Linux one.
set -u
up() { timeout 1 bash -c "</dev/tcp/127.0.0.1/$1" 2>/dev/null; }
listen() { # port, then the socat address that answers each connection
  up "$1" && return 0
  nohup socat TCP-LISTEN:"$1",bind=127.0.0.1,reuseaddr,fork "$2" >>/tmp/eg-tcplisteners.log 2>&1 &
}
# 8840 any service; 443 the App Volumes web port; 427 SLP of an ESX host; 4172 PCoIP of a View RDS host
for p in 8840 443 427 4172; do listen "$p" EXEC:/bin/true; done
listen 2323 "SYSTEM:echo AIX Version 7 login"
listen 2424 "SYSTEM:echo Debian GNU/Linux 12 login"
for p in 8840 443 427 4172 2323 2424; do
  for _ in $(seq 20); do up "$p" && break; sleep 0.25; done
  up "$p" || { echo "no listener on 127.0.0.1:$p; log /tmp/eg-tcplisteners.log:" >&2; cat /tmp/eg-tcplisteners.log >&2; exit 1; }
done
echo "tcp listeners up on 127.0.0.1: 8840 443 427 4172 2323 2424"
