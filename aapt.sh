#!/bin/bash
# Run by mvn (generate-sources) after maven-dependency-plugin copied every AAR to target/aar/:
#  1. unpack each AAR; its classes.jar -> target/classes (test-only androidx.test.* -> target/test-classes)
#  2. aapt v1: R.java for the app and every library package -> target/generated-sources/r,
#     compiled resources + manifest -> target/resources.ap_
#  3. target/test-classes/com/android/tools/test_config.properties points Robolectric at them
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(-S src/main/res)
EXTRA=com.gelitenight.waveview.library
for a in "$T"/aar/*.aar; do
  d=${a%.aar}/
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  case $a in
    */androidx.test.*) out=$T/test-classes ;;
    *) out=$T/classes
       if [ -d "$d"res ]; then
         RES+=(-S "$d"res)
         EXTRA+=:$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)
       fi ;;
  esac
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
done
if [ -d src/main/assets ]; then RES+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.siimob.flash.alerts.sms.call
PROPS
