#!/usr/bin/env bash
# Converts a support-library AAR (or jar) to androidx with the served Jetifier processor:
#   bash tools/jetify/run.sh IN.aar OUT.aar
# pom.xml beside this file resolves the processor's class path; Jetify.java runs as a source file.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
cp=$(mktemp)
mvn -q -B -f "$here/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath -Dmdep.outputFile="$cp"
java -cp "$(cat "$cp")" "$here/Jetify.java" "$1" "$2"
rm -f "$cp"
