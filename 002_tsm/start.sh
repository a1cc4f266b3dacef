#!/bin/bash
# Starts what the TSM service needs on this machine, then the service (run as root, after the build):
# PostgreSQL with the database CMS_DB_BRANDNEW (user postgres, password postgres) and the ActiveMQ broker on
# 127.0.0.1:61616 (and a second broker on 127.0.0.2:61616), from Debian's packages. "start.sh hosts" starts only
# these servers.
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
(exec 3<>/dev/tcp/127.0.0.1/61616) 2>/dev/null || /etc/init.d/activemq start >/dev/null
until (exec 3<>/dev/tcp/127.0.0.1/61616) 2>/dev/null; do sleep 1; done

# Redis for the trend series at tsm.redis.port/password (the service reads it only with a licence)
redis-cli -p 10001 -a '<redis-password>' ping >/dev/null 2>&1 \
	|| redis-server --port 10001 --bind 127.0.0.1 --requirepass '<redis-password>' --daemonize yes >/dev/null

# A second broker instance "child" on 127.0.0.2:61616 for a second instance of the service (federation, README)
if [ ! -f /etc/activemq/instances-available/child/activemq.xml ]; then
	mkdir -p /etc/activemq/instances-available/child /var/lib/activemq/child
	chown activemq /var/lib/activemq/child
	cp /etc/activemq/instances-available/main/log4j2.properties /etc/activemq/instances-available/child/
	echo 'ACTIVEMQ_OPTS="-Xms64M -Xmx256M"' > /etc/activemq/instances-available/child/options
	cat > /etc/activemq/instances-available/child/activemq.xml <<-'XML'
	<beans xmlns="http://www.springframework.org/schema/beans" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
	  xsi:schemaLocation="http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd
	  http://activemq.apache.org/schema/core http://activemq.apache.org/schema/core/activemq-core.xsd">
	  <broker xmlns="http://activemq.apache.org/schema/core" brokerName="child" useJmx="false" persistent="false"
	          dataDirectory="${activemq.base}/data">
	    <transportConnectors><transportConnector name="openwire" uri="tcp://127.0.0.2:61616"/></transportConnectors>
	  </broker>
	</beans>
	XML
fi
ln -sfn ../instances-available/child /etc/activemq/instances-enabled/child
(exec 3<>/dev/tcp/127.0.0.2/61616) 2>/dev/null || /etc/init.d/activemq start >/dev/null
until (exec 3<>/dev/tcp/127.0.0.2/61616) 2>/dev/null; do sleep 1; done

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
