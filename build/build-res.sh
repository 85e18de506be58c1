#!/bin/bash
# Called by exec-maven-plugin in generate-sources: R.java for the app and every AAR package,
# and the binary resources APK that Robolectric loads (android_resource_apk).
set -euo pipefail
BASE=$1; T=$2
AAR=$T/aar; RES=$T/aar-res; GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$RES" "$GEN"; mkdir -p "$RES" "$GEN" "$AAR" "$T/classes"
# each AAR -> target/aar/<group-tail>.<artifact>-<version>/ ; its classes.jar and libs/*.jar -> target/classes
KEEP=()
for f in $(tr ':' '\n' < "$T/aars.txt"); do
  v=$(dirname "$f"); a=$(dirname "$v"); g=$(dirname "$a")
  n=$(basename "$g").$(basename "$a")-$(basename "$v"); d=$AAR/$n; KEEP+=("$n")
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  fi
done
for d in "$AAR"/*/; do   # AARs no longer in the build (their classes stay in target/classes until mvn clean)
  [[ " ${KEEP[*]} " == *" $(basename "$d") "* ]] || rm -rf "$d"
done
S=(-S "$BASE/src/main/res"); PKGS=()
for d in "$AAR"/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ]; then cp -r "$d/res" "$RES/$n"; S+=(-S "$RES/$n"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
python3 "$BASE/build/fix-res.py" "$RES"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${S[@]}" -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" -F "$T/resources.ap_"
python3 "$BASE/build/check-r.py" "$AAR" "$GEN" "$T/classes"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, $(( ${#S[@]} / 2 )) res dirs"
