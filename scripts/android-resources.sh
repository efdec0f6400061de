#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (main ones into
# target/classes, test-only ones into target/test-classes), then runs Debian's aapt once: it
# writes R.java for the app and for every library package with resources, and packs
# target/resources.apk, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res_args=() packages=()
unpack() { # aar, classes dir
    local aar=$1 out=$2 name dir
    name=$(basename "$aar" .aar); dir="$t/aar/unpacked/$name"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$out"
    done
    # support-compat's res clashes with androidx.core's; androidx.core's names cover it.
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$name" != com.android.support.support-compat ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
for aar in "$t"/aar/main/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aar/all/*.aar; do
    [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.apk"
