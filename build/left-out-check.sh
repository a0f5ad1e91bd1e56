#!/usr/bin/env bash
# Finds the left-out list that the sources need now: starting from all files (less the extra copies named in
# README.md, "Files that stay out"), compiles the included set (kotlinc, then javac) and moves each file with
# an error out, until the rest compiles. Prints the files to add to build/excluded-sources.txt and those that
# can leave it; with --write it writes the list. About 1-2 minutes.
# Usage: bash build/left-out-check.sh [--write]
# With LEFT_OUT_TRACE=<dir> each round's compiler log and failing files are kept there (kt-N.log/.bad, jv-N.log/.bad):
# round 1's failures are the roots, later rounds' mostly what fails through them.
set -uo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/allfiles"
exec 9>"$T/allfiles/.lock"
flock 9
ALLFILES=1 bash build/prepare.sh >/dev/null || exit 1
w=$(mktemp -d "$T/left-out.XXXXXX")
trap 'rm -rf "$w"' EXIT
CP="$(cat "$T/libs/classpath.txt"):$T/libs/aar-classes.jar:$T/libs/r-classes.jar"
KOTLINC=(java -Xmx4g -Xss8m -XX:+UseParallelGC -cp "$(ls "$T"/kotlinc/*.jar | paste -sd:)"
  org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -jvm-target 17 -no-stdlib -no-reflect -nowarn
  -opt-in=kotlinx.coroutines.InternalCoroutinesApi -Xnullability-annotations=@android.annotation:warn)
LOMBOK=$(tr ':' '\n' < "$T/libs/classpath.txt" | grep '/lombok-' | head -1)
SRC_DIRS=(src/main/java); [ -d stubs ] && SRC_DIRS+=(stubs)

sed -n '/^### Files that stay out/,/^## /p' README.md | grep -oE '`(src/main/java|stubs)/[^`]+\.(kt|java)`' \
  | tr -d '`' | sort -u > "$w/out.txt"
for round in $(seq 1 50); do
  find "${SRC_DIRS[@]}" -name '*.java' -o -name '*.kt' | sort | comm -23 - "$w/out.txt" > "$w/inc.txt"
  rm -rf "$w/kt" "$w/jv"
  mkdir -p "$w/kt"
  if grep -q '\.kt$' "$w/inc.txt"; then
    "${KOTLINC[@]}" -cp "$CP" -d "$w/kt" $(cat "$w/inc.txt") > "$w/log" 2>&1
    rc=$?
    grep -oE '^[^ :]+\.(kt|java):[0-9]+:[0-9]+: error' "$w/log" | cut -d: -f1 | sort -u > "$w/bad.txt"
    [ -n "${LEFT_OUT_TRACE:-}" ] && mkdir -p "$LEFT_OUT_TRACE" && cp "$w/log" "$LEFT_OUT_TRACE/kt-$round.log" && cp "$w/bad.txt" "$LEFT_OUT_TRACE/kt-$round.bad"
    if [ $rc != 0 ] && [ ! -s "$w/bad.txt" ]; then cat "$w/log"; echo "kotlinc failed"; exit 1; fi
    if [ -s "$w/bad.txt" ]; then sort -u "$w/out.txt" "$w/bad.txt" -o "$w/out.txt"; continue; fi
  fi
  grep '\.java$' "$w/inc.txt" > "$w/java.txt"
  javac -J-Xmx4g -encoding UTF-8 --release 17 -nowarn -Xmaxerrs 1000000 -XDshould-stop.ifError=FLOW \
    -processorpath "$LOMBOK" -cp "$CP:$w/kt" -d "$w/jv" @"$w/java.txt" > "$w/log" 2>&1
  rc=$?
  grep -oE '^[^ :]+\.java:[0-9]+: error' "$w/log" | cut -d: -f1 | sort -u > "$w/bad.txt"
  [ -n "${LEFT_OUT_TRACE:-}" ] && mkdir -p "$LEFT_OUT_TRACE" && cp "$w/log" "$LEFT_OUT_TRACE/jv-$round.log" && cp "$w/bad.txt" "$LEFT_OUT_TRACE/jv-$round.bad"
  if [ $rc != 0 ] && [ ! -s "$w/bad.txt" ]; then cat "$w/log"; echo "javac failed"; exit 1; fi
  if [ -s "$w/bad.txt" ]; then sort -u "$w/out.txt" "$w/bad.txt" -o "$w/out.txt"; continue; fi
  break
done
sort -u build/excluded-sources.txt > "$w/list.txt"
echo "in the build: $(wc -l < "$w/inc.txt") files; left out: $(wc -l < "$w/out.txt")"
echo "to add to the list (do not compile):"; comm -13 "$w/list.txt" "$w/out.txt" | sed 's/^/  /'
echo "can leave the list (compile now):"; comm -23 "$w/list.txt" "$w/out.txt" | sed 's/^/  /'
if [ "${1:-}" = --write ]; then cp "$w/out.txt" build/excluded-sources.txt && echo "written: build/excluded-sources.txt"; fi
