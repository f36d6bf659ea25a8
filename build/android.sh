#!/usr/bin/env bash
# Run by Maven at generate-sources, with Jetifier's classpath as $1. Does for the AARs what the
# Android Gradle plugin would: Jetifier on the ones that still name android.support, their classes
# into target/classes, aapt over the app's and their resources, R compiled, and the files that
# Robolectric reads the merged manifest and resources from.
set -euo pipefail
T=target; X=$T/aar-x; G=$T/generated-sources/r; FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$G"; mkdir -p "$X" "$G" $T/classes $T/test-classes/com/android/tools
res=(); packages=com.seldafen.webview
for aar in $T/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  if [[ $package == androidx.test* ]]; then  # Robolectric's, for the tests alone
    unzip -qo "$d/classes.jar" -d $T/test-classes; continue
  fi
  if [[ $package != androidx.* ]] && unzip -p "$d/classes.jar" | grep -a android/support >/dev/null; then
    java -cp "$1" build/Jetify.java "$aar" "$d.aar"
    unzip -qo "$d.aar" -d "$d"
  fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  packages+=:$package
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK -S src/main/res "${res[@]}" \
  -J "$G" --extra-packages "$packages" -F $T/resources.ap_
javac -nowarn -d $T/classes $(find "$G" -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
PROPS
