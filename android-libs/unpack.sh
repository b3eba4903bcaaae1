#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aar-files: classes into $1/classes (this module's jar),
# res/ into $1/aar-res/<aar>/res, manifest packages into $1/aar-packages.txt.
set -euo pipefail
target=$1
rm -rf "$target/aars" "$target/aar-res"
mkdir -p "$target/aars" "$target/aar-res" "$target/classes"
: > "$target/aar-packages.txt"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$target/classes" && jar xf "$j")
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    mkdir -p "$target/aar-res/$name" && cp -r "$dir/res" "$target/aar-res/$name/"
  fi
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/aar-packages.txt"
done
rm -rf "$target/classes/META-INF"
