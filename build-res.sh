#!/usr/bin/env bash
# Unpacks the support library AARs, makes R with Debian's aapt and writes the config Robolectric reads.
set -e
for f in target/aar/*.aar; do d=${f%.aar}; rm -rf $d; unzip -q -o $f -d $d; [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d target/classes; done
S=''; for d in target/aar/*/res; do [ -d $d ] && S="$S -S $d"; done
P=$(for m in target/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $m; done | paste -sd: -)
A=''; [ -d src/main/assets ] && A='-A src/main/assets'
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages $P -M src/main/AndroidManifest.xml -S src/main/res $S \
  $A -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
rm -f target/generated-sources/r/com/belrevex/us/Manifest.java  # the checked-in Manifest.java holds the permission
mkdir -p target/classes/com/android/tools
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.belrevex.us\n' $PWD $PWD \
  > target/classes/com/android/tools/test_config.properties
