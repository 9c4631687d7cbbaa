#!/bin/sh
# Unpacks every AAR that Maven lists in target/aars.txt: the classes go to target/classes,
# and aapt writes R for the app and each library from their resources.
set -e
top=$(pwd)
rm -rf target/aar
mkdir -p target/classes target/generated-sources/r
n=0
res=""
packages=""
for aar in $(tr ':' ' ' < target/aars.txt); do
  n=$((n + 1))
  dir="$top/target/aar/$n"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd target/classes && jar xf "$jar"); fi
  done
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  packages="$packages${packages:+:}$package"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res -A src/main/assets \
  --extra-packages "$packages" -J target/generated-sources/r -F target/resources.ap_
