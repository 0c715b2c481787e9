#!/usr/bin/env bash
# Starts what the program and the tests need, on a Debian machine as root: MariaDB with the
# database, user and schema that src/main/resources names, and Solr 4.7.2 on port 8983 at /solr
# with the Solr home solr/. Harmless when it has run before.
set -euo pipefail
export PATH="$PATH:/usr/sbin:/sbin"
cd "$(dirname "$0")/.."
home=$PWD
run=$home/.services
mkdir -p "$run" solr/lib

# MariaDB
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping --silent >/dev/null 2>&1; then
  service mariadb start >/dev/null
fi
setting() { sed -n "s/^$1=//p" src/main/resources/db.properties; }
db=$(setting jdbc.url | sed 's|^jdbc:mysql://[^/]*/\([^?]*\).*|\1|')
mysql <<SQL
CREATE DATABASE IF NOT EXISTS \`$db\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$(setting jdbc.user)'@'localhost' IDENTIFIED BY '$(setting jdbc.password)';
GRANT ALL ON \`$db\`.* TO '$(setting jdbc.user)'@'localhost';
SQL
mysql "$db" < src/main/resources/schema.sql

# Solr
cores="reviews reports trend"
answers() { curl -sf "http://localhost:8983/solr/$1/select?q=*:*&rows=0" >/dev/null; }
if ! answers reviews; then
  fetch() { # group:artifact:version[:type] folder
    local name=$(echo "$1" | cut -d: -f2)-$(echo "$1" | cut -d: -f3).$(echo "$1:jar" | cut -d: -f4)
    [ -f "$2/$name" ] || mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
      -Dartifact="$1" -DoutputDirectory="$2" -Dmdep.overWriteReleases=false
  }
  fetch org.apache.solr:solr:4.7.2:war "$run"
  fetch org.eclipse.jetty:jetty-runner:9.2.30.v20200428 "$run"
  logging=""
  for jar in org.slf4j:slf4j-api:1.7.6 org.slf4j:slf4j-log4j12:1.7.6 org.slf4j:jcl-over-slf4j:1.7.6 \
             org.slf4j:jul-to-slf4j:1.7.6 log4j:log4j:1.2.17; do
    fetch $jar "$run"
    logging="$logging --jar $run/$(echo $jar | cut -d: -f2)-$(echo $jar | cut -d: -f3).jar"
  done
  fetch org.apache.lucene:lucene-analyzers-smartcn:4.7.2 solr/lib
  nohup java -Dsolr.solr.home="$home/solr" \
    -Dlog4j.configuration="file:$home/src/main/resources/log4j.properties" \
    -cp "$run/jetty-runner-9.2.30.v20200428.jar" org.eclipse.jetty.runner.Runner --path /solr --port 8983 $logging \
    "$run/solr-4.7.2.war" > "$run/solr.log" 2>&1 &
fi
for core in $cores; do
  for i in $(seq 1 120); do
    answers $core && break
    [ $i = 120 ] && { echo "Solr core $core does not answer; see $run/solr.log"; exit 1; }
    sleep 1
  done
done
echo "MariaDB and Solr are running."
