#!/usr/bin/env bash
# Development aid: compiles every main source at once and prints the errors in files matching a pattern.
# Usage: .ci/errors.sh OUTDIR [GREP_PATTERN]  (javac stops early when imports fail: fix, then run again)
set -u
cd "$(git rev-parse --show-toplevel)"
out=${1:-/tmp/err-classes}; pat=${2:-.}
rm -rf "$out"; mkdir -p "$out"
find src/main/java stubs -name '*.java' 2>/dev/null | sort > "$out.all"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d "$out" -cp "$(cat /tmp/cp.txt)" @"$out.all" > "$out.log" 2>&1
echo "errors in all files: $(grep -c ' error: ' "$out.log")"
awk -v pat="$pat" '/^[^ ]+\.java:[0-9]+: error:/ {show = ($0 ~ pat)} show' "$out.log"
