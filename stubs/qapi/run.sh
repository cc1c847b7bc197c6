#!/usr/bin/env bash
# Compiles and starts the stand-in server for the app's backend on the port in qapi.properties.
set -eu
here="$(cd "$(dirname "$0")" && pwd)"
gson="$(ls ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar 2>/dev/null \
	|| ls ~/.m2/repository/com/google/code/gson/gson/*/gson-*.jar | grep -v sources | head -n 1)"
classes="${TMPDIR:-/tmp}/qapi-classes"
mkdir -p "$classes"
javac -d "$classes" -cp "$gson" "$here"/java/qapi/*.java
exec java -cp "$classes:$gson" qapi.QapiServer "$here/qapi.properties"
