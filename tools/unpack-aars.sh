#!/usr/bin/env bash
# Usage: unpack-aars.sh <dir-with-*.aar> <out-dir> [<merged-classes-dir>]
# For every X.aar: <out>/X/{classes.jar,res/,R.txt,AndroidManifest.xml,libs/}; the classes of all
# classes.jar and libs/*.jar are unzipped into <merged-classes-dir> (default <out>/merged-classes).
set -euo pipefail
src="$1"; out="$2"; merged="${3:-$2/merged-classes}"
rm -rf "$out"; mkdir -p "$out" "$merged"
shopt -s nullglob
n=0
for aar in "$src"/*.aar; do
  name="$(basename "$aar" .aar)"; d="$out/$name"; mkdir -p "$d"; n=$((n+1))
  unzip -q -o "$aar" -d "$d" 'classes.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' 'libs/*' 2>/dev/null || true
  # AAR values are written for aapt2; Debian's aapt (v1) does not know <id name="x"/>
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # Debian's framework-res.apk is API 29: drop references to framework attrs it lacks (API 31's android:lStar)
    if [ "${AAR_STRIP_NEW_FRAMEWORK_ATTRS:-1}" = 1 ]; then
      find "$d/res" -name '*.xml' -exec sed -i -E '/<attr name="android:lStar"[[:space:]]*\/>/d; s# android:lStar="[^"]*"##g' {} +
    fi
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$merged" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>/dev/null || true
  done
done
echo "unpacked $n aars from $src into $out (classes -> $merged)"
