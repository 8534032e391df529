#!/usr/bin/env bash
# Starts the stand-ins that the tests and the webapp need, all on 127.0.0.1:
#   - the Oracle server: Debian's MariaDB in Oracle mode on port 3306, installed with apt-get
#     when missing, holding the application database "emco" (user emco/emco) with the
#     stand-in's Oracle built-ins (stubs/oracle-builtins.sql) and the project's schema
#     (src/main/sql/schema.sql);
#   - the directory server: UnboundID's in-memory LDAP server (stubs/ldap/DirectoryStandIn.java)
#     on port 389, loaded with stubs/ldap/directory.ldif and the tests' users and groups
#     (src/test/resources/directory-test.ldif).
# Data and logs go to $EMCO_STUBS_DIR (default: a folder under the temp dir). Safe to run
# twice: a server that already answers is left running and the schema is loaded again.
set -e
cd "$(dirname "$0")/.."
STATE=${EMCO_STUBS_DIR:-${TMPDIR:-/tmp}/emco-stubs}
mkdir -p "$STATE"
export PATH="$PATH:/usr/sbin"

# --- Oracle stand-in ---
if ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
DATA="$STATE/mariadb"
SQL="mariadb --socket=$DATA/sock -uroot"
if ! $SQL -e "SELECT 1" >/dev/null 2>&1; then
  [ -d "$DATA/mysql" ] || mariadb-install-db --user=root --datadir="$DATA" >"$STATE/mariadb-install.log" 2>&1
  nohup mariadbd --user=root --datadir="$DATA" --socket="$DATA/sock" --port=3306 \
    --bind-address=127.0.0.1 --sql-mode=ORACLE,EMPTY_STRING_IS_NULL \
    --lower-case-table-names=1 >"$STATE/mariadb.log" 2>&1 &
  for i in $(seq 60); do $SQL -e "SELECT 1" >/dev/null 2>&1 && break; sleep 1; done
fi
$SQL -e "CREATE DATABASE IF NOT EXISTS emco;
  CREATE USER IF NOT EXISTS 'emco'@'localhost' IDENTIFIED BY 'emco';
  CREATE USER IF NOT EXISTS 'emco'@'127.0.0.1' IDENTIFIED BY 'emco';
  GRANT ALL ON *.* TO 'emco'@'localhost';
  GRANT ALL ON *.* TO 'emco'@'127.0.0.1';"
$SQL emco < stubs/oracle-builtins.sql
$SQL emco < src/main/sql/schema.sql
echo "Oracle stand-in: MariaDB on 127.0.0.1:3306, database emco"

# --- directory stand-in ---
if ! (exec 3<>/dev/tcp/127.0.0.1/389) 2>/dev/null; then
  mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
    -Dartifact=com.unboundid:unboundid-ldapsdk:7.0.4 -DoutputDirectory="$STATE"
  nohup java -cp "$STATE/unboundid-ldapsdk-7.0.4.jar" stubs/ldap/DirectoryStandIn.java \
    stubs/ldap/directory.ldif src/test/resources/directory-test.ldif >"$STATE/ldap.log" 2>&1 &
  for i in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/389) 2>/dev/null && break; sleep 1; done
  (exec 3<>/dev/tcp/127.0.0.1/389) || { cat "$STATE/ldap.log"; exit 1; }
fi
echo "Directory stand-in: LDAP on 127.0.0.1:389"
