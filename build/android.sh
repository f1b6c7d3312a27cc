#!/bin/bash
# Android build steps Maven has no plugin for here: puts the AARs' classes on the class paths
# and makes R and the resource APK with Debian's aapt; Robolectric reads test_config.properties.
set -e
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
res_dirs=()
packages=()

unpack() { # $1: aars folder, $2: classes folder
    mkdir -p "$2"
    for aar in "$t"/aars/"$1"/*.aar; do
        [ -f "$aar" ] || continue
        d="$t/aar/$(basename "$aar" .aar)"
        if [ ! -f "$d/.done" ]; then
            rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
            if [ -d "$d/res" ]; then
                # aapt 1 rejects these forms that newer AARs use
                find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
                    -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
                    -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
                    -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' {} +
                find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
            fi
            [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$d/classes"
            for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$d/classes"; done
            touch "$d/.done"
        fi
        [ -d "$d/classes" ] && cp -r "$d/classes/." "$2/"
        if [ "$1" = main ] && [ -d "$d/res" ]; then
            res_dirs+=(-S "$d/res")
            if [ -s "$d/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
}

unpack main "$t/classes"
unpack test "$t/test-classes"

mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_" >/dev/null

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.zaincar.partner
PROPS
