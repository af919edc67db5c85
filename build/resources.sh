#!/bin/bash
# Build step (run by Maven in generate-sources): puts the AARs' classes.jar on the class path
# (unpacked into target/aar-classes and copied into target/classes), runs aapt over src/main/res and the AARs' res to write R and the
# resources .ap_, and writes the test_config.properties that Robolectric reads.
set -e
TARGET="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
AARS="$TARGET/aars"
GEN="$TARGET/generated-sources/r"
mkdir -p "$TARGET/classes" "$TARGET/aar-classes" "$GEN" "$TARGET/test-config/com/android/tools"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RES_ARGS=()
PKGS="hc.mhis.paic.com.essclibrary:com.neusoft.si.j2clib:com.neusoft.si.j2jlib"
for aar in "$AARS"/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then rm -rf "$dir"; mkdir -p "$dir"; unzip -o -q "$aar" -d "$dir"; fi
  manifest="$dir/AndroidManifest.xml"
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
    unzip -o -q "$dir/classes.jar" -d "$TARGET/aar-classes" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]
    for lib in "$dir"/libs/*.jar; do if [ -f "$lib" ]; then unzip -o -q "$lib" -d "$TARGET/aar-classes" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; fi; done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg="$(grep -o 'package="[^"]*"' "$manifest" | head -1 | sed 's/package="\(.*\)"/\1/')"
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  fi
done
# javac sees the AARs' classes through the output directory, which is on the class path
cp -r "$TARGET/aar-classes/." "$TARGET/classes/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -A "$BASE/src/main/assets" -I "$FRAMEWORK" -J "$GEN" -F "$TARGET/resources.ap_" \
  --extra-packages "$PKGS"
cat > "$TARGET/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.neusoft.gopayyt
PROPS
