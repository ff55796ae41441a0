#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, resources to the linker) and links
# all resources with aapt, generating the R classes and the resource package Robolectric loads.
# Usage: link-resources.sh <build dir>
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
build=${1:-$top/target}
unpacked=$build/aar
mkdir -p "$unpacked" "$build/classes" "$build/test-classes" "$build/generated-sources/r"

unpack() {  # unpack <aar> <classes dir>
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # aapt v1 rejects a format on android: attributes inside declare-styleable
    find "$dir/res" -name '*.xml' -path '*values*' -exec \
      sed -i -E 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g; s/(<attr) format="[^"]*" (name="android:[^"]*")/\1 \2/g' {} + 2>/dev/null || true
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
  done
  return 0
}

res_args=(); packages=()
for aar in "$build"/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$build/classes"
  dir=$unpacked/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$build"/aars/test/*.aar; do
  [ -f "$aar" ] && [ ! -f "$build/aars/main/$(basename "$aar")" ] && unpack "$aar" "$build/test-classes"
done

# the maker's widget library keeps its resources in this tree; its R is generated here too
packages+=(com.dravavio.widget)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/r" \
  --custom-package com.renberia.app \
  --extra-packages "$extra" \
  -F "$build/app.ap_"
