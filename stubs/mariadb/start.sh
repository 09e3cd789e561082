#!/bin/bash
# Starts the stand-in MariaDB server (Debian mariadb-server, also standing in for MySQL) for MYSQLDiscovery and the EgDbReport tests
# on 127.0.0.1:3306, with database egtest, user eguser / egpass and table eg_alarms (3 rows).
set -u
LOG=/tmp/eg-mariadb.log
if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >"$LOG" 2>&1
  setsid mysqld_safe --bind-address=127.0.0.1 --port=3306 >>"$LOG" 2>&1 </dev/null &
  for _ in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 0.5; done
fi
mysql -u root <<'SQL' || { echo "MariaDB did not answer; log $LOG:" >&2; cat "$LOG" >&2; exit 1; }
CREATE DATABASE IF NOT EXISTS egtest;
CREATE USER IF NOT EXISTS 'eguser'@'%' IDENTIFIED BY 'egpass';
CREATE USER IF NOT EXISTS 'eguser'@'localhost' IDENTIFIED BY 'egpass';
GRANT ALL ON egtest.* TO 'eguser'@'%';
GRANT ALL ON egtest.* TO 'eguser'@'localhost';
USE egtest;
DROP TABLE IF EXISTS eg_alarms;
CREATE TABLE eg_alarms (id INT PRIMARY KEY, component VARCHAR(64), problem_desc VARCHAR(128), priority VARCHAR(16));
INSERT INTO eg_alarms VALUES (1, 'web01:80', 'Service down, no response', 'Critical'),
	(2, 'db01:3306', 'Slow queries', 'Minor'), (3, 'app01:8080', 'Heap usage high', 'Major');
SQL
mysqladmin --protocol=tcp -h 127.0.0.1 -P 3306 -u eguser -pegpass ping >/dev/null 2>&1 \
  || { echo "MariaDB does not answer on 127.0.0.1:3306; log $LOG:" >&2; cat "$LOG" >&2; exit 1; }
echo "MariaDB up on 127.0.0.1:3306"
