#!/bin/bash
# Starts the stand-in PostgreSQL server for the EgDbReport and OutputFormater tests (Debian's postgresql, cluster main)
# on 127.0.0.1:5432, with database egtest, user eguser / egpass, table eg_alarms (3 rows) and measure table disktest;
# Debian's orafce extension in egtest gives Oracle's functions and types (schema oracle, on eguser's search_path).
set -u
VER=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | awk '$2 == "main"' | grep -q . || pg_createcluster "$VER" main >/dev/null
pg_isready -q -h 127.0.0.1 -p 5432 || pg_ctlcluster "$VER" main start
for _ in $(seq 60); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 0.5; done
pg_isready -q -h 127.0.0.1 -p 5432 || { echo "PostgreSQL does not answer on 127.0.0.1:5432" >&2; exit 1; }
cd /tmp
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL' || exit 1
SELECT 'CREATE ROLE eguser LOGIN PASSWORD ''egpass''' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'eguser')\gexec
SELECT 'CREATE DATABASE egtest OWNER eguser' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'egtest')\gexec
ALTER ROLE eguser IN DATABASE egtest SET search_path = "$user", public, oracle, pg_catalog;
\c egtest
SET client_min_messages = warning;
CREATE EXTENSION IF NOT EXISTS orafce;
SQL
PGPASSWORD=egpass psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U eguser egtest <<'SQL' || exit 1
SET client_min_messages = warning;
DROP TABLE IF EXISTS eg_alarms;
CREATE TABLE eg_alarms (id INT PRIMARY KEY, component VARCHAR(64), problem_desc VARCHAR(128), priority VARCHAR(16));
INSERT INTO eg_alarms VALUES (1, 'web01:80', 'Service down, no response', 'Critical'),
	(2, 'db01:5432', 'Slow queries', 'Minor'), (3, 'app01:8080', 'Heap usage high', 'Major');
DROP TABLE IF EXISTS disktest;
CREATE TABLE disktest (trgt_host VARCHAR(64), port_no VARCHAR(8), site_name VARCHAR(64), info VARCHAR(64),
	msmt_host VARCHAR(64), msmt_time TIMESTAMP, percent_used DOUBLE PRECISION, free_space DOUBLE PRECISION);
INSERT INTO disktest VALUES ('web01', '80', 'site1', '/var', 'web01', TIMESTAMP '2024-05-01 10:00:00', 41.5, 120.25),
	('web01', '80', 'site1', '/home', 'web01', TIMESTAMP '2024-05-01 10:05:00', 87.0, NULL);
SQL
echo "PostgreSQL up on 127.0.0.1:5432"
