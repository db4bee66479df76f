#!/bin/bash
# Stand-in for the project's Oracle, SQL Server, HAS and neoHAS databases: a MariaDB server of the
# project's own on 127.0.0.1, in Oracle mode, with the accounts that the code and the configs use
# and the schema in 001_gartalix/db/. Run again while it is up, it loads the schema afresh.
#   DB_PORT (default 3310) and DB_DIR (default stubs/.mariadb) choose the port and the data folder.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
port="${DB_PORT:-3310}"
dir="${DB_DIR:-$root/stubs/.mariadb}"
sock="$dir/mariadb.sock"

if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
export PATH="$PATH:/usr/sbin"

sql() { mariadb --socket="$sock" -uroot "$@"; }

if ! mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1; then
	if [ ! -d "$dir/data/mysql" ]; then
		mkdir -p "$dir/data"
		mariadb-install-db --user="$(id -un)" --datadir="$dir/data" --auth-root-authentication-method=socket >/dev/null
	fi
	mariadbd --user="$(id -un)" --datadir="$dir/data" --socket="$sock" --pid-file="$dir/mariadb.pid" \
		--bind-address=127.0.0.1 --port="$port" --sql-mode=ORACLE --lower-case-table-names=1 \
		--skip-log-bin --skip-name-resolve --log-error="$dir/error.log" >/dev/null 2>&1 &
	for _ in $(seq 60); do
		mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1 && break
		sleep 1
	done
fi

# user:password, as written in the code and the configs
for account in data:CHANGE_ME gsmmodem:CHANGE_ME OctO:'<password>' rds_v3_dev:'<password>' has:CHANGE_ME neohas:CHANGE_ME; do
	sql -e "CREATE USER IF NOT EXISTS '${account%%:*}'@'%' IDENTIFIED BY '${account#*:}';
		GRANT ALL ON *.* TO '${account%%:*}'@'%';"
done
for schema in "$root"/001_gartalix/db/*.sql; do
	sql < "$schema"
done
echo "stand-in database up on 127.0.0.1:$port"
