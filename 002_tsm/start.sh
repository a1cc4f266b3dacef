#!/bin/bash
# Starts what the TSM service needs on this machine, then the service (run as root, after the build):
# PostgreSQL with the database CMS_DB_BRANDNEW (user postgres, password postgres) and the ActiveMQ broker on
# 127.0.0.1:61616, both from Debian's packages. "start.sh hosts" starts only these two servers.
# Other arguments go to the service (for example --server.port=9991).
set -e
cd "$(dirname "$0")"

if ! command -v activemq >/dev/null || ! command -v pg_ctlcluster >/dev/null || ! command -v redis-server >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq activemq postgresql redis-server >/dev/null
fi

pg_ctlcluster $(pg_lsclusters -h | awk 'NR==1 {print $1, $2}') start 2>/dev/null || true
until su postgres -c "pg_isready -q"; do sleep 1; done
su postgres -c "psql -qc \"ALTER USER postgres PASSWORD 'postgres'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname = 'CMS_DB_BRANDNEW'\"" | grep -q 1 \
	|| su postgres -c "createdb CMS_DB_BRANDNEW"

ln -sfn ../instances-available/main /etc/activemq/instances-enabled/main
/etc/init.d/activemq status >/dev/null 2>&1 || /etc/init.d/activemq start >/dev/null
until (exec 3<>/dev/tcp/127.0.0.1/61616) 2>/dev/null; do sleep 1; done

# Redis for the trend series at tsm.redis.port/password (the service reads it only with a licence)
redis-cli -p 10001 -a '<redis-password>' ping >/dev/null 2>&1 \
	|| redis-server --port 10001 --bind 127.0.0.1 --requirepass '<redis-password>' --daemonize yes >/dev/null

if [ "$1" = hosts ]; then
	exit 0
fi
# The DDNS server stand-in (stubs/) on 127.0.0.1:7016, unless one answers there already
(exec 3<>/dev/tcp/127.0.0.1/7016) 2>/dev/null || java -cp ../stubs/target/stubs-1.0.0.jar ddns.DdnsServer 7016 >/dev/null &
# The auto-scan reply and the DDNS server are pointed at this machine; Sigar's native library is in target/native.
# A database restart (PUT /V1/Management/Database/restart) ends the service through the taskkill stand-in
# (../stubs/bin, SIGKILL): it is started again, and carries out a restore or reset asked for before.
export PATH="$PWD/../stubs/bin:$PATH"
while :; do
	java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED \
		-Dorg.hyperic.sigar.path=target/native -Dtsm.autoscan.address=127.0.0.1 -Dtsm.ddns.register.host=127.0.0.1 \
		-Dtsm.ddns.alive.host=127.0.0.1 -jar target/tsm-1.0.0.jar "$@" && exit 0 || [ $? = 137 ] || exit
done
