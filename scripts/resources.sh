#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied, puts their classes beside the app's classes, makes every
# R class and the resource package (.ap_) with Debian's aapt, and writes the config Robolectric reads.
set -euo pipefail
base=$1 target=$2
unpacked=$target/aar
rm -rf "$unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=() pkgs=()
for f in "$target"/aars/*.aar; do
  d=$unpacked/$(basename "$f" .aar)
  mkdir -p "$d" && (cd "$d" && unzip -qo "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$target/classes" && unzip -qo "$j" -x 'META-INF/*')
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=tormetra.mobile.apps.gncc
CONFIG
