#!/bin/bash
# Creates database weprom and user weprom on the local MariaDB (run as a user that may log in as
# the database root, e.g. the system root), then runs DBInitializer to make the tables,
# permissions and roles. The password is WEPROM_DB_PASSWORD, "weprom" when unset; the program
# reads the same value from the system property weprom.db.password.
set -e
cd "$(dirname "$0")/.."
PASSWORD="${WEPROM_DB_PASSWORD:-weprom}"
mariadb -u root <<SQL
CREATE DATABASE IF NOT EXISTS weprom;
CREATE USER IF NOT EXISTS 'weprom'@'localhost' IDENTIFIED BY '$PASSWORD';
ALTER USER 'weprom'@'localhost' IDENTIFIED BY '$PASSWORD';
GRANT ALL PRIVILEGES ON weprom.* TO 'weprom'@'localhost';
SQL
mvn -q compile exec:java -Dexec.mainClass=com.quavera.weprom.impl.mysql.DBInitializer \
    -Dweprom.db.password="$PASSWORD"
