#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks the AAR dependencies (AARS_MAIN, AARS_TEST: paths
# separated by ':') into the class output folders, then links the app's and the AARs' resources with
# aapt2 into R.java (app and every library whose code reads its own R) and the resource apk that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$(realpath "$1")
base=$(realpath "$(dirname "$0")/../..")
aapt2=${AAPT2:-/usr/bin/aapt2}
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
[ -x "$aapt2" ] || { echo "aapt2 missing: apt-get install aapt" >&2; exit 1; }
[ -f "$framework" ] || { echo "framework-res.apk missing: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }

aar=$target/android/aar
compiled=$target/android/compiled
rm -rf "$aar" "$compiled" "$target/generated-sources/r"
mkdir -p "$aar" "$compiled" "$target/generated-sources/r" "$target/classes" "$target/test-classes"

overlays=()
packages=()
n=0
unpack() { # $1: aar list, $2: class folder
    local list=$1 classes=$2 file dir pkg
    IFS=':' read -ra files <<< "$list"
    for file in "${files[@]}"; do
        [ -n "$file" ] || continue
        n=$((n + 1))
        dir=$aar/$(printf '%02d' $n)-$(basename "$file" .aar)
        unzip -q -o "$file" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit 11: the jar has no META-INF to leave out
            [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            "$aapt2" compile --dir "$dir/res" -o "$compiled/$(basename "$dir").zip"
            overlays+=(-R "$compiled/$(basename "$dir").zip")
        fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] \
            && unzip -p "$dir/classes.jar" | LC_ALL=C grep -ac "${pkg//.//}/R\\$" >/dev/null; then
            packages+=("$pkg")
        fi
    done
}
unpack "${AARS_MAIN:-}" "$target/classes"
unpack "${AARS_TEST:-}" "$target/test-classes"

"$aapt2" compile --dir "$base/src/main/res" -o "$compiled/app.zip"
extra=$(IFS=':'; echo "${packages[*]}")
"$aapt2" link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
    "${overlays[@]}" -R "$compiled/app.zip" \
    --java "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} \
    -o "$target/android/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools" "$target/android/assets"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_merged_assets=$target/android/assets
android_custom_package=com.dalvator.dalvator
EOF
