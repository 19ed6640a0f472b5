#!/usr/bin/env bash
# Usage: aapt.sh <AndroidManifest.xml> <app-res-dir> <unpacked-aar-dir|-> <gen-java-dir> <out-dir> <R-package>
# Compiles app resources (+ resources of every unpacked AAR in <unpacked-aar-dir>/*/res) with
# Debian's aapt against Debian's framework-res.apk in ONE aapt run, so that R.java (-J) and the
# resource apk (-F) agree on ids. Writes <out-dir>/resources.ap_ and
# <out-dir>/test-config/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
manifest="$1"; appres="$2"; aars="$3"; gen="$4"; out="$5"; pkg="$6"
FRAMEWORK="${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}"
rm -rf "$gen" "$out"; mkdir -p "$gen" "$out/test-config/com/android/tools"
resargs=(-S "$appres"); extra=()
if [ "$aars" != "-" ] && [ -d "$aars" ]; then
  for d in "$aars"/*/; do
    [ -d "$d/res" ] && resargs+=(-S "$d/res")
    if [ -f "$d/AndroidManifest.xml" ]; then
      p="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
      [ -n "$p" ] && extra+=("$p")
    fi
  done
fi
args=(package -f -m --auto-add-overlay --no-version-vectors --custom-package "$pkg" -M "$manifest" -I "$FRAMEWORK" -J "$gen" -F "$out/resources.ap_" "${resargs[@]}")
if [ ${#extra[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${extra[*]}")"); fi
echo "aapt ${args[*]}"
aapt "${args[@]}"
# android:lStar (API 31) was stripped from the AAR res for API-29 aapt: keep androidx.core's
# R.styleable.ColorStateListItem_android_lStar field (read by ColorStateListInflaterCompat) by aliasing
# it to the index of app:lStar, so the library classes do not hit NoSuchFieldError.
for r in $(grep -rlE 'int ColorStateListItem_lStar ?=' "$gen" || true); do
  grep -qE 'ColorStateListItem_android_lStar ?=' "$r" || \
    sed -i -E 's#^([[:space:]]*)public static final int ColorStateListItem_lStar ?= ?([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' "$r"
done
cat > "$out/test-config/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(realpath "$manifest")
android_resource_apk=$(realpath "$out/resources.ap_")
android_custom_package=$pkg
P
echo "generated R for $pkg ${extra[*]:-}; apk $(stat -c %s "$out/resources.ap_") bytes"
