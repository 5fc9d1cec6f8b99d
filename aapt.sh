#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project dir.
# $1 = extra R packages of the app, colon-separated.
# In:  target/aar/*.aar (compile+runtime AARs), target/aar-test/*.aar (test-only AARs)
# Out: AAR classes in target/classes (test AARs: target/test-classes), R.java in
#      target/generated-sources/r, resource APK target/resources.ap_, Robolectric config.
set -eu
T=target; X=$T/aar-x
rm -rf $X $T/generated-sources/r
mkdir -p $X $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES="-S src/main/res -S stubs/res"; PKGS="$1"
for f in $T/aar/*.aar; do
  d=$X/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"; fi
done
for f in $T/aar-test/*.aar; do
  unzip -qo "$f" classes.jar -d $X/test && unzip -qo $X/test/classes.jar -d $T/test-classes
done
# aapt v1 does not know the <id name=".."/> tag: rewrite as <item type="id" ..>.
# aapt v1 + API-29 framework-res do not know android:lStar (API 31, used by androidx.core >= 1.7.0):
# make it an app attr whose R field has the same name (R.styleable.ColorStateListItem_android_lStar).
find $X -path '*/res/values*' -name '*.xml' | xargs sed -i \
  -e 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' \
  -e 's/<attr name="android:lStar" *\/>/<attr name="android_lStar" format="float"\/>/'
A=""; if [ -d src/main/assets ]; then A="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $A \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
