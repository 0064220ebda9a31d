#!/bin/bash
# Android build step run by Maven (generate-sources): unpacks the AAR dependencies into the class
# folders, generates R with Debian's aapt from src/main/res and the AARs' res, and packs the
# compiled resources that Robolectric loads.
set -e
BUILD="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$BUILD/classes" "$BUILD/test-classes/com/android/tools" "$BUILD/generated-sources/r" "$BUILD/aar"

unpack() { # aar folder, class folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$BUILD/aar/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
unpack "$BUILD/aars/main" "$BUILD/classes"
rm -rf "$BUILD/classes/META-INF"
for aar in "$BUILD"/aars/test/*.aar; do
    if [ -e "$BUILD/aars/main/$(basename "$aar")" ]; then rm "$aar"; fi
done
unpack "$BUILD/aars/test" "$BUILD/test-classes"

RES=()
PACKAGES=()
for aar in "$BUILD"/aars/main/*.aar; do
    dir="$BUILD/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then RES+=(-S "$dir/res"); fi
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
ASSETS=()
if [ -d "$ROOT/src/main/assets" ]; then ASSETS=(-A "$ROOT/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
    -I "$FRAMEWORK" -J "$BUILD/generated-sources/r" -F "$BUILD/resources.ap_"

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=com.sohu.kuaizhan.wrapper
PROPS
