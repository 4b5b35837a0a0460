#!/usr/bin/env bash
# Runs a command against a local Redis cluster of three masters on 127.0.0.1:7000-7002.
# A cluster already answering there is reused; otherwise one is started in a fresh data
# directory and stopped again once the command ends. Usage: ./redis-cluster.sh COMMAND...
set -u
ports="7000 7001 7002"
cluster_ok() { redis-cli -p 7000 cluster info 2>/dev/null | grep -q 'cluster_state:ok'; }
started=""
if ! cluster_ok; then
  data=$(mktemp -d)
  for port in $ports; do
    redis-server --port "$port" --bind 127.0.0.1 --cluster-enabled yes \
      --cluster-config-file "$data/nodes-$port.conf" --dir "$data" --logfile "$data/$port.log" \
      --save '' --appendonly no --daemonize yes || exit 1
    started="$started $port"
  done
  for port in $ports; do
    until redis-cli -p "$port" ping >/dev/null 2>&1; do sleep 0.1; done
  done
  redis-cli --cluster create 127.0.0.1:7000 127.0.0.1:7001 127.0.0.1:7002 \
    --cluster-replicas 0 --cluster-yes >/dev/null
  for _ in $(seq 100); do cluster_ok && break; sleep 0.1; done
fi
"$@"
rc=$?
for port in $started; do
  redis-cli -p "$port" shutdown nosave >/dev/null 2>&1
done
[ -n "$started" ] && rm -rf "$data"
exit $rc
