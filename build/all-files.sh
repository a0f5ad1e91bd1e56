#!/usr/bin/env bash
# The all-files compile: compiles ALL source files under src/main/java and stubs/ (the left-out list is ignored),
# Kotlin and Java, and prints every error of both (javac runs even when kotlinc fails), then the number of errors
# per file and the total. Report: target/allfiles/report.txt (and a copy in /work/coord/last-report.txt, where
# that folder exists). Runs are serialised with flock; each run compiles into a private temp folder.
# Usage: bash build/all-files.sh
set -uo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=$ROOT/target
OUT=$T/allfiles
mkdir -p "$OUT"
exec 9>"$OUT/.lock"
if ! flock -n 9; then
  echo "all-files: another run is going on; waiting for it"
  flock 9
fi
start=$(date +%s)
ALLFILES=1 bash build/prepare.sh || { echo "all-files: prepare failed"; exit 1; }

run=$(mktemp -d "$OUT/run.XXXXXX")
trap 'rm -rf "$run"' EXIT
CP="$(cat "$T/libs/classpath.txt"):$T/libs/aar-classes.jar:$T/libs/r-classes.jar"
KOTLINC=(java -Xmx4g -Xss8m -XX:+UseParallelGC -cp "$(ls "$T"/kotlinc/*.jar | paste -sd:)"
  org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -jvm-target 17 -no-stdlib -no-reflect -nowarn
  -opt-in=kotlinx.coroutines.InternalCoroutinesApi -Xnullability-annotations=@android.annotation:warn -Xno-call-assertions -Xno-param-assertions)
SRC_DIRS=(src/main/java); [ -d stubs ] && SRC_DIRS+=(stubs)

# Kotlin classes for javac (fewer javac errors about Kotlin classes): the last successful compile of the .kt
# files that had no error in the runs before (kt-bad.txt), every .java file as source. It runs beside the full
# kotlinc; the first run does it after the full kotlinc, to learn which files fail.
kt_errors() { grep -oE '^[^ :]+\.kt:[0-9]+:[0-9]+: error' "$@" | cut -d: -f1 | sed "s#^$ROOT/##" | sort -u; }
partial() {
  find "${SRC_DIRS[@]}" -name '*.kt' | sort | comm -23 - "$OUT/kt-bad.txt" > "$run/kt-partial.txt"
  if [ -s "$run/kt-partial.txt" ] && "${KOTLINC[@]}" -cp "$CP" -d "$run/kt-partial" $(cat "$run/kt-partial.txt") \
      $(find "${SRC_DIRS[@]}" -name '*.java') > "$run/kt-partial.log" 2>&1; then
    rm -rf "$OUT/kt-partial" && mv "$run/kt-partial" "$OUT/kt-partial" && partial_ok=1
  fi
}

# Kotlin: every .kt file, with every .java file as source
t0=$(date +%s)
"${KOTLINC[@]}" -cp "$CP" -d "$run/kt" "${SRC_DIRS[@]}" > "$run/kotlin.log" 2>&1 &
kt_pid=$!
if [ -f "$OUT/kt-bad.txt" ]; then
  partial
else
  wait $kt_pid
  kt_rc=$? kt_done=1 t3=$(date +%s)
  kt_errors "$run/kotlin.log" > "$OUT/kt-bad.txt"
  partial
fi
KT_CLASSES=$OUT/kt-partial
[ -d "$KT_CLASSES" ] || KT_CLASSES=$T/classes

# Java: every .java file
LOMBOK=$(tr ':' '\n' < "$T/libs/classpath.txt" | grep '/lombok-' | head -1)
find "${SRC_DIRS[@]}" -name '*.java' > "$run/java-files.txt"
t1=$(date +%s)
javac -J-Xmx6g -encoding UTF-8 --release 17 -nowarn -Xmaxerrs 1000000 -Xmaxwarns 0 -XDshould-stop.ifError=FLOW \
  -processorpath "$LOMBOK" -cp "$CP:$KT_CLASSES" -d "$run/java" @"$run/java-files.txt" > "$run/java.log" 2>&1
java_rc=$?
t2=$(date +%s)
if [ -z "${kt_done:-}" ]; then
  wait $kt_pid
  kt_rc=$? t3=$(date +%s)
fi
# files left out of the next partial compile: this run's failing files, and while the partial compile fails,
# those left out this time too
if [ -n "${partial_ok:-}" ]; then
  kt_errors "$run/kotlin.log" > "$run/kt-bad.txt"
else
  cat <(kt_errors "$run/kotlin.log") <(kt_errors "$run/kt-partial.log" 2>/dev/null) "$OUT/kt-bad.txt" \
    | sort -u > "$run/kt-bad.txt"
fi
mv -f "$run/kt-bad.txt" "$OUT/kt-bad.txt"

{
  echo "=== aapt"
  cat "$T/libs/aapt-errors.txt" 2>/dev/null
  echo "=== kotlinc (exit $kt_rc)"
  sed "s#$ROOT/##g; s#file://##g" "$run/kotlin.log"
  echo "=== javac (exit $java_rc; Kotlin classes from ${KT_CLASSES#$ROOT/})"
  sed "s#$ROOT/##g" "$run/java.log"
  echo "=== errors per file"
  cat "$run/kotlin.log" "$run/java.log" | sed "s#$ROOT/##g; s#file://##g" | python3 -c '
import re, sys, collections
c = collections.Counter()
for line in sys.stdin:
    m = re.match(r"^(?:e: )?(\S+\.(?:kt|java)):\d+(?::\d+)?:? (?:error: )?", line)
    if m and (line.startswith("e: ") or ": error:" in line):
        c[m.group(1)] += 1
for f, n in sorted(c.items()):
    print("%6d %s" % (n, f))
print("files with errors: %d" % len(c))
print("total errors: %d" % sum(c.values()))
'
  echo "kotlinc errors: $(grep -cE '^(e: |\S+\.(kt|java):[0-9]+:[0-9]+: error:)' "$run/kotlin.log")," \
       "javac errors: $(grep -cE '^\S+\.java:[0-9]+: error:' "$run/java.log")"
  echo "time: kotlinc $((t3 - t0)) s, javac $((t2 - t1)) s, total $(( $(date +%s) - start )) s"
} > "$run/report.txt"
mv -f "$run/report.txt" "$OUT/report.txt"
cat "$OUT/report.txt"
if [ "$(dirname "$ROOT")" = /work ] && [ -d /work/coord ] && [ -w /work/coord ]; then
  { echo "# all-files report, $(date -u '+%Y-%m-%d %H:%M:%S UTC'), $(git rev-parse --short HEAD 2>/dev/null)"
    cat "$OUT/report.txt"; } > /work/coord/last-report.txt.tmp && mv -f /work/coord/last-report.txt.tmp /work/coord/last-report.txt
fi
