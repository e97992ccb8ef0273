#!/usr/bin/env bash
# Development aid: compiles what compiles (fixpoint.sh) into /tmp/NAME, then the given test files, and runs them with JUnit.
# Usage: .ci/devtest.sh NAME src/test/java/meldevex/x/YTest.java [...]   (set SKIP_FIX=1 to reuse /tmp/NAME)
set -u
cd "$(git rev-parse --show-toplevel)"
name=$1; shift
out=/tmp/$name
[ "${SKIP_FIX:-}" = 1 ] || .ci/fixpoint.sh "$out" >/dev/null
cp=$(cat /tmp/cp.txt)
rm -rf "$out-test"; mkdir -p "$out-test"
cp -r src/test/resources/. "$out-test"/ 2>/dev/null || true
javac -nowarn -encoding UTF-8 -proc:none -d "$out-test" -cp "$out:$cp" "$@" || exit 1
classes=$(for f in "$@"; do echo "$f" | sed -e 's|src/test/java/||' -e 's|\.java$||' -e 's|/|.|g'; done | grep 'Test$')
opens="--add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.math=ALL-UNNAMED --add-opens java.base/java.net=ALL-UNNAMED --add-opens java.base/java.text=ALL-UNNAMED --add-opens java.base/java.time=ALL-UNNAMED --add-opens java.base/java.util.concurrent=ALL-UNNAMED --add-opens java.sql/java.sql=ALL-UNNAMED"
java $opens -cp "$out-test:$out:$cp" org.junit.runner.JUnitCore $classes
