#!/usr/bin/env bash
# Starts the RabbitMQ stand-in for tests: Debian's rabbitmq-server as a two-node cluster on loopback
# (rabbit@127.0.0.1, management API on 127.0.0.1:15672; hare@127.0.0.2, management on 127.0.0.2:15674),
# user egmon / rmqpass with the monitoring tag. Idempotent; data under /tmp/eg-rabbitmq.
set -u
BIN=/usr/lib/rabbitmq/bin
DATA=/tmp/eg-rabbitmq
export HOME=$DATA RABBITMQ_USE_LONGNAME=true ERL_EPMD_ADDRESS=127.0.0.1,127.0.0.2
up() { curl -sf -u egmon:rmqpass http://127.0.0.1:15672/api/overview | grep -q '"node":"hare@127.0.0.2","description"'; }
up && exit 0
# Not up as a cluster: stop what is left of ours and start both nodes afresh (a clustered node
# restarted alone waits for its peer's tables).
for n in rabbit hare; do p=$(cat $DATA/$n/pid 2>/dev/null) && [ -n "$p" ] && kill "$p" 2>/dev/null; done
for n in rabbit hare; do p=$(cat $DATA/$n/pid 2>/dev/null) && for _ in $(seq 50); do kill -0 "$p" 2>/dev/null || break; sleep 0.2; done; rm -rf $DATA/$n; done
mkdir -p $DATA && chmod 700 $DATA
[ -f $DATA/.erlang.cookie ] || { head -c 20 /dev/urandom | od -An -tx1 | tr -d ' \n' > $DATA/.erlang.cookie; chmod 400 $DATA/.erlang.cookie; }
node() { # name ip amqp-port dist-port mgmt-port
	local d=$DATA/$1
	mkdir -p $d
	echo '[rabbitmq_management].' > $d/enabled_plugins
	printf 'listeners.tcp.default = %s:%s\nmanagement.tcp.ip = %s\nmanagement.tcp.port = %s\nloopback_users = none\n' $2 $3 $2 $5 > $d/rabbitmq.conf
	RABBITMQ_NODENAME=$1@$2 RABBITMQ_DIST_PORT=$4 RABBITMQ_CONFIG_FILE=$d/rabbitmq.conf RABBITMQ_ENABLED_PLUGINS_FILE=$d/enabled_plugins \
	RABBITMQ_MNESIA_BASE=$d/mnesia RABBITMQ_LOG_BASE=$d/log RABBITMQ_PID_FILE=$d/pid \
	RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS="-kernel inet_dist_use_interface {${2//./,}}" \
		nohup $BIN/rabbitmq-server > $d/console.log 2>&1 &
	for i in $(seq 1 120); do $BIN/rabbitmqctl -n $1@$2 await_startup -t 2 >/dev/null 2>&1 && return 0; sleep 1; done
	echo "RabbitMQ node $1@$2 did not start" >&2; return 1
}
$BIN/rabbitmqctl -n rabbit@127.0.0.1 status >/dev/null 2>&1 || node rabbit 127.0.0.1 5673 25673 15672 || exit 1
$BIN/rabbitmqctl -n hare@127.0.0.2 status >/dev/null 2>&1 || node hare 127.0.0.2 5674 25674 15674 || exit 1
if ! $BIN/rabbitmqctl -n rabbit@127.0.0.1 cluster_status 2>/dev/null | grep -q 'hare@127.0.0.2'; then
	$BIN/rabbitmqctl -n hare@127.0.0.2 stop_app && $BIN/rabbitmqctl -n hare@127.0.0.2 join_cluster rabbit@127.0.0.1 && $BIN/rabbitmqctl -n hare@127.0.0.2 start_app || exit 1
fi
$BIN/rabbitmqctl -n rabbit@127.0.0.1 list_users 2>/dev/null | grep -q '^egmon' || {
	$BIN/rabbitmqctl -n rabbit@127.0.0.1 add_user egmon rmqpass && $BIN/rabbitmqctl -n rabbit@127.0.0.1 set_user_tags egmon monitoring; } >/dev/null
for i in $(seq 1 60); do up && exit 0; sleep 1; done
echo "RabbitMQ management API did not answer" >&2; exit 1
