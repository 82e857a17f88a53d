#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the support-library AARs that Maven copied into target/aar
# (compile-scope classes into target/classes, test-only ones into target/test-classes), then makes R for
# the app and the support libraries with Debian's aapt, and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
a=$t/aar
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$a/x"
res=()
for f in "$a"/all/*.aar; do
    n=$(basename "$f" .aar)
    d=$a/x/$n
    [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
    if [ -f "$a/compile/$n.aar" ]; then
        out=$t/classes
        if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    else
        out=$t/test-classes
    fi
    if [ ! -f "$out/.aar-$n" ]; then
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*'; fi
        done
        touch "$out/.aar-$n"
    fi
done

rm -rf "$t/r-new" && mkdir -p "$t/r-new"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.recyclerview \
    -J "$t/r-new" -F "$t/resources.ap_"
# Copy each R.java only when it changed, so an unchanged build recompiles nothing.
(cd "$t/r-new" && find . -name R.java) | while read -r r; do
    mkdir -p "$t/generated-sources/r/$(dirname "$r")"
    cmp -s "$t/r-new/$r" "$t/generated-sources/r/$r" || cp "$t/r-new/$r" "$t/generated-sources/r/$r"
done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > "$t/test-classes/com/android/tools/test_config.properties"
