#!/usr/bin/env bash
# Called by Maven (phase generate-sources):  app-sources.sh BASEDIR BUILDDIR "EXCLUDED"
# Copies src/main/java into BUILDDIR/app-src, the source root that kotlinc and javac read,
# leaving out the files named in the pom's excluded.sources (paths below src/main/java):
# first-commit files that do not compile yet. Unchanged files keep their times.
set -euo pipefail
BASE=$1; OUT=$2; EXCLUDED=${3:-}
rm -rf "$OUT/app-src"
cp -a "$BASE/src/main/java" "$OUT/app-src"
for f in $EXCLUDED; do rm -f "$OUT/app-src/$f"; done
