#!/usr/bin/env bash
# Builds the jar and runs every test against a freshly started local Kafka broker, then stops it.
set -e
cd "$(dirname "$0")"
trap 'bash kafka/kafka.sh stop' EXIT
bash kafka/kafka.sh start
mvn -B package
