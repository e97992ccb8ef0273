#!/usr/bin/env bash
# Development aid: finds the largest set of main sources that compiles (javac, iterated),
# prints the files left out. Usage: .ci/fixpoint.sh OUTDIR [CLASSPATH_FILE]
set -u
cd "$(git rev-parse --show-toplevel)"
out=${1:-/tmp/fix-classes}; cpf=${2:-/tmp/cp.txt}
rm -rf "$out"; mkdir -p "$out"
find src/main/java stubs -name '*.java' 2>/dev/null | sort > "$out.all"
: > "$out.excl"
while true; do
  grep -vxF -f "$out.excl" "$out.all" > "$out.src" || true
  rm -rf "$out"; mkdir -p "$out"
  javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d "$out" -cp "$(cat "$cpf")" @"$out.src" > "$out.log" 2>&1 && break
  grep -oE '^[^ :]+\.java' "$out.log" | sort -u > "$out.bad"
  [ -s "$out.bad" ] || { cat "$out.log"; exit 1; }
  cat "$out.bad" >> "$out.excl"; sort -u -o "$out.excl" "$out.excl"
done
cp -r src/main/resources/. "$out"/ 2>/dev/null || true
echo "compiled $(wc -l < "$out.src") files, excluded $(wc -l < "$out.excl") ($out.excl)"
