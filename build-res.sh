#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path (the output folder) and runs Debian's aapt once for the
# app's R, every library's R and the resources apk that Robolectric reads.
set -euo pipefail
out="$1"; base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar"
res=(-S "$base/src/main/res"); pkgs=()
for a in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && jar xf "$a")
    # aapt 1 wants <item type="id"> where some AARs write <id>.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out/classes" && jar xf "$j"); done
    rm -rf "$out/classes/META-INF"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
