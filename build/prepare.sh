#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, test-only ones
# into target/test-classes), runs Debian's aapt over src/main/res and the AARs' res to make R and
# the resource package, and writes the config through which Robolectric finds them.
set -euo pipefail
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes" "$t/aar" "$t/generated-sources/r"
res_args=() packages=()
unpack() { # aar, classes dir
    local name dir
    name=$(basename "$1" .aar) dir=$t/aar/$(basename "$1" .aar)
    if [ ! -f "$dir/.done" ]; then
        mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ ! -f "$jar" ] || unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
for aar in "$t"/aars/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$t/test-classes"; done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.quadaren.hotmale
PROPS
