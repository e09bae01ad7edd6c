#!/usr/bin/env bash
# Installs and starts MariaDB, then creates the database ods, its user and the table Ods_lccpxxb.
# Running it again does no harm.
set -e
cd "$(dirname "$0")"
if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
mariadb -e "create database if not exists ods;
  create user if not exists 'ods'@'localhost' identified by 'ods';
  grant all on ods.* to 'ods'@'localhost';"
mariadb ods < Ods_lccpxxb.sql
