#!/usr/bin/env bash
# Starts or stops the local Kafka broker (kafka_2.13 from Maven Central) on localhost:9092.
#   bash kafka/kafka.sh start   fresh log dir, broker in the background, input topic created
#   bash kafka/kafka.sh stop
#   bash kafka/kafka.sh classpath   prints the broker's classpath (for the console tools)
set -e
cd "$(dirname "$0")/.."
CP_FILE=kafka/target/classpath.txt
PID_FILE=kafka/target/kafka.pid

classpath() {
    if [ ! -s "$CP_FILE" ]; then
        mkdir -p kafka/target
        mvn -B -q -f kafka/pom.xml dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
    fi
    cat "$CP_FILE"
}

case "$1" in
    start)
        CP=$(classpath)
        rm -rf kafka/target/kafka-logs
        ID=$(java -cp "$CP" kafka.tools.StorageTool random-uuid)
        java -cp "$CP" kafka.tools.StorageTool format -t "$ID" -c kafka/server.properties > /dev/null
        java -cp "$CP" kafka.Kafka kafka/server.properties > kafka/target/kafka.log 2>&1 &
        echo $! > "$PID_FILE"
        for _ in $(seq 60); do
            (echo > /dev/tcp/localhost/9092) 2>/dev/null && break
            sleep 1
        done
        java -cp "$CP" kafka.admin.TopicCommand --bootstrap-server localhost:9092 --create \
            --topic lcgs-vehicle-event-data --partitions 1
        ;;
    stop)
        if [ -f "$PID_FILE" ]; then
            PID=$(cat "$PID_FILE")
            kill "$PID" 2>/dev/null || true
            while kill -0 "$PID" 2>/dev/null; do sleep 1; done
            rm -f "$PID_FILE"
        fi
        ;;
    classpath)
        classpath
        ;;
    *)
        echo "usage: $0 start|stop|classpath" >&2
        exit 1
        ;;
esac
