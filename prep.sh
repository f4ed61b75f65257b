#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to
# target/classes, their resources are compiled with the app's (and the app's assets packed) by aapt
# into target/resources.ap_, with R.java sources for the app and every library package under
# target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
aar=target/aar res=target/aar-res out=target/classes gen=target/generated-sources/r
rm -rf "$res" "$gen"; mkdir -p "$res" "$out" "$gen"
sources=() packages=()
for f in "$aar"/*.aar; do
  n=$(basename "$f" .aar); d="$res/$n"; mkdir -p "$d"
  (cd "$d" && jar xf "../../../$f" classes.jar res AndroidManifest.xml R.txt)
  [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "../../$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 knows neither the <id/> shorthand nor attributes newer than its framework
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
    sources+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# the app's copies of miuix code name its resources through miuix's own R classes
extra=$(IFS=:; echo "${packages[*]}:miuix.appcompat:miuix.flexible")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${sources[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$gen" -F target/resources.ap_
# Robolectric finds the compiled resources and the manifest through this file on the test class path
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lorlarix.osbot
PROPS
