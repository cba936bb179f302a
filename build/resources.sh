#!/bin/bash
# Unpacks the AARs' classes into the build's classes and links all resources with aapt (R with constant ids).
set -e
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aar-x
S=""; PK=""
for f in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $f .aar); rm -rf $d; mkdir -p $d; (cd $d && unzip -qo $f)
  case $f in */monitor-*) (cd $T/test-classes && unzip -qo $d/classes.jar); continue;; esac
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo $d/classes.jar)
  if [ -d $d/res ]; then S="$S -S $d/res"; PK="$PK:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PK#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.torletor.bubbleshooterpro
P
