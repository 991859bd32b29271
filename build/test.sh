#!/usr/bin/env bash
# Builds the app and runs all its tests: installs the build's two helper projects and the backend stand-in, then
# compiles with aapt and kotlinc and runs the Robolectric tests. Extra arguments go to the last Maven call.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -f build/kotlin-android-extensions/pom.xml install
mvn -B -q -f build/android-libs/pom.xml install
mvn -B -q -f stubs/backend/pom.xml install
mvn -B test "$@"
