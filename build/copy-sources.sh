#!/bin/bash
# Called by exec-maven-plugin in generate-sources: copies src/main/java into target/src-main, less the
# files named in README.md's "Left-out files" list (kotlin-maven-plugin has no excludes).
set -euo pipefail
BASE=$1; T=$2; OUT=$T/src-main
rm -rf "$OUT"; mkdir -p "$OUT"
LIST=$(sed -n '/^## Left-out files/,/^## /p' "$BASE/README.md" | grep -o '^- `[^`]*`' | sed 's/^- `\(.*\)`/\1/' || true)
(cd "$BASE/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
  grep -qxF "src/main/java/$f" <<<"$LIST" && continue
  mkdir -p "$OUT/$(dirname "$f")"; cp "$BASE/src/main/java/$f" "$OUT/$f"
done
echo "sources: $(find "$OUT" -type f | wc -l) of $(find "$BASE/src/main/java" -type f | wc -l) files of src/main/java in the build (README lists the rest)"
