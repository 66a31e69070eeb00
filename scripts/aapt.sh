#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class paths and makes R classes and the resource APK with
# Debian's aapt (Maven has no plugin for these steps). Argument: Maven's target directory.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/aapt"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt" \
         "$target/robolectric" "$target/test-config/com/android/tools"

res_args=()
packages=()
unpack() { # $1 = aar, $2 = class output folder
    local dir=$work/$(basename "$1" .aar)
    [ -d "$dir" ] && return 0
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
    fi
    local pkg
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != androidx.lifecycle.process ] && \
       { [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; }; then
        packages+=("$pkg")
    fi
}
while IFS= read -r aar; do unpack "$aar" "$target/classes"; done < <(find "$target/aars/main" -name '*.aar' | sort)
while IFS= read -r aar; do unpack "$aar" "$target/test-classes"; done < <(find "$target/aars/test" -name '*.aar' | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/aapt" \
    -F "$target/robolectric/resources.ap_" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    --extra-packages "$extra"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/robolectric/resources.ap_
android_custom_package=com.zenronix.ultra4kwallpaper
PROPS
