#!/usr/bin/env bash
# First build step: takes the classes and resources out of the AARs, makes R and the resources file with
# Debian's aapt, builds the native "lzfse" stand-in with gcc, and writes Robolectric's test config.
# Then `mvn test` (or `mvn package`) compiles and tests. Needs packages aapt, android-framework-res and gcc.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -Paars initialize
aar=target/aar
gen=$PWD/target/generated
rm -rf "$gen" && mkdir -p "$gen"/{classes,res,r,native,test-config/com/android/tools,monitor}
cp "$aar"/kotlin-android-extensions-*.jar "$gen"/kotlin-android-extensions.jar

res_args=() packages=()
for f in "$aar"/*.aar; do
  name=$(basename "$f" .aar)
  if [ "$name" = test-monitor ]; then
    unzip -q -o "$f" classes.jar -d "$gen"/monitor && mv "$gen"/monitor/classes.jar "$gen"/test-classes.jar
    continue
  fi
  unzip -q -o "$f" classes.jar -d "$gen"/tmp 2>/dev/null && unzip -q -o "$gen"/tmp/classes.jar -d "$gen"/classes
  rm -rf "$gen"/tmp
  if unzip -l "$f" 'res/*' >/dev/null 2>&1; then
    unzip -q -o "$f" 'res/*' AndroidManifest.xml -d "$gen"/res/"$name"
    res_args+=(-S "$gen"/res/"$name"/res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$gen"/res/"$name"/AndroidManifest.xml | head -n 1)")
  fi
done
(cd "$gen"/classes && jar cf "$gen"/aar-classes.jar .)

# aapt rejects constraintlayout's re-declared formats of these framework attributes
sed -i -E 's#<attr format="[^"]*" name="android:(alpha|translationX|translationY|translationZ)"#<attr name="android:\1"#g' \
  "$gen"/res/constraintlayout-*/res/values/values.xml

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen"/r --extra-packages "$extra" -F "$gen"/resources.ap_

cat > "$gen"/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$gen/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.valtenia.android.streamdeck
PROPS

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$jdk"/include -I"$jdk"/include/linux stubs/native/lzfse.c -o "$gen"/native/liblzfse.so
