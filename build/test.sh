#!/usr/bin/env bash
# The build and its tests: prepares target/ (build/prepare.sh: tools, libraries, resources, R, the included
# sources), then compiles every source file not on build/excluded-sources.txt and runs the tests with Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
exec 7>target/.test.lock
flock 7  # one build at a time in this checkout
bash build/prepare.sh
mvn -B -ntp test "$@"
