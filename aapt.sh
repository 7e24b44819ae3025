#!/bin/sh
# Puts the AARs that Maven copied to target/aar on the class path (their classes go to
# target/classes), then has aapt make R for the app and each AAR's package, and the resource
# APK that Robolectric loads. $1 is the framework-res.apk to link against.
set -e
cd "$(dirname "$0")"
res="-S src/main/res"
pkgs="com.tencent.tcic"
for aar in target/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*'
  done
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -I "$1" \
  -J target/generated-sources/r --extra-packages "$pkgs" -F target/resources.ap_
