#!/bin/bash
# Links the app's resources with Debian's aapt2 (generate-sources): unpacks every AAR that
# maven-dependency-plugin copied to target/aar, puts its classes into target/classes, compiles its
# resources and the app's, and links them into target/resources.apk with R for the app and for
# every library package. Robolectric reads that APK through com/android/tools/test_config.properties.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/flat" "$T/generated-sources/r" "$T/classes/com/android/tools"
libs=()
packages=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
        libs+=(-R "$T/flat/$name.zip")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
    --java "$T/generated-sources/r" --extra-packages "$extra" --auto-add-overlay \
    "${libs[@]}" -R "$T/flat/app.zip" -o "$T/resources.apk"
echo "android_resource_apk=$(pwd)/$T/resources.apk" > "$T/classes/com/android/tools/test_config.properties"
