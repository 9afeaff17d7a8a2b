#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes in the output folders, links all resources with aapt into target/resources.ap_
# and R.java for the app and every library package, and builds the native library.
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/r $T/test-libs $T/native
mkdir -p $T/aar $T/classes $T/test-libs $T/generated-sources/r $T/native
res_args=() packages=(app)
for scope in main test; do
  for f in $T/aars/$scope/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    out=$T/classes; [ $scope = test ] && out=$T/test-libs
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$out"
    done
    [ $scope = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt 1 rejects a format= on android: attributes (constraintlayout's values)
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      res_args+=(-S "$d/res")
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && packages+=("$p")
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.melvalia.video.status.whatsapp --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
gcc -shared -fPIC -o $T/native/libnative-lib.so src/main/c/native-lib.c
