#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (each into its own folder), puts their classes on the class
# path (target/classes, or target/test-classes with "test"), and runs Debian's aapt to make R for
# the app and each library, and the resource package that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
if [ "${2:-}" = test ]; then
  for aar in "$target"/test-aars/*.aar; do
    dir="$target/aar-test/$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -oq "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -oq "$dir/classes.jar" -d "$target/test-classes"
  done
  exit 0
fi
res=() packages=()
mkdir -p "$target/classes"
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir" && unzip -oq "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -oq "$jar" -d "$target/classes"
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
mkdir -p "$target/generated-sources/r" "$base/src/main/assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
