#!/usr/bin/env bash
# Makes R.java and the resource APK of an app with Debian's aapt, against Android's framework-res.apk and the res/ of
# every served AAR (their packages get R classes too).
# Usage: aapt.sh <app main dir with AndroidManifest.xml and res/> <android-libs target dir> <R output dir> <apk>
set -euo pipefail
main=$1 libs=$2 rdir=$3 apk=$4
mkdir -p "$rdir" "$(dirname "$apk")"
args=()
for d in "$libs"/aar-res/*/res; do args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(paste -sd: "$libs/aar-packages.txt")" \
  -J "$rdir" -F "$apk"
