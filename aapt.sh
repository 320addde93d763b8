#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes into the build (main AARs -> target/classes, test AARs -> target/test-classes),
# runs aapt over the app's res/ and the AARs' res/ to make R and the resource apk, and writes the
# test_config.properties through which Robolectric finds the manifest, resources and assets.
# usage: aapt.sh TARGET_DIR FRAMEWORK_RES_APK EXTRA_PACKAGES
set -e
target=$1; framework=$2; packages=$3
root=$(cd "$(dirname "$0")" && pwd)
res_args=()
for kind in main test; do
    out=$target/classes; [ $kind = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        [ $kind = test ] && [ -e "$target/aars/main/${aar##*/}" ] && continue
        dir=${aar%.aar}
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        [ $kind = main ] && [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    done
done
mkdir -p "$target/generated-sources/r" "$root/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    --extra-packages "$packages" \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralrolin.gzsh
PROPS
