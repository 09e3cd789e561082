#!/bin/bash
# Stand-in for tests: starts Debian's MariaDB as the MySQL server that MYSQLDiscovery finds on 127.0.0.1:3306.
set -u
up() { timeout 1 bash -c '</dev/tcp/127.0.0.1/3306' 2>/dev/null; }
if up; then echo "something already answers on 127.0.0.1:3306"; exit 0; fi
mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/tmp/eg-mariadb-install.log 2>&1
nohup /usr/sbin/mariadbd --user=mysql --datadir=/var/lib/mysql --bind-address=127.0.0.1 --port=3306 \
  --socket=/run/mysqld/mysqld.sock >/tmp/eg-mariadb.log 2>&1 &
for _ in $(seq 60); do up && { echo "mariadb up on 127.0.0.1:3306"; exit 0; }; sleep 0.5; done
echo "mariadb did not answer within 30s; log /tmp/eg-mariadb.log:" >&2; cat /tmp/eg-mariadb.log >&2; exit 1
